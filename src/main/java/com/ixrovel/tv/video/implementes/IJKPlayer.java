/*
 * Adapts the PlayerInterface contract to an IjkVideoView: initPlayer loads the IJK native
 * libraries, setView stores the view, and each later call forwards to that view, converting units
 * where needed. The stored view is the only shared state, so setView must run before any playback,
 * query or listener call, or those calls throw NullPointerException. destroy stops and releases
 * the view but keeps the reference.
 */
package com.ixrovel.tv.video.implementes;

import android.content.Context;
import android.view.View;

import com.ixrovel.tv.video.interfaces.PlayerInfoUpdate;
import com.ixrovel.tv.video.interfaces.PlayerInterface;
import com.ixrovel.tv.video.widgets.IjkVideoView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKPlayer implements PlayerInterface {
    public IJKPlayer(Context context) {
        this.context = context;
    }

    private final Context context;
    private IjkVideoView ijkVideoView;

    @Override
    public void initPlayer() {
        // Must run before playback so the native player code is loaded; the Once variant does not
        // load again on repeat calls.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    @Override
    public void setView(View view) {
    // Throws ClassCastException if the given view is not an IjkVideoView.
    ijkVideoView = (IjkVideoView) view;
    }

    @Override
    public void startPlay(String url) {
        ijkVideoView.setVideoPath(url);
        ijkVideoView.start();
    }

    @Override
    public long getDuration() {
        return ijkVideoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return ijkVideoView.getCurrentPosition();
    }

    @Override
    public void pause() {
        ijkVideoView.pause();
    }

    @Override
    public void stop() {
        ijkVideoView.stopPlayback();
    }

    @Override
    public void seek(long msc) {
        // The view's seekTo takes an int, so the long millisecond value is narrowed here.
        ijkVideoView.seekTo((int) msc);
    }

    @Override
    public void resume() {
        // Unlike startPlay this sets no path, so it acts on whatever source startPlay loaded.
        ijkVideoView.start();
    }

    @Override
    public void setInfoUpdateListener(PlayerInfoUpdate listener) {
        ijkVideoView.setInfoUpdateListener(listener);
    }

    @Override
    public void setScreenSizeType(int screenSizeType) {
        ijkVideoView.setScreenSizeType(screenSizeType);
    }

    @Override
    public boolean isPlaying() {
        return ijkVideoView.isPlaying();
    }

    @Override
    public void setStartTime(int sec) {
        // The view takes milliseconds, so seconds are scaled, e.g. 90 becomes 90000.
        ijkVideoView.setStartTime(sec * 1000);
    }

    @Override
    public void setAutoPlay(boolean auto_play) {
    }

    @Override
    public void enableHardWareDecode(boolean enable) {
    }

    @Override
    public void destroy() {
        ijkVideoView.stopPlayback();
        ijkVideoView.release(true);
    }

    @Override
    public void togglePlayer() {
        ijkVideoView.togglePlayer();
    }
}
