/*
 * Native end of a Flutter method channel: registerWith creates the channel, keeps it in a static
 * field and installs one handler instance, whose onMethodCall routes each incoming method name to
 * network, toast, cache, QR-login, guide, player or APK-download work and answers through the
 * Result. Work that finishes later answers "success" at once and reports afterwards by calling
 * into Dart over the same static channel, under names such as showImage, getCode, regetParams,
 * updateProgress and showError. The QR login keeps its state in the listener and retryCount
 * fields, and getQrCode tears down any earlier authorisation before it starts a new one.
 * registerWith must run before any callback fires, because every outgoing call reads the static
 * channel.
 */
package com.ixrovel.tv.video.flutterplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.ixrovel.tv.video.DataCleanManager;
import com.ixrovel.tv.video.MyApp;
import com.ixrovel.tv.video.PlayerActivity;
import com.ixrovel.tv.video.PlayerGuiderActivity;
import com.ixrovel.tv.video.R;
import com.ixrovel.tv.video.tools.MyToast;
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

public class FlutterPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Dart must open its channel under exactly this name; with any other name no call reaches this
     * handler.
     */
    public static final String CHANNEL = "com.ixrovel.tv.video/jump_plugin";
    private static final String TAG = "MyFlutterPlugin";

    /**
     * Static, so it outlives the instance; each registerWith overwrites it, and every listener
     * callback and showError sends through whichever channel was registered last.
     */
    static MethodChannel channel;
    private Activity activity;
    /**
     * Listener of the current QR authorisation, kept so that the next getQrCode can remove it
     * before it registers a new one.
     */
    private OAuthListener listener;
    /**
     * Counts NormalErr outcomes across all QR attempts of this instance; nothing in this class
     * resets it, so once it passes 3 every later NormalErr is dropped.
     */
    private int retryCount = 0;

    /**
     * Private, so instances come only from registerWith; the activity supplies system services,
     * toasts, the cache directory and the context for starting activities.
     */
    private FlutterPlugin(Activity activity) {
        this.activity = activity;
    }


    //获取网络状态
    private String getNetworkType() {
        // Starts as "wifi", so a connected network of a type not matched below, or any exception
        // after the availability check, also reports "wifi".
        String network_type = "wifi";
        try {

            // With no connected network at all this returns "none" before the active network is
            // queried.
            if (!isNetworkAvailable(activity)) {
                network_type = "none";
                return network_type;
            }
            // If getActiveNetworkInfo returns null, getType throws; the catch below prints the
            // exception and the default "wifi" is returned.
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            int networkType = connectivityManager.getActiveNetworkInfo().getType();
            // The type of the active network picks the label; TYPE_MOBILE gives "4g" whatever the
            // mobile generation is.
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                network_type = "wifi";
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                network_type = "4g";
            } else if (networkType == ConnectivityManager.TYPE_ETHERNET) {
                network_type = "ethernet";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return network_type;
    }

    /**
     * Returns true as soon as any network listed by getAllNetworkInfo is CONNECTED, not only the
     * active one; a missing ConnectivityManager or a null or empty array gives false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    // 判断当前网络是否已经连接
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs the engine to exist and must run before Dart calls this channel; it builds the channel
     * on the engine's binary messenger, binds a fresh handler to the activity, and gives the same
     * channel object to MyApp as well.
     */
    public static void registerWith(FlutterEngine flutterEngine, FlutterActivity activity) {
        Log.d("ixrovel","regg----zhengchang");
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);

        FlutterPlugin plugin = new FlutterPlugin(activity);
        channel.setMethodCallHandler(plugin);
        MyApp.getInstance().setChannel(channel);
    }


    /**
     * Starts a QR-code authorisation through the OpenSDK diffdev OAuth and relays each of its
     * stages to Dart; timeStamp is sent as its decimal string, e.g. 12345 becomes "12345".
     */
    public void getQrCode(String appId, String scope, String nonceStr, int timeStamp, String signature) {
        IDiffDevOAuth diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        try {

            // Cleanup order: remove the saved listener, drop any others, stop a running session,
            // then detach; the try keeps a failure here from blocking the new request, and the
            // failure is only printed.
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
            // Four outcomes: OK sends authCode to Dart as getCode; Cancel sends
            // showError("rejected"); NormalErr asks Dart for fresh parameters through regetParams,
            // at most three times; any other code sends showError("error_happended").
            @Override
            //微信内部授权后的回调
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                // Logs only whether a code arrived, never the code itself.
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
                        // Trace: the first, second and third NormalErr raise the count to 1, 2 and
                        // 3 and each calls regetParams; the fourth makes it 4 and returns with
                        // nothing sent to Dart, as does every later one.
                        retryCount++;
                        if (retryCount > 3) {
                            return;
                        }
                        // Dart receives the authCode that came with the error, which may be null;
                        // its reply is only logged.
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

                // Reached only with WechatAuth_Err_OK; the auth code goes to Dart under getCode,
                // and the reply is only logged.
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
                // NO_WRAP keeps the Base64 text free of line breaks so Dart gets the image as a
                // single string; only its length is logged, not the content.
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
                // Dart is told the code was scanned under the method name "snanning" with the
                // fixed argument "scannning"; its handler must use these exact spellings.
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
        // Passing listener here routes every later stage to the callbacks above; the same object
        // is what the next getQrCode removes.
        diffDevOAuth.auth(appId, scope, nonceStr, "" + timeStamp, signature, listener);
    }

    /**
     * Dispatches on call.method; when no exception escapes, every branch except goBack answers
     * result once, with success or, for unknown names, notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String methodName = call.method;
        if (methodName.equals("getNetState")) {
            // The reply is one of "none", "wifi", "4g" or "ethernet".
            result.success(getNetworkType());
        }
        else if (methodName.equals("showToast")) {
            // A title that is not a string throws ClassCastException.
            String title = call.argument("title");
            MyToast.showSmall(activity, title);
            result.success("success");
        }
        else if (methodName.equals("cacheSize")) {
            try {
                // The value from getCacheSize is sent as it is; on any exception Dart gets a fixed
                // message string instead, so the reply is not always the same kind of value.
                result.success(DataCleanManager.getCacheSize(activity.getCacheDir()));
            } catch (Exception e) {
                e.printStackTrace();
                result.success("无法获取大小");
            }
        }


        else if (methodName.equals("cacheSizeInt")) {
            try {
                // Like cacheSize, but sends whatever getFolderSize returns for the cache
                // directory; a failure sends the same message string.
                result.success(DataCleanManager.getFolderSize(activity.getCacheDir()));
            } catch (Exception e) {
                e.printStackTrace();
                result.success("无法获取大小");
            }
        }
        else if (methodName.equals("clearCache")) {
           try {
               System.out.printf("进入了111");
               // Clears the activity's internal cache; both success and failure answer through
               // result.success with a message string, so Dart never sees a channel error from
               // this branch.
               DataCleanManager.cleanInternalCache(activity);
               result.success("缓存清理成功");
           } catch (Exception e) {
                e.printStackTrace();
                result.success("无法清理成功");
            }
        }



        else if (methodName.equals("getLocalAuthCodeByParam")) {
            // call.argument is generic, so each value is cast to its parameter type, and timeStamp
            // is unboxed to int, so a missing timeStamp throws NullPointerException; "success" is
            // sent as soon as the request starts, and the QR image and code arrive later through
            // showImage and getCode.
            getQrCode(call.argument("appId"), call.argument("scope"), call.argument("nonceStr"), call.argument("timeStamp"), call.argument("signature"));
            result.success("success");
        } else if (methodName.equals("getNativeResult")) {
            String key1 = call.argument("key1");
            String key2 = call.argument("key2");
            // Only logs key1 and key2 joined together, a missing key printing as "null", e.g. "a"
            // and "b" log "ab".
            Log.v("debug", key1 + key2);
            result.success("success");
        }
        else if (methodName.equals("goBack")){
            // nothing to do, and no reply is sent
        }
        else if (methodName.equals("openGuideActivity")) {
            Settings mSettings = new Settings(activity);
            boolean showGuide = mSettings.getShowGuideForTheFirstTime();
            // The null check runs first so a missing from is skipped; from equal to "settings"
            // forces the guide even when the first-time flag is false.
            if((call.argument("from") != null&&call.argument("from").equals("settings"))){
                showGuide = true;
            }
            if(showGuide) {
                Intent playerGuiderIntent = new Intent(activity, PlayerGuiderActivity.class);
                String videoUrl = call.argument("url");
                Log.d("ixrovel", "---------test play url1----" + videoUrl);
                playerGuiderIntent.putExtra("url", videoUrl);
                // A missing from is sent as an empty string, so the intent carries a String extra
                // either way.
                playerGuiderIntent.putExtra("from", call.argument("from") == null ? "" : (String) call.argument("from"));
                activity.startActivity(playerGuiderIntent);
            }
            // Replies success whether or not the guide was shown, so Dart cannot tell the two
            // cases apart.
            result.success("success");
        }
        else if (methodName.equals("openPlayer")) {
            // The whole arguments object is forwarded untouched, so its expected shape is set by
            // PlayerActivity.start.
            PlayerActivity.start(activity, call.arguments);
            result.success("success");
        }
        else if (methodName.equals("appDownload")) {


            // 调用下载方法
            DownloadManager.Builder downloadBuilder = new DownloadManager.Builder(activity);
            // Every download uses the fixed file name appupdate.apk, whatever apkUrl points to.
            downloadBuilder.apkName("appupdate.apk");
            // The listener reports to Dart over the static channel; start and done send nothing.
            downloadBuilder.onDownloadListener(new OnDownloadListener() {
                @Override
                public void start() {
                }

                @Override
                public void downloading(int max, int progress) {
                    // Progress is sent as a string fraction computed in double arithmetic, e.g.
                    // progress 512 of max 2048 gives "0.25"; max 0 gives "NaN" or "Infinity"
                    // instead of an exception.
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
                    // call is captured from the original request, so the message is its apkUrl
                    // followed by "---cancel", e.g. "u---cancel" for apkUrl "u"; a missing apkUrl
                    // prints as "null".
                    channel.invokeMethod(
                                    "showError",
                                    call.argument("apkUrl") + "---cancel",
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
                    // The error text is the apkUrl with the exception message appended directly,
                    // with no separator between them.
                    channel.invokeMethod(
                                    "showError",
                                    call.argument("apkUrl") + e.getMessage(),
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
            // Every builder option is set before build(); the reply "success" is sent right after
            // download() returns, ahead of any progress report.
            downloadBuilder.showBgdToast(false);
            downloadBuilder.apkUrl(call.argument("apkUrl"));
            downloadBuilder.smallIcon(R.mipmap.ic_launcher);
            downloadBuilder.build().download();
            result.success("success");
        }
        else {
            // Unknown method names get notImplemented, which Dart receives as a
            // MissingPluginException.
            result.notImplemented();
        }
    }

    /**
     * Sends an error string to Dart's showError handler over the static channel; getQrCode's
     * listener uses it for the cancelled and the failed outcomes, and the reply is only logged.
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
