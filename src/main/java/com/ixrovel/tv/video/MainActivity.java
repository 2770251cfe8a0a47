/*
 * Hosts the Flutter UI and, once the engine is configured, registers six native plug-ins on it.
 * Each gets the engine and this activity, so its channel handlers can start activities and reach
 * Dart. The launcher test expects six answering channels after this step.
 */
package com.ixrovel.tv.video;

import com.ixrovel.tv.video.flutterplugin.FlutterPlugin;
import com.ixrovel.tv.video.flutterplugin.LoginPlugin;
import com.ixrovel.tv.video.flutterplugin.PlayerPlugin;
import com.ixrovel.tv.video.flutterplugin.SignPlugin;
import com.ixrovel.tv.video.flutterplugin.SoundPlugin;
import com.ixrovel.tv.video.flutterplugin.UpdatePlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The launcher: the Flutter screen, with the native plug-ins registered on its engine.
 */
public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Runs the base engine setup first, so the plug-ins attach to an engine that is already
        // configured.
        super.configureFlutterEngine(flutterEngine);
        FlutterPlugin.registerWith(flutterEngine, this);
        LoginPlugin.registerWith(flutterEngine, this);
        PlayerPlugin.registerWith(flutterEngine, this);
        SignPlugin.registerWith(flutterEngine, this);
        SoundPlugin.registerWith(flutterEngine, this);
        UpdatePlugin.registerWith(flutterEngine, this);
    }
}
