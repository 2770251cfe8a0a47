/*
 * Serves the Flutter sound channel with assorted native actions: a UI sound effect, reading and
 * clearing the cache through DataCleanManager, opening the guide or player activity, starting an
 * APK download, and a QR-code OAuth login. Dart calls go through onMethodCall, which replies at
 * once. Long-running work reports back later by invoking Dart methods on the static channel, such
 * as showImage, snanning, getCode, regetParams, showError and updateProgress. The listener field
 * and retryCount carry login state between getQrCode calls.
 */
package com.ixrovel.tv.video.flutterplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.view.SoundEffectConstants;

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

public class SoundPlugin implements MethodChannel.MethodCallHandler {

    public static final String CHANNEL = "com.ixrovel.tv.video/sound";
    private static final String TAG = "MyFlutterPlugin";
    /**
     * Every callback reads this static field when it fires, so after a later registerWith it talks
     * to the newest channel rather than the one that was current when the request began.
     */
    static MethodChannel channel;
    /**
     * Listener of the current login session, kept so the next getQrCode call can remove it from
     * the SDK before installing a new one.
     */
    private OAuthListener listener;
    private Activity activity;
    /**
     * Counts NormalErr outcomes of onAuthFinish on this instance and is not reset when getQrCode
     * starts, so its cap applies across all login attempts handled by this object.
     */
    private int retryCount = 0;

