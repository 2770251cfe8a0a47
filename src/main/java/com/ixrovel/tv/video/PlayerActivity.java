/*
 * Receives a movie as JSON from Dart, starts the episode asked for and drives the player. The
 * controller, the episode list on the right and the VIP prompt all call back into this activity.
 * The episode being played lives in MyApp, not here: play stores it and onPlayCompleted looks it
 * up to pick the next one. Remote keys are caught before the views see them, and back closes an
 * open overlay before it closes the screen.
 */
package com.ixrovel.tv.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixrovel.tv.video.entity.MovieDataEntity;
import com.ixrovel.tv.video.factory.PlayerFactory;
import com.ixrovel.tv.video.interfaces.PlayerInterface;
import com.ixrovel.tv.video.tools.MySign;
import com.ixrovel.tv.video.tools.MyToast;
import com.ixrovel.tv.video.views.PlayerControllerView;
import com.ixrovel.tv.video.views.PlayerRightView;
import com.ixrovel.tv.video.views.PlayerVipPurchase;
import com.ixrovel.tv.video.widgets.IjkVideoView;
import com.ixrovel.tv.video.widgets.Settings;

import java.util.Map;

/**
 * Native player screen: plays a movie's episodes with the controller, the episode picker (menu
 * key) and the VIP prompt.
 */
public class PlayerActivity extends Activity implements PlayerControllerView.PlayerControllerViewInterface,
        PlayerRightView.PlayerRightViewInterface, PlayerVipPurchase.PlayerVipPurchaseInteracface {
    private final MySign mySign = new MySign();
    private MovieDataEntity movieData;
    private PlayerInterface player;
    private PlayerControllerView controller;
    private PlayerRightView rightView;
    private PlayerVipPurchase vipView;

    /**
     * arguments is the Dart call's map: "data" the movie JSON, "index" the episode index to start
     * with (the first episode when absent).
     */
    public static void start(Activity activity, Object arguments) {
        // The cast fails if arguments is not a map, and a non-integer index fails the Integer
        // cast. A missing index leaves the extra unset, so onCreate reads -1.
        Map<?, ?> map = (Map<?, ?>) arguments;
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("data", (String) map.get("data"));
        if (map.get("index") != null) {
            intent.putExtra("index", (Integer) map.get("index"));
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        movieData = MovieDataEntity.fromJson(getIntent().getStringExtra("data"));
        // A null result or a movie with no episodes shows the error toast and closes before any
        // view or player exists; that is why onDestroy checks player for null.
        if (movieData == null || movieData.child_list.isEmpty()) {
            MyToast.showError(this, "خاتالىق كۆرۈلدى");
            finish();
            return;
        }
        setContentView(R.layout.activity_player);
        controller = findViewById(R.id.controller);
        rightView = findViewById(R.id.right_view);
        vipView = findViewById(R.id.vip_view);

        // The screen size type comes from the shared settings and is 1 when Dart never stored it.
        player = PlayerFactory.createPlayer("ijk", this);
        player.initPlayer();
        player.setView((IjkVideoView) findViewById(R.id.video_view));
        player.setScreenSizeType(new Settings(this).getScreenSizeType());
        controller.setPlayer(player);
        controller.setMovieData(movieData);
        controller.setListener(this);
        rightView.setListener(this);
        vipView.setListener(this);

        // Falls back to the first episode when the index is absent (-1) or matches no episode's
        // index field. For example, index 3 picks the entry whose index field is 3, not the fourth
        // entry.
        int index = getIntent().getIntExtra("index", -1);
        MovieDataEntity.ChildListBean first = movieData.child_list.get(0);
        for (MovieDataEntity.ChildListBean item : movieData.child_list) {
            if (item.index == index) {
                first = item;
                break;
            }
        }
        play(first);
    }

    /**
     * Records the episode in MyApp first, so the episode list and onPlayCompleted see it. It then
     * fetches a sign and plays the url with the sign appended as a query parameter; playback
     * starts only when the sign callback runs.
     */
    private void play(MovieDataEntity.ChildListBean item) {
        MyApp.getInstance().setPlayingItem(item);
        rightView.setMovieData(movieData);
        mySign.getSign(sign -> player.startPlay(
                Uri.parse(item.url).buildUpon().appendQueryParameter("sign", sign).build().toString()));
    }

    private void toggleRightView() {
        rightView.setVisibility(rightView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // While the episode list or the VIP prompt is shown, left, right and OK fall through
            // to the views so they can move focus and click. Otherwise left and right seek, and OK
            // toggles play. Menu toggles the episode list in every case.
            boolean overlay = rightView.getVisibility() == View.VISIBLE || vipView.getVisibility() == View.VISIBLE;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!overlay) {
                        controller.seekByKeyCode(event.getKeyCode());
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (!overlay) {
                        player.togglePlayer();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    toggleRightView();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (rightView.getVisibility() == View.VISIBLE) {
            rightView.setVisibility(View.GONE);
        } else if (vipView.getVisibility() == View.VISIBLE) {
            vipView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCenterAreaClick() {
        player.togglePlayer();
    }

    @Override
    public void onRightViewMenuClick() {
        toggleRightView();
    }

    @Override
    public void onSeekbarChanged() {
        // the controller keeps and commits the pending seek itself
    }

    @Override
    public void showVip() {
        // Users whose user_is_vip is 1 never see the prompt; for all others, playback is paused
        // beneath it.
        if (movieData.user_is_vip != 1) {
            player.pause();
            vipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayCompleted() {
        // indexOf gives -1 when the stored item is not in this list, so the first episode plays
        // next. After the last episode the screen closes.
        int next = movieData.child_list.indexOf(MyApp.getInstance().getPlayingItem()) + 1;
        if (next < movieData.child_list.size()) {
            play(movieData.child_list.get(next));
        } else {
            finish();
        }
    }

    @Override
    public void onRightViewJiClick(MovieDataEntity.ChildListBean item) {
        rightView.setVisibility(View.GONE);
        play(item);
    }

    @Override
    public void onVipClick() {
        // Asks Dart to run showVip with the movie id, passes no result callback, and closes the
        // player.
        MyApp.getInstance().getChannel().invokeMethod("showVip", movieData.id, null);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.destroy();
        }
    }
}
