/*
 * A playback control bar that shows a seek bar, the current and total time, a title and a
 * play/pause or loading state, all fed by PlayerInfoUpdate callbacks from the PlayerInterface
 * given to setPlayer. Seek bar drags and D-pad keys do not seek at once: they store a pending
 * target in newPos and queue handler message 1 for 600 ms later. Each new input restarts that
 * timer, so a burst of input ends in a single player.seek. While a target is pending, position
 * ticks leave the bar alone. setPlayer and setListener must be called before any input or update
 * arrives, because most paths use both without a null check.
 */
package com.ixrovel.tv.video.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovel.tv.video.MyApp;
import com.ixrovel.tv.video.R;
import com.ixrovel.tv.video.entity.MovieDataEntity;
import com.ixrovel.tv.video.interfaces.PlayerInfoUpdate;
import com.ixrovel.tv.video.interfaces.PlayerInterface;
import com.ixrovel.tv.video.tools.MyToast;
import com.ixrovel.tv.video.widgets.Settings;

import java.util.Locale;

public class PlayerControllerView extends LinearLayout implements PlayerInfoUpdate, View.OnClickListener {
    private Context context;
    private MovieDataEntity movieData;
    private PlayerInterface player;
    private IconFontView iconState;
    private PlayerControllerViewInterface listener;

    private SeekBar seekBar;

    public interface PlayerControllerViewInterface {
        void onCenterAreaClick();

        void onRightViewMenuClick();

        void onSeekbarChanged();

        void showVip();