    private SoundPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, FlutterActivity flutterActivity) {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        SoundPlugin instance = new SoundPlugin(flutterActivity);
        channel.setMethodCallHandler(instance);
    }

    /**
     * Starts a QR-code login on the diffdev OAuth API and returns without waiting. The listener
     * built here later forwards the QR image, the scan event, the auth code or an error to Dart.
     * timeStamp is sent to the SDK as its decimal string, so 12345 becomes "12345".
     */
    public void getQrCode(final String appId, String scope, String nonceStr, final int timeStamp, final String signature){


        IDiffDevOAuth api = DiffDevOAuthFactory.getDiffDevOAuth();
        // Shuts down any earlier session first so the old listener stops receiving callbacks. A
        // failure here is only printed, and the new auth still starts.
        try {
            if (null!=listener) {
                api.removeListener(listener);
            }
            api.removeAllListeners();
            api.stopAuth();
            api.detach();
        }catch (Exception e){
            e.printStackTrace();
        }
        listener = new OAuthListener() {
            @Override
            public void onAuthGotQrcode(String url, byte[] imgBuf) {
                Log.d(TAG, "onAuthGotQrcode: "+url);
                Log.d(TAG, "onAuthGotQrcode: "+imgBuf);
                // the QR code image is handed to Flutter as a Base64 string
                String qrImage = Base64.encodeToString(imgBuf, Base64.NO_WRAP);
                Log.d(TAG, qrImage.length()+" --lenght");
                // The reply callbacks only log, so an error on the Dart side does not change the
                // login flow.
                channel.invokeMethod("showImage", qrImage,
                        new MethodChannel.Result() {
                            @Override
                            public void success(Object o) {
                                Log.i(TAG, "" + o.toString());
                            }

                            @Override
                            public void error(String s, String s1, Object o) {
                                Log.i(TAG, "err0r--");
                            }

                            @Override
                            public void notImplemented() {
                                Log.i(TAG, "notImplemented--");
                            }
                        });

            }

            @Override
            public void onQrcodeScanned() {
                Log.d(TAG, "onQrcodeScanned: ");
                // Tells Dart the code was scanned; the argument is a fixed text, so only the
                // method name carries meaning.
                channel.invokeMethod("snanning", "scannning",
                        new MethodChannel.Result() {
                            @Override
                            public void success(Object o) {
                                Log.i(TAG, "" + o.toString());
                            }

                            @Override
                            public void error(String s, String s1, Object o) {
                                Log.i(TAG, "err0r--");
                            }

                            @Override
                            public void notImplemented() {
                                Log.i(TAG, "notImplemented--");
                            }
                        });
            }

            @Override
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {

                Log.d(TAG, "onAuthFinish");
                Log.d(TAG, "oAuthErrCode: "+errCode.toString());
                Log.d(TAG, "oAuthErrCode: "+errCode.name());
                Log.d(TAG, "oAuthErrCode: "+errCode.getCode());
                // Each outcome maps to one Dart call. OK sends the auth code via getCode, Cancel
                // sends showError("rejected"), NormalErr takes the retry path, and any other code
                // sends showError("error_happended").
                if(errCode == OAuthErrCode.WechatAuth_Err_OK) {
                    channel.invokeMethod("getCode", authCode,
                            new MethodChannel.Result() {
                                @Override
                                public void success(Object o) {
                                    Log.i(TAG, "" + o.toString());
                                }

                                @Override
                                public void error(String s, String s1, Object o) {
                                    Log.i(TAG, "err0r--");
                                }

                                @Override
                                public void notImplemented() {
                                    Log.i(TAG, "notImplemented--");
                                }
                            });
                }else{
                    if(errCode == OAuthErrCode.WechatAuth_Err_Cancel){
                        showError("rejected");
                    }else if(errCode != OAuthErrCode.WechatAuth_Err_NormalErr){
                        showError("error_happended");
                    }else{

                        // ask Flutter for fresh auth parameters, at most three times
                        retryCount+=1;
                        // retryCount starts at 0, so the first three NormalErr results raise it to
                        // 1, 2 and 3 and each sends regetParams; the fourth raises it to 4 and
                        // returns without telling Dart anything.
                        if(retryCount>3){
                            return;
                        }
                        // Dart is asked for new parameters; a new login starts only if it then
                        // calls getLocalAuthCodeByParam again.
                        channel.invokeMethod("regetParams", authCode,
                                new MethodChannel.Result() {
                                    @Override
                                    public void success(Object o) {
                                        Log.i(TAG, "" + o.toString());
                                    }

                                    @Override
                                    public void error(String s, String s1, Object o) {
                                        Log.i(TAG, "err0r--");
                                    }

                                    @Override
                                    public void notImplemented() {
                                        Log.i(TAG, "notImplemented--");
                                    }
                                });
                    }
                }
            }
        };

       api.auth(appId, scope, nonceStr,timeStamp+"", signature, listener);

    }

    /**
     * Sends a message key to Dart's showError handler; callers in this class pass "rejected" or
     * "error_happended", while the download callbacks invoke the same Dart method directly with an
     * empty string.
     */
    public void showError(String message){

        channel.invokeMethod("showError", message,
                new MethodChannel.Result() {
                    @Override
                    public void success(Object o) {
                        Log.i(TAG, "" + o.toString());
                    }
                    @Override
                    public void error(String s, String s1, Object o) {
                        Log.i(TAG, "err0r--");
                    }
                    @Override
                    public void notImplemented() {
                        Log.i(TAG, "notImplemented--");
                    }
                });
    }
    /**
     * Dispatches on the method name. Every branch except goBack and the fallback replies success,
     * and failures caught in the try blocks are also answered as success carrying a text message
     * rather than as an error, so Dart has to inspect the value.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("trun2Second")) {
            result.success("success");
        } else if(call.method.equals("playSound")){
            try {
                activity.getWindow().getDecorView().playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                result.success("success");
            }catch (Exception e){
                e.printStackTrace();
                result.success("无法获取大小");
            }
        }else if(call.method.equals("cacheSizeInt")){
            try {
                // When the size lookup throws, the reply is a text message instead of the size, so
                // the Dart side must handle both types of value.
                result.success(DataCleanManager.getFolderSize(activity.getCacheDir()));
            }catch (Exception e){
                e.printStackTrace();
                result.success("无法获取大小");
            }
        }else if(call.method.equals("clearCache")){
            try {
                System.out.printf("进入了111");
                DataCleanManager.cleanInternalCache(activity);
                result.success("缓存清理成功");
            }catch (Exception e){
                e.printStackTrace();
                result.success("无法清理成功");
            }
        }else if(call.method.equals("getLocalAuthCodeByParam")){
            // Replies success as soon as the login is started; the QR image and auth code reach
            // Dart later through showImage and getCode. timeStamp must arrive as an integer,
            // because it is unboxed into getQrCode's int parameter.
            getQrCode(call.argument("appId"),call.argument("scope"),call.argument("nonceStr"), call.argument("timeStamp"),call.argument("signature"));
            result.success("success");
        }else if(call.method.equals("getNativeResult")){
            // Logs key1 and key2 joined, so "a" and "b" log "ab"; both are cast to String, so
            // arguments of any other type throw here.
            Log.v("debug", (String) call.argument("key1")+(String) call.argument("key2"));
            result.success("success");
        }else if(call.method.equals("goBack")){
            // no result is sent back for goBack
        }else if(call.method.equals("openGuideActivity")){
            // see if the guider opened
            Settings settings = new Settings(activity);
            // The guide activity opens only when Settings reports getShowGuideForTheFirstTime as
            // true; the reply is success either way.
            if(settings.getShowGuideForTheFirstTime()){
                Intent intent = new Intent(activity,PlayerGuiderActivity.class);
                activity.startActivity(intent);
            }
            result.success("success");
        }else if(call.method.equals("openPlayer")){
            // Passes the whole argument object from Dart to PlayerActivity.start, whatever its
            // shape.
            PlayerActivity.start(activity,call.arguments);
            result.success("success");
        }else if(call.method.equals("appDownload")){

            // Configures the appupdate DownloadManager with a fixed file name and the apkUrl sent
            // by Dart, then starts the download. Dart gets success at once and follows the
            // transfer through updateProgress.
            DownloadManager.Builder builder = new DownloadManager.Builder(activity);
            builder.apkName("appupdate.apk");
            builder.onDownloadListener(new OnDownloadListener() {
                @Override
                public void start() {

                }

                @Override
                public void downloading(int max, int progress) {
                    // Sends progress as a fraction string, so max 200 and progress 50 give "0.25".
                    // Multiplying by 1.0 forces double division, so max 0 yields "NaN" or
                    // "Infinity" instead of throwing.
                    channel.invokeMethod("updateProgress", progress * 1.0 / max + "",
                            new MethodChannel.Result() {
                                @Override
                                public void success(Object o) {
                                    Log.i(TAG, "" + o.toString());
                                }

                                @Override
                                public void error(String s, String s1, Object o) {
                                    Log.i(TAG, "err0r--");
                                }

                                @Override
                                public void notImplemented() {
                                    Log.i(TAG, "notImplemented--");
                                }
                            });
                }

                @Override
                public void error(Throwable throwable) {
                    // Download errors and cancellation both reach Dart as showError with an empty
                    // message, so Dart cannot tell them apart; completion sends nothing.
                    channel.invokeMethod("showError", "",
                            new MethodChannel.Result() {
                                @Override
                                public void success(Object o) {
                                    Log.i(TAG, "" + o.toString());
                                }

                                @Override
                                public void error(String s, String s1, Object o) {
                                    Log.i(TAG, "err0r--");
                                }

                                @Override
                                public void notImplemented() {
                                    Log.i(TAG, "notImplemented--");
                                }
                            });
                }

                @Override
                public void done(File file) {
                }

                @Override
                public void cancel() {

                    channel.invokeMethod("showError", "",
                            new MethodChannel.Result() {
                                @Override
                                public void success(Object o) {
                                    Log.i(TAG, "" + o.toString());
                                }

                                @Override
                                public void error(String s, String s1, Object o) {
                                    Log.i(TAG, "err0r--");
                                }

                                @Override
                                public void notImplemented() {
                                    Log.i(TAG, "notImplemented--");
                                }
                            });
                }
            });
            builder.showBgdToast(false);
            builder.apkUrl(call.argument("apkUrl"));
            builder.smallIcon(R.mipmap.ic_launcher);
            builder.build().download();
            result.success("success");
        }else {
            result.notImplemented();
        }
    }
}
