/*
 * Uses the same Host harness to sign drivers in, book them into a zone through the zone change
 * list, and press the queue position refresh. It then checks the dialogs and zone text that follow
 * back office refusals, a vehicle moved by the back office, and revoked tokens. A revoked token on
 * each of the three zone requests must end on the Login screen with the session alert and the app
 * logged off.
 */
package com.melrelio.pocketnet.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melrelio.pocketnet.Host;
import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.ui.activities.Login;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the zone view handles the back office's zone, book-in and queue position answers. */
@RunWith(RobolectricTestRunner.class)
public class ZoneViewTest {

    /**
     * This is the zone entry exactly as the list shows it, counts included. It is used both to
     * wait for the list and to tap the entry.
     */
    private static final String DOWNTOWN = "Downtown [ASAPs: 1, Cars: 2, Jobs: 4]";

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
    public void refusedBookInShowsTheReasonAndKeepsNoZone() {
        // The back office refuses book-in for this driver, so the test sees the refusal path.
        host.signIn("1002", "5555", "104");
        bookInto(DOWNTOWN);

        host.waitFor("the refusal", () -> dialogText().contains("Zone Book-In Failed"));
        assertTrue(dialogText(), dialogText().contains("Driver is not allowed to update in book-in area"));
        // Zone Z10 still queues only 117 and 122, so vehicle 104 was not added.
        assertEquals(List.of("117", "122"), Host.backOffice.getQueue("Z10"));
        // N/A in the zone text shows that no zone was kept after the refusal.
        assertEquals("N/A", host.<TextView>view(R.id.zoneText).getText().toString());
        host.tap("OK");
        host.click(R.id.zoneRefreshButton);
        // With no zone kept, a queue request is refused with this message.
        assertTrue(dialogText(), dialogText().contains("You must be booked into a zone before you can request queue position"));
    }

    @Test
    public void queuePositionAfterDispatchMovedTheVehicleShowsTheReason() {
        host.signIn("1001", "4321", "101");
        bookInto(DOWNTOWN);
        host.waitFor("the book-in", () -> dialogText().contains("You are in queue position 3"));
        host.tap("OK");

        // The back office moves vehicle 101 into Z30 at position 0 without the app's knowledge, so
        // the next queue request fails. The zone text still shows Downtown afterwards.
        Host.backOffice.bookInVehicle("Z30", "101", 0);
        host.click(R.id.zoneRefreshButton);

        host.waitFor("the refusal", () -> dialogText().contains("Queue Position Request Failed"));
        assertTrue(dialogText(), dialogText().contains("There is no active Dispatch List Profile"));
        assertEquals("Downtown", host.<TextView>view(R.id.zoneText).getText().toString());
    }

    @Test
    public void revokedTokenOnEachZoneRequestClosesTheSession() {
        // commit() writes synchronously, so the new frequency is stored before sign-in starts.
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putString(ApplicationController.PREF_UPDATE_TRIPS_FREQUENCY, "300").commit();
        host.signIn("1001", "4321", "101");
        host.click(R.id.zoneChange);
        host.waitFor("the zone list", () -> dialogText().contains(DOWNTOWN));
        // The token is revoked after the list loaded and before the tap, so the book-in request
        // meets it.
        Host.backOffice.revokeToken("1001");
        host.tap(DOWNTOWN);
        awaitSessionTimedOut();

        host.signInAgain();
        // This time the token is revoked before the zone list is requested.
        Host.backOffice.revokeToken("1001");
        host.click(R.id.zoneChange);
        awaitSessionTimedOut();

        host.signInAgain();
        bookInto(DOWNTOWN);
        host.waitFor("the book-in", () -> dialogText().contains("Zone Book Successful"));
        host.tap("OK");
        // Here the token is revoked after a successful book-in, so the queue position request
        // meets it.
        Host.backOffice.revokeToken("1001");
        host.click(R.id.zoneRefreshButton);
        awaitSessionTimedOut();
    }

    private void bookInto(String zone) {
        host.click(R.id.zoneChange);
        host.waitFor("the zone list", () -> dialogText().contains(zone));
        host.tap(zone);
    }

    private void awaitSessionTimedOut() {
        host.waitForScreen(Login.class);
        host.waitFor("the alert", () -> dialogText().contains("Session Timed Out"));
        // Ending on Login is not enough: the app must also have left the logged-on state.
        assertFalse(ApplicationController.getInstance().isLoggedOn());
    }

    private String dialogText() {
        String s = host.screenText();
        int i = s.indexOf("--- dialog ---");
        // With no marker the result is an empty string, so contains checks fail and waitFor keeps
        // polling.
        return i < 0 ? "" : s.substring(i);
    }
}
