/*
 * Runs a SocketClient against a HubServer on a local port, checking the link's opening exchange
 * and its end. The client runs on its own single-thread executor. The test waits until
 * ApplicationController holds the hub's MAC address, then compares the message types and events
 * the server logged. Next it waits for a ping and a modem signal request. Last, it stops the
 * server and waits for an IO_HUB_DISCONNECTED broadcast. A Host is set up before the test and
 * stopped after it.
 */
package com.melrelio.pocketnet.sockets;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melrelio.pocketnet.Host;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.enums.IntentAction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HubServer;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theLinkRegistersSubscribesAsksTheMacAddressAndReportsItsEnd() throws Exception {
        // Port 0 lets the system pick a free port; getPort gives the one actually bound.
        HubServer hub = new HubServer(0);
        hub.start();
        AtomicInteger ended = new AtomicInteger();
        // The receiver counts IO_HUB_DISCONNECTED broadcasts, so the test can show that none
        // arrives while the hub is up and that one arrives after the hub stops.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended.incrementAndGet();
            }
        }, new IntentFilter(IntentAction.IO_HUB_DISCONNECTED.getActionClass()));
        ExecutorService link = Executors.newSingleThreadExecutor();
        link.execute(new SocketClient("127.0.0.1", hub.getPort()));
        try {
            // The MAC address is stored only after the client has sent its requests and read the
            // hub's answer, so the first five logged messages are in place once this wait ends.
            host.waitFor("the hub's MAC address", () -> hub.getMacAddress().equals(ApplicationController.getInstance().getHubMacAddress()));
            // unregister, register, unsubscribe, subscribe (events 32 + 256 + 2048), MAC request
            assertEquals(List.of(2, 1, 4, 3, 6), hub.getReceivedTypes().subList(0, 5));
            // Unregister and register carry event 0, and the MAC request carries event 8.
            assertEquals(List.of(0, 0, 2336, 2336, 8), hub.getReceivedEvents().subList(0, 5));
            host.waitFor("a ping and a modem signal request", () -> hub.countEvents(1) > 0 && hub.countEvents(4096) > 0);
            assertEquals(0, ended.get());

            hub.stop();
            host.waitFor("the link's end", () -> ended.get() > 0);
            link.submit(() -> { }).get(20, TimeUnit.SECONDS); // the client's run has returned
        } finally {
            // The finally block stops the client thread and the server even when a wait fails, so
            // no socket outlives the test.
            link.shutdownNow();
            hub.stop();
        }
    }
}
