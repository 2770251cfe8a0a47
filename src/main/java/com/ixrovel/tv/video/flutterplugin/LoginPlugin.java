/*
 * Native end of a second Flutter method channel, "com.ixrovel.tv.video/login": registerWith
 * creates the channel, keeps it in this class's own static field and installs one handler, and
 * onMethodCall routes cache, QR-login, guide, player and APK-download requests. Results that
 * arrive later, such as the QR image, the auth code, download progress and failures, are pushed
 * back into Dart over that static channel. getQrCode replaces any earlier authorisation, and the
 * listener and retryCount fields carry its state between calls. Unlike FlutterPlugin it has no
 * network or toast methods, passes no extras to the guide screen, sends empty download failure
 * messages and answers trun2Second.
 */
package com.ixrovel.tv.video.flutterplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.ixrovel.tv.video.DataCleanManager;
import com.ixrovel.tv.video.PlayerActivity;
import com.ixrovel.tv.video.PlayerGuiderActivity;
import com.ixrovel.tv.video.R;
import com.ixrovel.tv.video.widgets.Settings;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LoginPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Dart must use exactly this name; it differs from FlutterPlugin's, so the two handlers never
     * receive each other's calls.
     */
    public static final String CHANNEL = "com.ixrovel.tv.video/login";
    private static final String TAG = "MyFlutterPlugin";

    /**
     * Separate from FlutterPlugin.channel; each registerWith here overwrites it, and the listener
     * callbacks and showError send through the latest one.
     */
    static MethodChannel channel;
    private Activity activity;
    /**
     * Held so that the next getQrCode can remove this listener before it registers a replacement.
     */
    private OAuthListener listener;
    /**
     * Shared by all QR attempts of this instance and not reset in this class, so after three
     * NormalErr retries every further NormalErr is ignored.
     */
    private int retryCount = 0;

    /**
     * Reachable only through registerWith; the activity gives the cache directory and the context
     * for starting activities and downloads.
     */
    private LoginPlugin(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the channel directly on the DartExecutor, which is itself a BinaryMessenger, and
     * installs a fresh handler; unlike FlutterPlugin, the channel is not passed to MyApp.
     */
    public static void registerWith(FlutterEngine flutterEngine, FlutterActivity activity) {

        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);

        LoginPlugin plugin = new LoginPlugin(activity);
        channel.setMethodCallHandler(plugin);
    }


    /**
     * Tears down any earlier authorisation, swallowing failures, then starts a new one whose
     * stages go to Dart; timeStamp is sent as a decimal string, e.g. 42 becomes "42".
     */
    public void getQrCode(String appId, String scope, String nonceStr, int timeStamp, String signature) {
        IDiffDevOAuth diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        try {

            // Removing the saved listener, then all listeners, then stopping and detaching makes
            // sure the old session cannot still call back into Dart alongside the new one.
            if (listener != null) {
                diffDevOAuth.removeListener(listener);
            }
            diffDevOAuth.removeAllListeners();
            diffDevOAuth.stopAuth();
            diffDevOAuth.detach();
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener = new OAuthListener() {
            // OK forwards the code as getCode, Cancel reports "rejected", NormalErr requests new
            // parameters through regetParams up to three times, and any other code reports
            // "error_happended".
            @Override
            //微信内部授权后的回调
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                Log.d(
                        "MyFlutterPlugin",
                        "onAuthFinish: " + (authCode == null ? "no code" : "code received"));
                Log.d("MyFlutterPlugin", "oAuthErrCode: " + errCode.toString());

                Log.d("MyFlutterPlugin", "oAuthErrCode: " + errCode.name());
                Log.d("MyFlutterPlugin", "oAuthErrCode: " + errCode.getCode());

                if (errCode != OAuthErrCode.WechatAuth_Err_OK) {
                    if (errCode == OAuthErrCode.WechatAuth_Err_Cancel) {
                        showError("rejected");
                        return;
                    }
                    else if (errCode == OAuthErrCode.WechatAuth_Err_NormalErr) {
                        // Counts 1, 2 and 3 each reach regetParams; at count 4 and beyond the
                        // method returns silently.
                        retryCount++;
                        if (retryCount > 3) {
                            return;
                        }
                        // Dart gets the authCode that came with the error, possibly null, and its
                        // answer is only logged.
                        channel.invokeMethod(
                                        "regetParams",
                                        authCode,
                                        new MethodChannel.Result() {
                                            @Override
                                            public void success(Object result) {
                                                Log. i(
                                                        TAG,
                                                        result.toString());
                                            }

                                            @Override
                                            public void error(
                                                    String errorCode,
                                                    String errorMessage,
                                                    Object errorDetails) {
                                                Log. i(TAG, "err0r--");
                                            }

                                            @Override
                                            public void notImplemented() {
                                                Log. i(
                                                        TAG,
                                                        "notImplemented--");
                                            }
                                        });
                        return;
                    }
                    else {
                        showError("error_happended");
                        return;
                    }
                }

                // Only the OK outcome gets here; the auth code is handed to Dart under getCode.
                channel.invokeMethod(
                                "getCode",
                                authCode,
                                new MethodChannel.Result() {
                                    @Override
                                    public void success(Object result) {
                                        Log. i(TAG, result.toString());
                                    }

                                    @Override
                                    public void error(
                                            String errorCode,
                                            String errorMessage,
                                            Object errorDetails) {
                                        Log. i(TAG, "err0r--");
                                    }

                                    @Override
                                    public void notImplemented() {
                                        Log. i(TAG, "notImplemented--");
                                    }
                                });

            }

            @Override
            public void onAuthGotQrcode(String s, byte[] bytes) {
                Log.d(
                        "MyFlutterPlugin",
                        "onAuthGotQrcode: " + s);
                Log.d("MyFlutterPlugin", "onAuthGotQrcode: " + bytes);
                // The PNG-or-other image bytes are not inspected; they are Base64-encoded without
                // line breaks and sent under showImage.
                String qrImage = Base64.encodeToString(bytes, Base64.NO_WRAP);
                Log.d("MyFlutterPlugin", qrImage.length() + " --lenght");
                channel.invokeMethod(
                                "showImage",
                                qrImage,
                                new MethodChannel.Result() {
                                    @Override
                                    public void success(Object result) {
                                        Log. i(
                                                TAG,
                                                result.toString());
                                    }

                                    @Override
                                    public void error(
                                            String errorCode, String errorMessage, Object errorDetails) {
                                        Log. i(TAG, "err0r--");
                                    }

                                    @Override
                                    public void notImplemented() {
                                        Log. i(TAG, "notImplemented--");
                                    }
                                });
            }

            @Override
            public void onQrcodeScanned() {
                Log.d("MyFlutterPlugin", "onQrcodeScanned: ");
                // The method name "snanning" and argument "scannning" must match the Dart side
                // exactly.
                channel.invokeMethod(
                        "snanning",
                        "scannning",
                        new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {
                                Log.i(TAG, result.toString());
                            }

                            @Override
                            public void error(
                                    String errorCode, String errorMessage, Object errorDetails) {
                                Log.i(TAG, "err0r--");
                            }

                            @Override
                            public void notImplemented() {
                                Log.i(TAG, "notImplemented--");
                            }
                        });
            }
        };
        // Registers listener with the new session, so the callbacks above fire from here on.
        diffDevOAuth.auth(appId, scope, nonceStr, "" + timeStamp, signature, listener);
    }


    /**
     * Dispatches on call.method; when no exception escapes, every branch except goBack answers
     * result once.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String methodName = call.method;

        if (methodName.equals("cacheSize")) {
            try {
                // Sends getCacheSize's value, or a fixed message string when it throws, so Dart
                // may get either kind of reply.
                result.success(DataCleanManager.getCacheSize(activity.getCacheDir()));
            } catch (Exception e) {
                e.printStackTrace();
                result.success("无法获取大小");
            }
        }


        else if (methodName.equals("cacheSizeInt")) {
            try {
                // Sends getFolderSize's value for the cache directory, falling back to the same
                // message string on failure.
                result.success(DataCleanManager.getFolderSize(activity.getCacheDir()));
            } catch (Exception e) {
                e.printStackTrace();
                result.success("无法获取大小");
            }
        }
        else if (methodName.equals("clearCache")) {
            try {
                System.out.printf("进入了111");
                // Both outcomes answer with result.success and a message string, so Dart never
                // sees a channel error here.
                DataCleanManager.cleanInternalCache(activity);
                result.success("缓存清理成功");
            } catch (Exception e) {
                e.printStackTrace();
                result.success("无法清理成功");
            }
        }



        else if (methodName.equals("getLocalAuthCodeByParam")) {
            // Arguments are cast to the parameter types, and timeStamp is unboxed to int, so a
            // missing value throws NullPointerException; "success" is returned before any QR stage
            // completes.
            getQrCode(call.argument("appId"), call.argument("scope"), call.argument("nonceStr"), call.argument("timeStamp"), call.argument("signature"));
            result.success("success");
        } else if (methodName.equals("getNativeResult")) {
            String key1 = call.argument("key1");
            String key2 = call.argument("key2");
            // Only logs the two keys joined together, a missing one showing as "null".
            Log.v("debug", key1 + key2);
            result.success("success");
        }
        else if (methodName.equals("goBack")){
            // nothing to do, and no reply is sent
        }
        else if (methodName.equals("openGuideActivity")) {
            // Only the stored first-time flag decides here; no from or url argument is read, and
            // the intent carries no extras.
            Settings mSettings = new Settings(activity);
            boolean showGuide = mSettings.getShowGuideForTheFirstTime();
            if(showGuide) {
                Intent playerGuiderIntent = new Intent(activity, PlayerGuiderActivity.class);
                activity.startActivity(playerGuiderIntent);
            }
            // Replies success whether or not the guide was started.
            result.success("success");
        }
        else if (methodName.equals("openPlayer")) {
            // Forwards the raw arguments object to PlayerActivity.start, which decides how it is
            // read.
            PlayerActivity.start(activity, call.arguments);
            result.success("success");
        }
        else if (methodName.equals("appDownload")) {


            // 调用下载方法
            DownloadManager.Builder downloadBuilder = new DownloadManager.Builder(activity);
            // The downloaded file is always named appupdate.apk.
            downloadBuilder.apkName("appupdate.apk");
            downloadBuilder.onDownloadListener(new OnDownloadListener() {
                @Override
                public void start() {
                }

                @Override
                public void downloading(int max, int progress) {
                    // Progress is a string fraction in double arithmetic, e.g. 3 of 4 gives
                    // "0.75"; max 0 yields "NaN" or "Infinity" rather than throwing.
                    channel.invokeMethod(
                                    "updateProgress",
                                    progress * 1.0/ max + "",
                                    new MethodChannel.Result() {
                                        @Override
                                        public void success(Object result) {
                                            Log.i(
                                                    TAG,
                                                    result.toString());
                                        }

                                        @Override
                                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                                            Log.i(TAG, "err0r--");
                                        }

                                        @Override
                                        public void notImplemented() {
                                            Log.i(TAG, "notImplemented--");
                                        }
                                    });
                }

                @Override
                public void done(File apk) {
                }

                @Override
                public void cancel() {
                    // Cancellation reaches Dart as showError with an empty string, carrying
                    // neither the apkUrl nor a reason.
                    channel.invokeMethod(
                                    "showError",
                                    "",
                                    new MethodChannel.Result() {
                                        @Override
                                        public void success(Object result) {
                                            Log.i(
                                                    TAG,
                                                    result.toString());
                                        }

                                        @Override
                                        public void error(
                                                String errorCode, String errorMessage, Object errorDetails) {
                                            Log.i(TAG, "err0r--");
                                        }

                                        @Override
                                        public void notImplemented() {
                                            Log.i(TAG, "notImplemented--");
                                        }
                                    });
                }

                @Override
                public void error(Throwable e) {
                    // Failures also send an empty string; the Throwable's message is not passed to
                    // Dart.
                    channel.invokeMethod(
                                    "showError",
                                    "",
                                    new MethodChannel.Result() {
                                        @Override
                                        public void success(Object result) {
                                            Log.i(
                                                    TAG,
                                                    result.toString());
                                        }

                                        @Override
                                        public void error(
                                                String errorCode, String errorMessage, Object errorDetails) {
                                            Log.i(TAG, "err0r--");
                                        }

                                        @Override
                                        public void notImplemented() {
                                            Log.i(TAG, "notImplemented--");
                                        }
                                    });
                }
            });
            downloadBuilder.showBgdToast(false);
            downloadBuilder.apkUrl(call.argument("apkUrl"));
            downloadBuilder.smallIcon(R.mipmap.ic_launcher);
            // All options are set before build(); "success" is sent right after download()
            // returns, before any progress.
            downloadBuilder.build().download();
            result.success("success");
        } else if (methodName.equals("trun2Second")) {
            // trun2Second only acknowledges with success; no native work is done.
            result.success("success");
        }
        else {
            // Any other method name is answered with notImplemented.
            result.notImplemented();
        }
    }

    /**
     * Sends an error string to Dart's showError handler over this class's static channel; the QR
     * listener uses it for the rejected and failed outcomes, and the reply is only logged.
     */
    public void showError(String error) {
        channel.invokeMethod(
                        "showError",
                        error,
                        new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {
                                Log.i(
                                        TAG,
                                        result.toString());
                            }

                            @Override
                            public void error(String errorCode, String errorMessage, Object errorDetails) {
                                Log.i(TAG, "err0r--");
                            }

                            @Override
                            public void notImplemented() {
                                Log.i(TAG, "notImplemented--");
                            }
                        });
    }
}
