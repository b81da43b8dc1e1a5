/*
 * Tests DeviceService under Robolectric: how it registers and tears down its broadcast receiver,
 * how it reads poll intervals from shared preferences, and when it starts its trip and message
 * pollers. The pollers are private ExecutorService fields, so poller and running read them by
 * reflection. All tests share the ApplicationController singleton, its preferences and the
 * IntentQueue. stopPollers therefore stops the pollers, drains queued intents and clears session
 * data after each test, so that a login or a poll result does not carry into the next one.
 */
package com.melrelio.pocketnet.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.DriverSignIn;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {

    private final ApplicationController app = ApplicationController.getInstance();
    /**
     * buildService(...).get() returns the instance without calling onCreate, so the only pollers
     * this instance has are the ones the restart methods start.
     */
    private final DeviceService service = Robolectric.buildService(DeviceService.class).get();

    /**
     * commit writes synchronously, so the very next read of the preferences already sees both
     * values.
     */
    private void setFrequencies(String trips, String messages) {
        app.getSharedPreferences().edit().putString(ApplicationController.PREF_UPDATE_TRIPS_FREQUENCY, trips)
                .putString(ApplicationController.PREF_UPDATE_MESSAGES_FREQUENCY, messages).commit();
    }

    /**
     * The name must match a declared DeviceService field, or getDeclaredField throws
     * NoSuchFieldException; the result is null until the service has assigned that field.
     */
    private ExecutorService poller(String name) throws Exception {
        Field f = DeviceService.class.getDeclaredField(name);
        f.setAccessible(true);
        return (ExecutorService) f.get(service);
    }

    private boolean running(String name) throws Exception {
        return poller(name) != null && !poller(name).isShutdown();
    }

    /** Stops the pollers and lets a poll under way end, so that its result reaches no other test. */
    @After
    public void stopPollers() throws Exception {
        // Both pollers are handled the same way; a name that is not a field fails the teardown of
        // every test.
        for (String name : new String[] {"scheduledTripsRequestor", "scheduledMessagesRequestor"}) {
            if (poller(name) != null) {
                poller(name).shutdownNow();
                // Waiting up to 20 seconds lets a poll that is already running queue its intent
                // now, before the drain below, rather than during a later test.
                poller(name).awaitTermination(20, TimeUnit.SECONDS);
            }
        }
        // takeIntent returns null once the queue is empty, which ends the drain.
        while (IntentQueue.getInstance().takeIntent() != null) { }
        app.clearSessionData();
    }

    @Test
    public void theServiceHearsOnlyThisAppAndItsBroadcastPumpStopsWithIt() throws Exception {
        // A separate instance is created here so that onCreate runs and registers the receiver;
        // the shared service field is not touched.
        ServiceController<DeviceService> created = Robolectric.buildService(DeviceService.class).create();
        // get() throws if no DeviceServiceBroadcastReceiver was registered, which fails the test.
        ShadowApplication.Wrapper receiver = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof DeviceServiceBroadcastReceiver).findFirst().get();
        assertTrue("not exported", (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);

        Field pump = DeviceService.class.getDeclaredField("broadcastPump");
        pump.setAccessible(true);
        try {
            // destroy runs onDestroy, which must shut down the broadcast pump checked on the next
            // line.
            created.destroy();
            assertTrue(((ExecutorService) pump.get(created.get())).isShutdown());
        } finally {
            // onDestroy also stops the process-wide HostPump, which a new process would have anew.
            Field hostPump = HostPump.class.getDeclaredField("pumpService");
            hostPump.setAccessible(true);
            // A shut-down executor takes no new work, so a fresh single-thread scheduled executor
            // is put in before start, leaving HostPump working for the tests that follow.
            hostPump.set(HostPump.getInstance(), Executors.newSingleThreadScheduledExecutor());
            HostPump.getInstance().start();
        }
    }

    @Test
    public void pollIntervalsAreWholeSecondsWithThirtyWhenUnset() {
        // With neither preference set, both intervals default to 30 seconds.
        assertEquals(Integer.valueOf(30), service.getTripUpdateFrequencySecFromPrefs());
        assertEquals(Integer.valueOf(30), service.getMessagesUpdateFrequencySecFromPrefs());
        setFrequencies("120", "15");
        assertEquals(Integer.valueOf(120), service.getTripUpdateFrequencySecFromPrefs());
        assertEquals(Integer.valueOf(15), service.getMessagesUpdateFrequencySecFromPrefs());
        // Only a whole number of seconds is read: "2 minutes" gives null, and so does the empty
        // string, which does not fall back to 30.
        setFrequencies("2 minutes", "");
        assertNull(service.getTripUpdateFrequencySecFromPrefs());
        assertNull(service.getMessagesUpdateFrequencySecFromPrefs());
    }

    @Test
    public void pollersRestartOnlyWhileLoggedOnAndWithAReadableInterval() throws Exception {
        // Readable intervals are set first, so being logged off is the only thing that keeps the
        // pollers from starting.
        setFrequencies("60", "60");
        service.restartTripSummaryRequestor();
        service.restartMessagesRequestor();
        assertFalse("not while logged off", running("scheduledTripsRequestor"));
        assertFalse(running("scheduledMessagesRequestor"));

        // Being logged on takes both a sign-in holding a driver token and the logged-on flag, and
        // the test sets both.
        DriverSignIn signIn = new DriverSignIn();
        signIn.setDriverSignIn(new DriverSignIn.DriverSignInData());
        signIn.getDriverSignInData().setDriverToken("token");
        app.setDriverSignIn(signIn);
        app.setLoggedOn(true);
        service.restartTripSummaryRequestor();
        service.restartMessagesRequestor();
        assertTrue(running("scheduledTripsRequestor"));
        assertTrue(running("scheduledMessagesRequestor"));
        assertEquals(60, service.getCurrentTripSummaryUpdateIntervalSec());
        assertEquals(60, service.getCurrentMessagesUpdateIntervalSec());

        // "1 minute" reads as null, so the restart keeps the running pollers and their 60-second
        // intervals.
        setFrequencies("1 minute", "1 minute");
        service.restartTripSummaryRequestor();
        service.restartMessagesRequestor();
        assertTrue("an unreadable interval keeps the running poller", running("scheduledTripsRequestor"));
        assertTrue(running("scheduledMessagesRequestor"));
        assertEquals(60, service.getCurrentTripSummaryUpdateIntervalSec());
        assertEquals(60, service.getCurrentMessagesUpdateIntervalSec());
    }
}
