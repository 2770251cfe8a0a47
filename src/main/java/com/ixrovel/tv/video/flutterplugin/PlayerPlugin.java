/*
 * Answers Flutter calls on the player channel. registerWith binds a new handler holding the
 * Flutter activity to the engine's Dart executor. onMethodCall replies "success" to trun2Second
 * and reports every other method as not implemented.
 */
package com.ixrovel.tv.video.flutterplugin;

import android.app.Activity;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PlayerPlugin  implements MethodChannel.MethodCallHandler {

    public static final String CHANNEL = "com.ixrovel.tv.video/player";
    private static final String TAG = "MyFlutterPlugin";
    /**
     * Static, so each registerWith call overwrites the channel stored by any earlier registration,
     * though the earlier handler stays bound to its own channel.
     */
    static MethodChannel channel;
    private Activity activity;

    private PlayerPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, FlutterActivity flutterActivity) {
        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        PlayerPlugin instance = new PlayerPlugin(flutterActivity);
        channel.setMethodCallHandler(instance);
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("trun2Second")) {
            result.success("success");
        } else {
            result.notImplemented();
        }
    }
}
