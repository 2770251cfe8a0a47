/*
 * Checks start-up under Robolectric. It covers four things: the manifest application is the stub
 * and hands over to MyApp, and the stub copies a patch library it finds in files. The launcher
 * leaves six answering channels, and MyApp's channels reach Dart. Finally, the coroutine service
 * lookup yields Android's main-thread dispatcher.
 */
package com.ixrovel.tv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import unnamed.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * RuntimeEnvironment gives the application that Robolectric built from the manifest for this
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startWithoutPatchStoresQueryTimeAndHandsOverToMyApp() {
        assertTrue(app instanceof SophixStubApplication);
        assertTrue(MyApp.getInstance().getFilesDir().isDirectory());
        // The stub stores a positive LoadNewPatchTime even when no patch exists, and copies
        // nothing.
        assertTrue(app.getSharedPreferences("LoadNewPatch", Context.MODE_PRIVATE).getLong("LoadNewPatchTime", 0) > 0);
        assertFalse(new File(app.getFilesDir(), "hot/lib/4_libapp.so").exists());
    }

    @Test
    public void startCopiesFoundPatchLibrary() throws Exception {
        // Places a three-byte library under files/sophix/3 so the stub's search has something to
        // find.
        File patch = new File(app.getFilesDir(), "sophix/3/libapp.so");
        patch.getParentFile().mkdirs();
        Files.write(patch.toPath(), new byte[]{1, 2, 3});

        Application stub = new SophixStubApplication();
        // Application.attach is not public, so reflection gives the new stub a base context before
        // onCreate, as the framework would.
        Method attach = Application.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(stub, app.getBaseContext());
        stub.onCreate();

        File hot = new File(app.getFilesDir(), "hot/lib/4_libapp.so");
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(hot.toPath())));
        // The -99 default tells a missing key apart from a stored one; the stored version, 3, is
        // the name of the folder holding the library.
        assertEquals(3, app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getInt("flutter.sophixPatchVersion", -99));
        assertSame(MyApp.class, MyApp.getInstance().getClass());
    }

    @Test
    public void launcherRegistersSixChannelsWithPlainAnswers() {
        Dart dart = new Dart();
        assertEquals(new HashSet<>(Arrays.asList(Dart.JUMP, Dart.LOGIN, Dart.SOUND, Dart.UPDATE,
                "com.ixrovel.tv.video/player", "com.ixrovel.tv.video/sign")), dart.executor.getChannels());
        for (String channel : dart.executor.getChannels()) {
            // Every channel answers an unknown method as not implemented, and all but the jump
            // channel answer trun2Second.
            assertEquals("notImplemented", dart.call(channel, "noSuchMethod", null));
            if (!channel.equals(Dart.JUMP)) {
                assertEquals("success success", dart.call(channel, "trun2Second", null));
            }
        }
        for (String channel : Arrays.asList(Dart.JUMP, Dart.LOGIN, Dart.SOUND)) {
            assertEquals("success success", dart.call(channel, "getNativeResult", Collections.singletonMap("key1", "a")));
            // goBack answers with a null result on these three channels.
            assertNull(dart.call(channel, "goBack", null));
        }
        // MyApp's two channels reach Dart as jump_plugin and sign, and dart.received logs each
        // call as channel, method and argument.
        MyApp.getInstance().getChannel().invokeMethod("ping", 1, null);
        MyApp.getInstance().getSignChannel().invokeMethod("ping", 2, null);
        assertEquals(Arrays.asList("jump_plugin ping 1", "sign ping 2"), dart.received);
    }

    @Test
    public void serviceLocatorGivesAndroidHandlerAndMainDispatcher() {
        assertTrue(ServiceLocator.exceptionHandlers().next() instanceof AndroidExceptionPreHandler);
        MainDispatcherFactory factory = (MainDispatcherFactory) ServiceLocator.mainDispatcherFactories().next();
        Thread[] ranOn = new Thread[1];
        factory.createDispatcher(Collections.emptyList())
                .dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn[0] = Thread.currentThread());
        // The dispatcher posts to the main looper, which Robolectric runs only when idled, so the
        // thread is checked after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }
}
