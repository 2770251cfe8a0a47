// Stand-in for the Flutter engine's messenger (the engine can't be had here): no codecs, method
// calls pass as objects between the native channels and the stand-in Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
