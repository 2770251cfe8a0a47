/*
 * Each getter reads one key and falls back to a default when Dart never stored it: the guide shows
 * (true), player and screen size type are 1, and the sign is empty. Setters use commit, so the
 * value is saved before they return. PlayerGuiderActivity clears the guide flag this way as it
 * opens.
 */
package com.ixrovel.tv.video.widgets;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in the preferences that the Flutter side shares ("flutter." keys).
 */
public class Settings {
    private final SharedPreferences preferences;

    public Settings(Context context) {
        // The file name and the key prefix must match what the Dart side writes, or each side
        // reads its own copy.
        preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    public boolean getShowGuideForTheFirstTime() {
        return preferences.getBoolean("flutter.showGuideForTheFirstTime", true);
    }

    public void setShowGuideForTheFirstTime(boolean show) {
        preferences.edit().putBoolean("flutter.showGuideForTheFirstTime", show).commit();
    }

    public int getPlayer() {
        return preferences.getInt("flutter.player", 1);
    }

    public int getScreenSizeType() {
        return preferences.getInt("flutter.screenSizeType", 1);
    }

    public String getSign() {
        return preferences.getString("flutter.sign", "");
    }

    public void setSign(String sign) {
        preferences.edit().putString("flutter.sign", sign).commit();
    }

    /** Scheme and host that the API urls are built on. */
    public String getApiHost() {
        return preferences.getString("flutter.apiHost", "http://tv-api.example");
    }
}
