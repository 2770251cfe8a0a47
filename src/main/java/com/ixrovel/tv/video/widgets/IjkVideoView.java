/*
 * Each setVideoPath builds a fresh IjkMediaPlayer, wires its callbacks to the listener and
 * prepares it asynchronously. start, seekTo and the surface callbacks may arrive before
 * preparation. They are stored in startWhenPrepared, startTime and surfaceHolder, then applied in
 * onPrepared or as soon as a player exists. A main-thread ticker reports the position once a
 * second while playing, and release stops it. onMeasure sizes the view from the video size and the
 * screen size type.
 */
package com.ixrovel.tv.video.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixrovel.tv.video.interfaces.PlayerInfoUpdate;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video surface over IjkMediaPlayer. It reports to its PlayerInfoUpdate: the duration once
 * prepared, the position every second while playing, the buffer in ms, completion, seek completion
 * and the state (-1 error, 1 preparing or buffering, 2 prepared, 3 playing, 4 paused, 5 completed).
 * Screen size types: 1 fits the video, 2 fills the view, 3 fits 16:9.
 */
public class IjkVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IjkMediaPlayer mediaPlayer;
    private PlayerInfoUpdate listener;
    private SurfaceHolder surfaceHolder;
    /**
     * True only between onPrepared and the next release. It guards every call that needs a
     * prepared player and keeps isPlaying from touching a null player.
     */
    private boolean prepared;
    /**
     * The wish to play: set by start, and cleared by pause or release(true). It survives
     * release(false), so a start made before setVideoPath still applies.
     */
    private boolean startWhenPrepared;
    /**
     * Position in ms to seek to once prepared; 0 means none, and it is reset after use.
     */
    private int startTime;
    private int screenSizeType = 1;
    private int videoWidth;
    private int videoHeight;

    /**
     * Reposts itself every 1000 ms until removed, and reports nothing while the player is not
     * playing. start removes any pending copy before posting, so only one runs at a time.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && listener != null) {
                listener.updateCurrent(getCurrentPosition());
            }
            handler.postDelayed(this, 1000);
        }
    };

    public IjkVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(ticker);
            updateState(5);
            if (listener != null) {
                listener.onPlayCompleted();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) {
                // The buffer is reported as a share of the duration in ms: a 60000 ms stream at 25
                // percent reports 15000.
                listener.updateBuffer(mediaPlayer.getDuration() * percent / 100);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            if (listener != null) {
                listener.onSeekCompleted();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            updateState(-1);
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                updateState(1);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // When buffering ends, the state returns to 3 or 4 depending on whether the player
                // is running.
                updateState(isPlaying() ? 3 : 4);
            }
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            // Without a surface yet, the display is attached later in surfaceCreated.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
            updateState(1);
        } catch (Exception e) {
            // A data source that fails reports -1 and leaves prepared false, so later control
            // calls do nothing.
            updateState(-1);
        }
    }

    private void onPrepared(IMediaPlayer mp) {
        prepared = true;
        // Applies a seek asked for before preparation, then clears it so it is not repeated on a
        // later prepare.
        if (startTime > 0) {
            mediaPlayer.seekTo(startTime);
            startTime = 0;
        }
        if (listener != null) {
            listener.updateDuration(mediaPlayer.getDuration());
        }
        updateState(2);
        if (startWhenPrepared) {
            start();
        }
    }

    private void updateState(int state) {
        if (listener != null) {
            listener.updatePlayerState(state);
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            updateState(3);
            handler.removeCallbacks(ticker);
            handler.postDelayed(ticker, 1000);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(ticker);
            updateState(4);
        }
    }

    public void togglePlayer() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            startTime = msec;
        }
    }

    public void setStartTime(int msec) {
        startTime = msec;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        release(true);
    }

    /**
     * setVideoPath passes false to keep a pending start; stopPlayback passes true, which forgets
     * it.
     */
    public void release(boolean clearTargetState) {
        handler.removeCallbacks(ticker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    public void setInfoUpdateListener(PlayerInfoUpdate listener) {
        this.listener = listener;
    }

    public void setScreenSizeType(int screenSizeType) {
        this.screenSizeType = screenSizeType;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Type 3 forces 16:9; otherwise the video's own ratio is used. With no video size yet the
        // ratio is 0, and the view keeps the measured size, as it does for type 2.
        float ratio = screenSizeType == 3 ? 16f / 9 : videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
        if (screenSizeType != 2 && ratio > 0) {
            // Shrinks the side that is too long. For a 1920x1080 area and a 640x480 video (ratio
            // 1.33), 1920 > 1080*1.33 = 1440, so the width becomes 1440 and the height stays 1080.
            if (width > height * ratio) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the holder makes a later setVideoPath wait for surfaceCreated before it
        // attaches a display.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
