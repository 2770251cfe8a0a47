/*
 * Drives the plug-in methods through the Dart helper and checks their answers and side effects.
 * These cover network type names, the toast view, cache size and clearing, the login events
 * relayed to Dart, when the guide opens, and the sound effect. Answers come back as text:
 * "success" followed by the result. Robolectric shadows supply the connectivity service, toasts,
 * the media player, background tasks and the view root.
 */
package com.ixrovel.tv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.ViewRootImpl;
import android.widget.TextView;

import com.ixrovel.tv.video.views.UyTextView;
import com.ixrovel.tv.video.widgets.IjkVideoView;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * JUnit makes a new test object for each test, so each test gets its own Dart helper and
     * activity.
     */
    private final Dart dart = new Dart();

    @Test
    public void netStateFollowsConnectivity() {
        // No active network answers none, and each connected type maps to a name; for example,
        // TYPE_MOBILE gives 4g.
        setNetwork(null);
        assertEquals("success none", dart.call(Dart.JUMP, "getNetState", null));
        int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_WIFI};
        String[] names = {"4g", "ethernet", "wifi"};
        for (int i = 0; i < types.length; i++) {
            setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true,
                    NetworkInfo.State.CONNECTED));
            assertEquals("success " + names[i], dart.call(Dart.JUMP, "getNetState", null));
        }
    }

    /** The activity and the application each have their own ConnectivityManager here. */
    private void setNetwork(NetworkInfo network) {
        // Both contexts are set, so the answer is the same whichever one the plug-in asks.
        for (Context context : Arrays.asList(dart.activity, dart.activity.getApplicationContext())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).clearAllNetworks();
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void showToastShowsTitleInUyghurFontView() {
        // The toast's view is a UyTextView holding the title from the arguments.
        assertEquals("success success", dart.call(Dart.JUMP, "showToast", Map.of("title", "salam")));
        TextView view = (TextView) ShadowToast.getLatestToast().getView();
        assertTrue(view instanceof UyTextView);
        assertEquals("salam", view.getText().toString());
    }

    @Test
    public void cacheSizeCountsSubFoldersAndClearEmptiesCache() throws Exception {
        File cache = dart.activity.getCacheDir();
        // 1024 bytes at the top and 512 in a sub-folder sum to 1536; 1536/1024 = 1.5, so the size
        // is printed as 1.5KB.
        Files.write(new File(cache, "a.bin").toPath(), new byte[1024]);
        new File(cache, "sub").mkdirs();
        Files.write(new File(cache, "sub/b.bin").toPath(), new byte[512]);
        assertEquals("success 1.5KB", dart.call(Dart.JUMP, "cacheSize", null));
        // cacheSizeInt gives the raw byte count, and the same methods answer on each of the
        // channels used here.
        assertEquals("success 1536", dart.call(Dart.SOUND, "cacheSizeInt", null));
        assertEquals("success 缓存清理成功", dart.call(Dart.LOGIN, "clearCache", null));
        // Clearing empties the folder but keeps it, so the next size reads 0B.
        assertEquals(0, cache.listFiles().length);
        assertEquals("success 0B", dart.call(Dart.LOGIN, "cacheSize", null));
    }

    @Test
    public void cacheSizeFailureAnswersMessage() throws Exception {
        File cache = dart.activity.getCacheDir();
        // Turning the cache path into a plain file makes the listing fail, so both size calls
        // answer with the message instead of a number.
        cache.delete();
        Files.write(cache.toPath(), new byte[1]);
        assertEquals("success 无法获取大小", dart.call(Dart.JUMP, "cacheSize", null));
        assertEquals("success 无法获取大小", dart.call(Dart.LOGIN, "cacheSizeInt", null));
    }

    @Test
    public void qrLoginRelaysSdkEventsToDart() throws Exception {
        List<Runnable> sdkRequests = new ArrayList<>();
        // Queues the SDK's background requests instead of running them, so the test can count
        // them; exactly one is queued per login call.
        ShadowPausedAsyncTask.overrideExecutor(sdkRequests::add);
        Map<String, Object> args = new HashMap<>(Map.of("appId", "wx1", "scope", "snsapi_login",
                "nonceStr", "n", "timeStamp", 1700, "signature", "s"));
        assertEquals("success success", dart.call(Dart.JUMP, "getLocalAuthCodeByParam", args));
        assertEquals(1, sdkRequests.size());

        // sdkDispatcher returns the OAuthListener the SDK holds; calling it acts as the SDK
        // reporting back.
        OAuthListener sdk = sdkDispatcher();
        sdk.onAuthGotQrcode("qr", new byte[]{1, 2, 3});
        sdk.onQrcodeScanned();
        shadowOf(Looper.getMainLooper()).idle();
        // Each result maps to one Dart method: OK to getCode with the code, cancel to showError
        // rejected, and a network error to showError error_happended.
        sdk.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "code1");
        sdk.onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
        sdk.onAuthFinish(OAuthErrCode.WechatAuth_Err_NetworkErr, null);
        // Four NormalErr results give only three regetParams messages, as the expected list shows.
        for (int i = 0; i < 4; i++) {
            sdk.onAuthFinish(OAuthErrCode.WechatAuth_Err_NormalErr, "again");
        }
        // Relayed messages reach dart.received only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("jump_plugin showImage AQID", "jump_plugin snanning scannning",
                "jump_plugin getCode code1", "jump_plugin showError rejected", "jump_plugin showError error_happended",
                "jump_plugin regetParams again", "jump_plugin regetParams again", "jump_plugin regetParams again"),
                dart.received);

        // a second session replaces the first: one listener reports, on the login channel
        dart.received.clear();
        dart.call(Dart.LOGIN, "getLocalAuthCodeByParam", args);
        dart.call(Dart.LOGIN, "getLocalAuthCodeByParam", args);
        sdk.onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("login showError rejected"), dart.received);
    }

    /**
     * Finds the first OAuthListener field by its type, so the test does not depend on the field's
     * name.
     */
    private static OAuthListener sdkDispatcher() throws Exception {
        Object oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        for (Field field : oauth.getClass().getDeclaredFields()) {
            if (field.getType() == OAuthListener.class) {
                field.setAccessible(true);
                return (OAuthListener) field.get(oauth);
            }
        }
        throw new AssertionError("no dispatcher in the SDK");
    }

    @Test
    public void guideOpensFirstTimeOrFromSettingsAndPlays() {
        String url = "http://127.0.0.1/guide.mp4";
        // Robolectric's media player is told about this url: 60000 ms long and ready 10 ms after
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 10));
        // With the guide flag still at its default, the first call opens PlayerGuiderActivity with
        // the url.
        assertEquals("success success", dart.call(Dart.JUMP, "openGuideActivity", Map.of("url", url)));
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(PlayerGuiderActivity.class.getName(), intent.getComponent().getClassName());

        PlayerGuiderActivity guide = Robolectric.buildActivity(PlayerGuiderActivity.class, intent).setup().get();
        // 100 ms covers the 10 ms preparation, and since start ran before it, playback begins on
        // prepare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((IjkVideoView) guide.findViewById(R.id.guider_video)).isPlaying());
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(guide.isFinishing());

        // The guide's onCreate cleared the first-time flag, so these calls start nothing, with or
        // without a url. Coming from settings still opens the guide and passes the from extra on.
        dart.call(Dart.JUMP, "openGuideActivity", Map.of("url", url));
        dart.call(Dart.LOGIN, "openGuideActivity", Map.of());
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
        dart.call(Dart.JUMP, "openGuideActivity", Map.of("from", "settings"));
        assertEquals("settings", shadowOf(dart.activity).getNextStartedActivity().getStringExtra("from"));
    }

    /**
     * A shadow that records sound effect ids instead of playing them; the list is static, so the
     * test clears it first.
     */
    @Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
    public static class SoundRecorder extends ShadowViewRootImpl {
        static final List<Integer> played = new ArrayList<>();

        @Implementation
        @Override
        public void playSoundEffect(int effectId) {
            played.add(effectId);
        }
    }

    @Test
    @Config(shadows = SoundRecorder.class)
    public void playSoundPlaysNavigationEffect() {
        SoundRecorder.played.clear();
        dart.call(Dart.SOUND, "playSound", null);
        // playSound plays exactly one NAVIGATION_LEFT effect.
        assertEquals(Arrays.asList(SoundEffectConstants.NAVIGATION_LEFT), SoundRecorder.played);
    }
}
