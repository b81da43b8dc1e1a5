package com.melrelio.pocketnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.melrelio.pocketnet.ui.activities.Initialize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        // Stops the hub link and shuts down the service's executors, so their threads do not run
        // into the next test.
        host.stop();
    }

    @Test
    public void startsOnInitializeWithTheServiceRunning() {
        host.launch();
        // pump always takes at least one step, then keeps stepping until 200 ms of real time have
        // passed, opening any activities the launch started.
        host.pump(200);

        assertEquals(Initialize.class, host.front().getClass());
        String screen = host.screenText();
        assertTrue(screen, screen.contains("Driver Tablet Version 1.0"));
        assertTrue(screen, screen.contains("The config file could not be found"));
        // The service started from the application's intent and shows its notification.
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
