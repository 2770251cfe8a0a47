// Stand-in for the Flutter engine's Dart executor. There is no Dart VM here: the Dart side is
// whoever holds the engine. It calls a channel's handler with callNative and receives the
// channels' invokeMethod calls through its DartSide (by default they are printed).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DartExecutor implements BinaryMessenger {
    public interface DartSide {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result result);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    private DartSide dartSide = (channel, call, result) ->
            System.out.println("dart <- " + channel + " " + call.method + " " + call.arguments);

    public BinaryMessenger getBinaryMessenger() {
        // Returns the executor itself, whereas Flutter's returns a separate wrapper messenger.
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
        dartSide.onMethodCall(channel, call, callback);
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    public Set<String> getChannels() {
        return handlers.keySet();
    }

    public void callNative(String channel, String method, Object arguments, MethodChannel.Result result) {
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
    }
}
