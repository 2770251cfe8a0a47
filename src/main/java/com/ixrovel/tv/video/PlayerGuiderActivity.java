/*
 * Plays the video at the url extra and clears the shared first-time guide flag as soon as it
 * opens; playback is skipped when the url is missing or empty. OK, enter or back finish the
 * screen, and onDestroy releases the player.
 */
package com.ixrovel.tv.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixrovel.tv.video.widgets.IjkVideoView;
import com.ixrovel.tv.video.widgets.Settings;

/**
 * The guide shown the first time (or from settings): plays the guide video full screen; OK or
 * back closes it.
 */
public class PlayerGuiderActivity extends Activity {
    private IjkVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_guider);
        new Settings(this).setShowGuideForTheFirstTime(false);
        videoView = findViewById(R.id.guider_video);
        String url = getIntent().getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            videoView.setVideoPath(url);
            // Calling start before preparation only records the wish to play; the view begins
            // playback once the stream is prepared.
            videoView.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release(true);
    }
}
