/*
 * Answers Flutter calls on the sign channel with the same dispatch as the player channel:
 * trun2Second gets "success" and anything else is not implemented. After registration it also
 * passes the created channel to the application object through MyApp's setSignChannel.
 */
package com.ixrovel.tv.video.flutterplugin;

import android.app.Activity;

import com.ixrovel.tv.video.MyApp;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SignPlugin  implements MethodChannel.MethodCallHandler {

    public static final String CHANNEL = "com.ixrovel.tv.video/sign";
    private static final String TAG = "MyFlutterPlugin";
    static MethodChannel channel;
    private Activity activity;

    private SignPlugin(Activity activity) {
        this.activity = activity;
    }

    public static void registerWith(FlutterEngine flutterEngine, FlutterActivity flutterActivity) {
        // Built on the executor's binary messenger under the sign channel name, so Dart must use
        // the same name for calls to arrive here.
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        SignPlugin instance = new SignPlugin(flutterActivity);
        channel.setMethodCallHandler(instance);
        // Runs after the handler is attached, so the channel handed to MyApp can already answer
        // trun2Second.
        MyApp.getInstance().setSignChannel(channel);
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