        void onPlayCompleted();
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Any message but MSG_AD commits the pending seek. Message 1 is the debounced
            // seek, so newPos must already be set when it fires.
            if (msg.what != MSG_AD) {
                player.seek(newPos);
                clearNewPosIfNeed();
            }
        }
    };

    private TextView tvCurrent;
    private TextView tvDuratiom;

    /**
     * Pending seek target in milliseconds; -1 means none. While it is positive, updateCurrent
     * returns early, so playback ticks cannot pull the bar back while the user is still choosing a
     * position.
     */
    long newPos = -1;

    public PlayerControllerView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerControllerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerControllerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PlayerControllerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void resetNewPos() {
        // Clears the target only when no debounced seek is queued. If one is queued, the target it
        // will commit is kept, and clearNewPosIfNeed arranges another check for player type 2.
        if (!mHandler.hasMessages(1)) {
            this.newPos = -1;
        } else {
            clearNewPosIfNeed();
        }
    }

    /**
     * Turns milliseconds into clock text. For example, 125000 gives 125 s, which is "02:05";
     * 3725000 gives 1 h 2 min 5 s, which is "01:02:05"; 360000000 gives 100 h, which is
     * "100:00:00". Zero or negative input gives "00:00".
     */
    private String buildTimeMilli(long duration) {
        long total_seconds = duration / 1000;
        long hour = total_seconds / 3600;
        long minute = (total_seconds % 3600) / 60;
        long seconds = total_seconds % 60;

        if (duration <= 0) {
            return "00:00";
        } else {
            if (hour >= 100) {
                return String.format(Locale.US, "%d:%02d:%02d", hour, minute, seconds);
            } else if (hour > 0) {
                return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, seconds);
            } else {
                return String.format(Locale.US, "%02d:%02d", minute, seconds);
            }
        }
    }

    private void clearNewPosIfNeed() {
        // Only for player type 2 in Settings, resetNewPos runs 3 s later, so the pending target is
        // dropped even without onSeekCompleted. For other types, newPos stays set until
        // onSeekCompleted clears it.
        int playerType = new Settings(context).getPlayer();
        if (playerType == 2) {
            mHandler.removeMessages(5);
            //重置New Pos变量
            mHandler.postDelayed(() -> {
                resetNewPos();
            }, 3000);
        }
    }

    /**
     * Time of the last key seek that was accepted; seekByKeyCode uses it to throttle repeats.
     */
    long lastTime = System.currentTimeMillis();

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.player_controller, this, true);
        seekBar = findViewById(R.id.seekBar);
        tvCurrent = findViewById(R.id.tv_current);
        tvDuratiom = findViewById(R.id.tv_duration);
        iconState = findViewById(R.id.icon_state);
        llCenterBig = findViewById(R.id.llCenterBig);
        llCenterBig.setOnClickListener(this);
        findViewById(R.id.rightViewMenu).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user become a pending target. Calls to setProgress from
                // updateCurrent or seekByKeyCode are skipped here, so they cannot feed back into
                // newPos.
                if (fromUser) {
                    newPos = progress;
                    tvCurrent.setText(buildTimeMilli(newPos));
                    listener.onSeekbarChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the 600 ms timer restarts, so one seek follows the release
                // and not each step of the drag.
                newPos = seekBar.getProgress();
                tvCurrent.setText(buildTimeMilli(newPos));
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 600);
                listener.onSeekbarChanged();
            }
        });
    }

    private View llCenterBig;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCenterBig:
                listener.onCenterAreaClick();
                break;
            case R.id.rightViewMenu:
                listener.onRightViewMenuClick();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued seeks and position ticks, so no player.seek runs after the view has left
        // the window.
        mHandler.removeMessages(1);
        mHandler.removeMessages(MSG_AD);
        mHandler.removeMessages(5);
    }

    @Override
    public void onPlayCompleted() {
        if (listener != null) {
            listener.onPlayCompleted();
        }
    }

    @Override
    public void onSeekCompleted() {
        // A seek has finished. The target is kept only if another debounced seek is still queued,
        // because that seek will commit the value.
        if (!mHandler.hasMessages(1)) {
            newPos = -1;
        }

    }

    /**
     * 根据方向键快进快退
     */
    public void seekByKeyCode(int keyCode) {
        // Key repeats that arrive less than 100 ms after the last accepted one are dropped.
        if (System.currentTimeMillis() - lastTime < 100) {//节流
            return;
        }
        lastTime = System.currentTimeMillis();

        // The first press starts from the player's position; later presses add to the pending
        // target. For example, from 60000 two quick RIGHT presses give 120000. Any key other than
        // RIGHT moves back 30 s.
        if (newPos < 0) {
            newPos = player.getCurrentPosition();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            newPos += 30000;
        } else {
            newPos -= 30000;
        }
        long duration = player.getDuration();
        // Clamps the target to the range from 1000 to duration minus 5000. For a duration of
        // 600000, a position of 590000 plus a RIGHT press gives 620000, which becomes 595000. The
        // lower bound is applied last, so a duration under 6000 always gives 1000.
        if (newPos >= duration - 5000) {
            newPos = duration - 5000;
        }
        if (newPos < 1000) {
            newPos = 1000;
        }

        // The progress is in milliseconds, matching the max set in updateDuration.
        seekBar.setProgress((int) newPos);
        tvCurrent.setText(buildTimeMilli(newPos));

        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 600);

        clearNewPosIfNeed();
    }

    public void setListener(PlayerControllerViewInterface listener) {
        this.listener = listener;
    }

    public void setMovieData(MovieDataEntity movieData) {
        this.movieData = movieData;
        TextView tv = findViewById(R.id.tvTitle);
        tv.setText(movieData.title);
    }

    public void setPlayer(PlayerInterface player) {
        this.player = player;
        // Registers this view for the player's update callbacks; these are what drive the bar, the
        // times and the state icon.
        player.setInfoUpdateListener(this);
    }

    @Override
    public void updateBuffer(long buffer) {
        seekBar.setSecondaryProgress((int) buffer);
    }


    private static final int MSG_AD = 4;

    /**
     * Handles each position tick from the player.
     */
    @Override
    public void updateCurrent(long current) {
        // Keeps at most one MSG_AD message queued, 5 s ahead, carrying the position at the time it
        // was posted.
        if (!mHandler.hasMessages(MSG_AD)) {
            Message msg = new Message();
            msg.what = MSG_AD;
            msg.obj = Long.valueOf(current);
            mHandler.sendMessageDelayed(msg, 5000);
        }
        if (newPos > 0) {
            return;
        }
        seekBar.setProgress((int) current);
        tvCurrent.setText(buildTimeMilli(current));

        // For a playing item of type "1", free_time is compared in seconds with current/1000. With
        // free_time 300, showVip is called on every tick from 300000 ms onward, not only once.
        MovieDataEntity.ChildListBean playingItem = MyApp.getInstance().getPlayingItem();
        if (playingItem != null) {
            if (playingItem.type.equals("1")) {
                if (playingItem.free_time <= current / 1000) {
                    listener.showVip();
                }
            }
        }
    }

    /**
     * 播放时长
     */
    @Override
    public void updateDuration(long duration) {
        // The max is the duration in milliseconds, so progress values and positions share one
        // scale; the long is narrowed to int.
        seekBar.setMax((int) duration);
        tvDuratiom.setText(buildTimeMilli(duration));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updatePlayerState(int state) {
        // A negative state shows an error toast with the code appended. State 1 shows the spinner
        // in place of the icon; every other state shows the icon again.
        if (state < 0) {
            MyToast.showError(context, "خاتالىق كۆرۈلدى -00 " + state);
        }
        if (state == 1) {
            findViewById(R.id.progressWheel).setVisibility(VISIBLE);
            findViewById(R.id.llIconState).setVisibility(INVISIBLE);
        } else {
            findViewById(R.id.progressWheel).setVisibility(INVISIBLE);
            findViewById(R.id.llIconState).setVisibility(VISIBLE);
        }
        // The icon text comes from player.isPlaying(), not from the state value.
        iconState.setText(player.isPlaying() ? context.getString(R.string.icon_stop) : context.getString(R.string.icon_play));
    }
}
