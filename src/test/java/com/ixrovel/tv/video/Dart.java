package com.ixrovel.tv.video;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dart side of a launched MainActivity: calls the channels it registered and records the calls
 * that come back ("channel method arguments"); native calls that expect a reply get {@link #answer}.
 */
class Dart implements DartExecutor.DartSide {
    static final String JUMP = "com.ixrovel.tv.video/jump_plugin";
    static final String LOGIN = "com.ixrovel.tv.video/login";
    static final String SOUND = "com.ixrovel.tv.video/sound";
    static final String UPDATE = "com.ixrovel.tv.video/update";

    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final DartExecutor executor = activity.getFlutterEngine().getDartExecutor();
    final List<String> received = new ArrayList<>();
    Object answer = "ok";

    Dart() {
        // Field initializers have run by now, so MainActivity is already built and set up when
        // this becomes the Dart side.
        executor.setDartSide(this);
    }

    @Override
    public void onMethodCall(String channel, MethodCall call, MethodChannel.Result result) {
        // Only the part after the first '/' is kept, so "com.ixrovel.tv.video/jump_plugin" with
        // method showVip and argument 7 is stored as "jump_plugin showVip 7". A name without '/'
        // is kept whole, since indexOf gives -1.
        received.add(channel.substring(channel.indexOf('/') + 1) + " " + call.method + " " + call.arguments);
        if (result != null) {
            result.success(answer);
        }
    }

    /** The reply: "success VALUE", "error CODE", "notImplemented", or null when none came. */
    String call(String channel, String method, Object arguments) {
        // The reply is read as soon as callNative returns, so a result delivered later is lost and
        // null comes back.
        String[] reply = new String[1];
        executor.callNative(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = "success " + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }
}
