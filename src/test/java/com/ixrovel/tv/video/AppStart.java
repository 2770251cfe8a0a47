package com.ixrovel.tv.video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as the manifest says (README: start): the application, then the
 * launcher; the stand-in Dart side prints the channels that the launcher registered.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // The first name is the class that the manifest starts, the second the class of the MyApp
        // instance it handed over to.
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", real application: " + MyApp.getInstance().getClass().getName());
        Dart dart = new Dart();
        for (String channel : dart.executor.getChannels()) {
            // Asks each registered channel for "trun2Second" and prints the answer.
            System.out.println("dart: channel " + channel + " trun2Second -> " + dart.call(channel, "trun2Second", null));
        }
    }
}
