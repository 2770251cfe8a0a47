/*
 * Exercises appDownload on channels MainActivity serves, against a local HTTP server returning a
 * fixed 20000-byte apk. A good download must report progress to Dart ending with updateProgress
 * 1.0 and leave the same bytes in appupdate.apk under the app's files dir; a 404 must send
 * showError back on each calling channel and trigger a permission request. Download callbacks are
 * posted to the main looper, so the tests poll with real sleeps while idling it.
 */
package com.ixrovel.tv.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    /**
     * 20000 bytes exceeds the 8192-byte read buffer in the DownloadManager shown, so several
     * progress calls are made.
     */
    private final byte[] apk = new byte[20000];
    private HttpServer server;
    private String host;

    @Before
    public void serveApk() throws Exception {
        Arrays.fill(apk, (byte) 7);
        // Port 0 takes any free loopback port; host is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once, with no grace delay, so each test's server is gone before the next
        // starts.
        server.stop(0);
    }

    /**
     * Waits at most about 5 s of real time and does not fail by itself; the asserts after it
     * report a timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void appDownloadReportsProgressAndSavesApk() throws Exception {
        Dart dart = new Dart();
        // appDownload replies at once with success "success", before the download ends.
        assertEquals("success success", dart.call(Dart.JUMP, "appDownload", Map.of("apkUrl", host + "/app.apk")));
        await(() -> dart.received.contains("jump_plugin updateProgress 1.0"));
        // More than one call reached Dart and the last is the 1.0 progress, so progress arrives as
        // a fraction ending at 1.0.
        assertTrue(dart.received.size() > 1);
        assertEquals("jump_plugin updateProgress 1.0", dart.received.get(dart.received.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(new File(dart.activity.getFilesDir(), "appupdate.apk").toPath()));
    }

    @Test
    public void failedDownloadShowsErrorAndAsksMissingPermissions() throws Exception {
        Dart dart = new Dart();
        // Only ACCESS_WIFI_STATE is granted; the request checked below lists five other
        // permissions, not this one.
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // The same missing URL is asked for from the update and the login channels; each gets its
        // own showError back.
        dart.call(Dart.UPDATE, "appDownload", Map.of("apkUrl", host + "/missing.apk"));
        dart.call(Dart.LOGIN, "appDownload", Map.of("apkUrl", host + "/missing.apk"));
        await(() -> dart.received.size() == 2);
        // On the update channel the message is the URL followed by the error text, "HTTP 404" from
        // DownloadManager; on the login channel it is empty.
        assertTrue(dart.received.contains("update showError " + host + "/missing.apkHTTP 404"));
        assertTrue(dart.received.contains("login showError "));
        ShadowActivity.PermissionsRequest request = shadowOf(dart.activity).getLastRequestedPermission();
        assertEquals(999, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
    }
}
