/*
 * getInstance gives plug-ins and activities the running application without needing a Context. The
 * fields are plain in-memory slots, with no locking and no persistence, and they stay null until a
 * setter runs. PlayerActivity writes the playing episode here and reads it back to find the next
 * one, and it uses the main channel to call Dart.
 */
package com.ixrovel.tv.video;

import android.app.Application;

import com.ixrovel.tv.video.entity.MovieDataEntity;

import io.flutter.plugin.common.MethodChannel;

/**
 * The real application, started by SophixStubApplication. It holds the channels that the plug-ins
 * hand over and the episode that is playing.
 */
public class MyApp extends Application {
    private static MyApp instance;
    private MethodChannel channel;
    private MethodChannel signChannel;
    private MovieDataEntity.ChildListBean playingItem;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here rather than in a constructor, so getInstance returns null before onCreate runs;
        // a later onCreate on another instance replaces it.
        instance = this;
    }

    public MethodChannel getChannel() {
        return channel;
    }

    public void setChannel(MethodChannel channel) {
        this.channel = channel;
    }

    public MethodChannel getSignChannel() {
        return signChannel;
    }

    public void setSignChannel(MethodChannel signChannel) {
        this.signChannel = signChannel;
    }

    public MovieDataEntity.ChildListBean getPlayingItem() {
        return playingItem;
    }

    public void setPlayingItem(MovieDataEntity.ChildListBean playingItem) {
        this.playingItem = playingItem;
    }
}
