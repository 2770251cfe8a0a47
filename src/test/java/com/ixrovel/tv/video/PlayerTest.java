/*
 * Drives PlayerActivity under Robolectric the way the app starts it: the Dart object calls
 * openPlayer on the jump channel with a movie JSON, the started Intent is replayed into a full
 * PlayerActivity, and the shadowed media player plays episodes whose timings the test sets. Time
 * moves on the main looper's clock, so prepare delays, progress, free-time checks and completion
 * all happen inside idle calls, while key throttling needs real sleeps. JUnit makes a fresh
 * instance per test, so each test gets a new Dart that records every call the player makes back to
 * Dart, such as sign requests.
 */
package com.ixrovel.tv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixrovel.tv.video.widgets.IjkVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Building it launches MainActivity and installs itself as the Dart side, so it must exist
     * before launch() calls openPlayer.
     */
    private final Dart dart = new Dart();
    /**
     * Set by launch(); null until a test opens the player.
     */
    private PlayerActivity player;

    /** Opens the player from Dart; each episode prepares in 200 ms, lasts durationMs and wants sign "s1". */
    private void open(int episodes, String type, int freeTime, int userIsVip, Integer index, int durationMs) throws Exception {
        // Episodes are numbered from 1, so vid and index equal the loop counter and episode i uses
        // ep{i}.mp4.
        JSONArray list = new JSONArray();
        for (int i = 1; i <= episodes; i++) {
            String url = "http://127.0.0.1/ep" + i + ".mp4";
            // Media info is registered under the URL with ?sign=s1 appended, matching the sign
            // launch() makes Dart answer; 200 is the prepare delay in ms, counted on the looper
            // clock.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url + "?sign=s1"),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 200));
            list.put(new JSONObject().put("vid", i).put("item_player", 1).put("index", i)
                    .put("free_time", freeTime).put("type", type).put("url", url));
        }
        // Movie id 7 comes back as the showVip argument in the VIP test; user_is_vip 1 lets type
        // "1" episodes play past free_time.
        JSONObject movie = new JSONObject().put("id", 7).put("title", "Film").put("info", "").put("user_is_vip", userIsVip)
                .put("infos", "").put("cat_name", "").put("city_name", "").put("age_name", "").put("item_type", "")
                .put("child_list", list);
        Map<String, Object> args = new HashMap<>();
        args.put("data", movie.toString());
        args.put("index", index);
        launch(args);
    }

    private void launch(Map<String, Object> args) {
        // Every native call to Dart that wants a reply now gets "s1", which is how the player's
        // getSign request obtains the sign the media info was registered with.
        dart.answer = "s1";
        // openPlayer replies success with the value "success"; the player is only started as an
        // Intent, which is taken from the shadow activity and run through setup next.
        assertEquals("success success", dart.call(Dart.JUMP, "openPlayer", args));
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    /**
     * Advances the main looper's clock without real waiting; posted callbacks and the shadow media
     * player's timed events due within ms run inside this call.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private IjkVideoView video() {
        return player.findViewById(R.id.video_view);
    }

    private void press(int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void openPlayerPlaysChosenEpisodeWithSignTitleAndTimes() throws Exception {
        open(3, "0", 0, 0, 2, 60000);
        // idle(0) runs pending start-up work but none of the 200 ms prepare, so the loading wheel
        // still shows.
        idle(0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressWheel).getVisibility());
        // Prepare ends at 200 ms, leaving about 2.1 s of playback: shown as 00:02 with seek bar
        // progress of at least 2000, while 60000 ms shows as 01:00.
        idle(2300);
        assertTrue(video().isPlaying());
        assertEquals(2, MyApp.getInstance().getPlayingItem().index);
        assertTrue(dart.received.contains("sign getSign "));
        assertEquals("Film", text(R.id.tvTitle));
        assertEquals("01:00", text(R.id.tv_duration));
        assertEquals("00:02", text(R.id.tv_current));
        assertTrue(((SeekBar) player.findViewById(R.id.seekBar)).getProgress() >= 2000);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.progressWheel).getVisibility());
        // While playing the state icon shows the stop glyph; the centre key pauses and flips it to
        // the play glyph.
        assertEquals(player.getString(R.string.icon_stop), text(R.id.icon_state));

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(video().isPlaying());
        assertEquals(player.getString(R.string.icon_play), text(R.id.icon_state));
    }

    @Test
    public void keySeekClampsThrottlesAndDebounces() throws Exception {
        open(1, "0", 0, 0, null, 60000);
        // 200 ms prepare plus about 100 ms of playback.
        idle(300);
        Thread.sleep(110); // key presses less than 100 ms (real time) apart are dropped
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("00:01", text(R.id.tv_current));
        Thread.sleep(110);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // From 00:01 one RIGHT shows 00:31, a 30 s step.
        assertEquals("00:31", text(R.id.tv_current));
        Thread.sleep(110);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // This RIGHT would reach 61 s, past the 60 s length, and the time shows 00:55; the LEFT
        // comes within 100 ms and is dropped, so 00:55 stands.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("00:55", text(R.id.tv_current));
        // The shown time moves at once but the video does not seek yet: 300 ms of looper time
        // after the last press it is still near the start, and by 700 ms it is at 55 s.
        idle(300);
        assertTrue(video().getCurrentPosition() < 5000);
        idle(400);
        assertTrue(video().getCurrentPosition() >= 55000);
    }

    @Test
    public void episodePickerGroupsSwitchesAndClosesOnBack() throws Exception {
        // 45 type "1" episodes for a VIP user with free_time 1000.
        open(45, "1", 1000, 1, null, 60000);
        idle(300);
        // MENU opens the side panel with group buttons of 20 episodes each, the last group holding
        // the remaining 5.
        press(KeyEvent.KEYCODE_MENU);
        View right = player.findViewById(R.id.right_view);
        assertEquals(View.VISIBLE, right.getVisibility());
        ViewGroup groups = player.findViewById(R.id.list_big_ji_ll);
        assertEquals("1-20 21-40 41-45", ((Button) groups.getChildAt(0)).getText() + " "
                + ((Button) groups.getChildAt(1)).getText() + " " + ((Button) groups.getChildAt(2)).getText());
        TableLayout grid = player.findViewById(R.id.tl_small_ji);
        // The 20 episodes of the first group fill two rows; the third cell, episode 3, shows the
        // VIP badge.
        assertEquals(2, grid.getChildCount());
        View third = ((TableRow) grid.getChildAt(0)).getChildAt(2);
        assertEquals(View.VISIBLE, third.findViewById(R.id.img_vip).getVisibility());

        // Group 41-45 gives one row of five cells; clicking its second cell picks episode 42.
        groups.getChildAt(2).performClick();
        assertEquals(1, grid.getChildCount());
        assertEquals(5, ((TableRow) grid.getChildAt(0)).getChildCount());
        ((TableRow) grid.getChildAt(0)).getChildAt(1).findViewById(R.id.ji_index).performClick();
        // 300 ms lets the new episode prepare; picking it closes the panel and asks Dart for a new
        // sign, so getSign has been called twice, once per episode played.
        idle(300);
        assertEquals(42, MyApp.getInstance().getPlayingItem().index);
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(2, dart.received.stream().filter(c -> c.startsWith("sign getSign")).count());
        assertTrue(video().isPlaying());

        press(KeyEvent.KEYCODE_MENU);
        // The first back only closes the open panel; the second finishes the activity.
        player.onBackPressed();
        assertEquals(View.GONE, right.getVisibility());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void vipEpisodePausesAfterFreeTimeAndAsksDart() throws Exception {
        // free_time 2 for a non-VIP user; by 3300 ms about 3.1 s have played, the VIP view is
        // shown and the video is paused.
        open(2, "1", 2, 0, null, 60000);
        idle(3300);
        assertEquals(View.VISIBLE, player.findViewById(R.id.vip_view).getVisibility());
        assertFalse(video().isPlaying());
        // The purchase button sends showVip with movie id 7 on the jump channel and closes the
        // player.
        player.findViewById(R.id.btn_vip_purchase).performClick();
        assertTrue(dart.received.contains("jump_plugin showVip 7"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void vipUserKeepsPlayingPastFreeTime() throws Exception {
        // As above but with user_is_vip 1, so no VIP view appears and playback goes on.
        open(2, "1", 2, 1, null, 60000);
        idle(3300);
        assertEquals(View.GONE, player.findViewById(R.id.vip_view).getVisibility());
        assertTrue(video().isPlaying());
    }

    @Test
    public void completionPlaysNextEpisodeThenCloses() throws Exception {
        // Episodes last 2000 ms: the first ends at 2200 ms and episode 2 starts; when it ends
        // there is no next one and the player finishes.
        open(2, "0", 0, 0, null, 2000);
        idle(2400);
        assertEquals(2, MyApp.getInstance().getPlayingItem().index);
        assertFalse(player.isFinishing());
        idle(2400);
        assertTrue(player.isFinishing());
    }

    @Test
    public void badMovieJsonShowsErrorAndCloses() {
        Map<String, Object> args = new HashMap<>();
        // Unparsable movie JSON: the player finishes during setup and shows a toast whose view is
        // a TextView.
        args.put("data", "{");
        launch(args);
        assertTrue(player.isFinishing());
        assertTrue(ShadowToast.getLatestToast().getView() instanceof TextView);
    }
}
