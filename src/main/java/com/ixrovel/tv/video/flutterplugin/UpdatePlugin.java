/*
 * Serves the Flutter update channel. appDownload starts an APK download with the appupdate
 * DownloadManager and replies success at once, then sends progress and failures back to Dart on
 * the static channel. trun2Second gets "success", and any other method is not implemented. Unlike
 * the sound channel's download, failures here carry the requested URL and first trigger a
 * permission request.
 */
package com.ixrovel.tv.video.flutterplugin;

import android.app.Activity;
import android.util.Log;

import com.ixrovel.tv.video.R;
import com.ixrovel.tv.video.tools.PermissionTools;

import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UpdatePlugin implements MethodChannel.MethodCallHandler {

    public static final String CHANNEL = "com.ixrovel.tv.video/update";
    private static final String TAG = "MyFlutterPlugin";
    /**
     * Static and read by the download callbacks when they fire, so a later registerWith sends
     * their messages to the newer channel.
     */
    static MethodChannel channel;
    private Activity activity;

    private UpdatePlugin(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, FlutterActivity flutterActivity) {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        UpdatePlugin instance = new UpdatePlugin(flutterActivity);
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("trun2Second")) {
            result.success("success");
        } else if(call.method.equals("appDownload")){

            // Each appDownload builds a new DownloadManager with the same APK file name. The
            // listener captures this call so later callbacks can read apkUrl again.
            DownloadManager.Builder builder = new DownloadManager.Builder(activity);
            builder.apkName("appupdate.apk");
            builder.onDownloadListener(new OnDownloadListener() {
                @Override
                public void start() {
                }

                @Override
                public void downloading(int max, int progress) {
                    // Progress fraction as a string, so max 400 and progress 100 give "0.25".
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
                    // A failed download first calls PermissionTools.openAllPermission, then sends
                    // showError with the apkUrl followed directly by the exception message. So "u"
                    // and "timeout" give "utimeout", and a null message is appended as "null".
                    PermissionTools.openAllPermission(activity, "first", 999);
                    channel.invokeMethod("showError", call.argument("apkUrl")+throwable.getMessage(),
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

                // No message goes to Dart when the download completes.
                @Override
                public void done(File file) {
                }

                @Override
                public void cancel() {
                    // Cancellation sends the apkUrl with "---cancel" appended, a fixed suffix that
                    // sets it apart from the error report's text.
                    channel.invokeMethod("showError", call.argument("apkUrl")+"---cancel",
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
            // Sent right after download() is called, so success means the download was started,
            // not that it finished.
            result.success("success");
        }else {
            result.notImplemented();
        }
    }
}
