/*
 * Checks SocketClientMonitor's count of stale checks. Each run compares the time since
 * SocketClient last heard from the hub with a limit that lies between 14 and 16 seconds. It then
 * queues IO_HUB_CONNECTED or IO_HUB_DISCONNECTED, and on the fourth stale run in a row it also
 * queues RESTART_IO_HUB. check backdates the last update time, runs the monitor once and drains
 * the IntentQueue to collect what it said. The monitor keeps its count between runs, so the order
 * of the calls to check matters.
 */
package com.melrelio.pocketnet.sockets;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.services.IntentQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melrelio.pocketnet.enums.IntentAction.IO_HUB_CONNECTED;
import static com.melrelio.pocketnet.enums.IntentAction.IO_HUB_DISCONNECTED;
import static com.melrelio.pocketnet.enums.IntentAction.RESTART_IO_HUB;

@RunWith(RobolectricTestRunner.class)
public class SocketClientMonitorTest {

    /**
     * The test uses one monitor throughout, because the stale count lives in the instance and must
     * carry from run to run.
     */
    private final SocketClientMonitor monitor = new SocketClientMonitor();

    /** Runs the monitor once with the hub last heard from the given time ago; returns what it said. */
    private List<IntentAction> check(long silentMillis) {
        SocketClient.setLastUpdateTimeMillis(System.currentTimeMillis() - silentMillis);
        monitor.run();
        List<IntentAction> said = new ArrayList<>();
        for (Intent i; (i = IntentQueue.getInstance().takeIntent()) != null; ) {
            said.add(IntentAction.toMdaAction(i.getAction()));
        }
        return said;
    }

    @Test
    public void theFourthStaleCheckInARowRestartsTheLinkAndAFreshOneStartsTheCountAgain() {
        // Drains intents left by other tests, so that each check sees only what this monitor
        // queued.
        while (IntentQueue.getInstance().takeIntent() != null) { }
        assertEquals(Arrays.asList(IO_HUB_CONNECTED), check(14000));
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList(IO_HUB_DISCONNECTED), check(16000));
        }
        // A fresh check after three stale ones resets the count, so the next three stale checks do
        // not restart the link.
        assertEquals(Arrays.asList(IO_HUB_CONNECTED), check(0));
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList(IO_HUB_DISCONNECTED), check(16000));
        }
        // On the fourth stale check in a row, the disconnect comes first and the restart request
        // follows in the same run.
        assertEquals(Arrays.asList(IO_HUB_DISCONNECTED, RESTART_IO_HUB), check(16000));
        assertEquals("the count starts again after a restart", Arrays.asList(IO_HUB_DISCONNECTED), check(16000));
    }
}
