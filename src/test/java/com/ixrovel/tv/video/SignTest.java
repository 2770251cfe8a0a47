/*
 * Checks MySign's two ways to get a playback sign. getSign asks Dart on the sign channel and hands
 * the reply to its callback later, on the main looper; an empty reply, a Dart error or
 * notImplemented each give "error sign". getSign1 fetches from ApiServer, whose host is stored in
 * Flutter's shared preferences, then caches the result in Settings.
 */
package com.ixrovel.tv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.ixrovel.tv.video.tools.MySign;
import com.ixrovel.tv.video.widgets.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SignTest {
    private final Dart dart = new Dart();
    /**
     * One-element array so the callback lambdas can write the result.
     */
    private final String[] sign = new String[1];

    /**
     * Polls up to 500 times 10 ms of real time, idling the main looper each round so posted
     * callbacks run; returns null if nothing came.
     */
    private String await() throws InterruptedException {
        for (int i = 0; i < 500 && sign[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sign[0];
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void getSignAsksDartOverSignChannel() throws Exception {
        dart.answer = "abc";
        new MySign().getSign(s -> sign[0] = s);
        // The callback never runs synchronously inside getSign.
        assertNull(sign[0]);
        assertEquals("abc", await());
        assertTrue(dart.received.contains("sign getSign "));

        sign[0] = null;
        // An empty answer counts as failure: the callback gets "error sign" and the same error
        // toast appears that the wrong-salt test checks.
        dart.answer = "";
        new MySign().getSign(s -> sign[0] = s);
        assertEquals("error sign", await());
        assertEquals("خاتالىق كۆرۈلدى -5", toast());
    }

    @Test
    public void getSignFailureOnDartSideGivesErrorSign() throws Exception {
        dart.executor.setDartSide((channel, call, result) -> result.error("E", "no sign", null));
        new MySign().getSign(s -> sign[0] = s);
        assertEquals("error sign", await());

        sign[0] = null;
        dart.executor.setDartSide((channel, call, result) -> result.notImplemented());
        new MySign().getSign(s -> sign[0] = s);
        assertEquals("error sign", await());
    }

    private ApiServer startServer(String salt) throws Exception {
        ApiServer server = new ApiServer(salt);
        // The server's host goes under flutter.apiHost in the shared_preferences plugin's file;
        // commit() writes it before getSign1 runs.
        dart.activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.apiHost", server.start()).commit();
        return server;
    }

    @Test
    public void getSign1FetchesFromApiServerThenCache() throws Exception {
        ApiServer server = startServer("YOUR_SIGN_SALT");
        new MySign().getSign1(s -> sign[0] = s);
        String fetched = await();
        server.stop();
        // A 32-character sign, the length of the md5 hex string ApiServer returns, is also stored
        // in Settings.
        assertEquals(32, fetched.length());
        assertEquals(fetched, new Settings(dart.activity).getSign());

        sign[0] = null;
        // The server is stopped, so this result can only come from the cached Settings value.
        new MySign().getSign1(s -> sign[0] = s);
        assertEquals(fetched, await());
    }

    @Test
    public void getSign1WithWrongSaltGivesErrorSign() throws Exception {
        // With another salt ApiServer's md5appyz check fails and it answers an empty sign_status,
        // which MySign turns into "error sign" while the cached sign stays empty.
        ApiServer server = startServer("another salt");
        new MySign().getSign1(s -> sign[0] = s);
        assertEquals("error sign", await());
        server.stop();
        assertEquals("", new Settings(dart.activity).getSign());
        // Idling once more runs pending main-looper work before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("خاتالىق كۆرۈلدى -5", toast());
    }
}
