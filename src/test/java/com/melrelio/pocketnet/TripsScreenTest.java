/*
 * Checks the Trips screen after driver 1001 signs in. It covers the summary list the poller fills,
 * the read-only list behind jobsRoImage, and the details and footer a tapped row opens. It also
 * covers the navigation, marquee, theme and swipe actions reached from there. Tests that need a
 * later poll set PREF_UPDATE_TRIPS_FREQUENCY to 15 before signing in, change the back office and
 * then wait with a 40000 limit for the list, toasts, notifications or speech to follow. Helpers
 * turn views and intents into comparable values: imageOf gives the resource an image came from,
 * navigationTargets gives each started intent's destination, and row finds a list row by its first
 * line.
 */
package com.melrelio.pocketnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.ui.activities.Login;
import com.melrelio.pocketnet.ui.activities.Marquee;
import com.melrelio.pocketnet.ui.activities.Messages;
import com.melrelio.pocketnet.ui.activities.Trips;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The Trips screen as the driver uses it: trip list, read-only list, details and what they lead to. */
@RunWith(RobolectricTestRunner.class)
public class TripsScreenTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Waits for the first trip row, so the poller has filled the list before the test acts.
     */
    private Trips signInMaria() {
        Trips trips = host.signIn("1001", "4321", "101");
        waitForText("[D] 100231 - Sedan");
        return trips;
    }

    private void waitForText(String text) {
        host.waitFor(text, () -> host.screenText().contains(text));
    }

    private int imageOf(int id) {
        // Returns the drawable resource id the image was created from, which lets tests compare it
        // with R.drawable values.
        return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
    }

    private void openTrip(String row, String shownInDetail) {
        host.tap(row);
        waitForText(shownInDetail);
    }

    /** The navigation intents started, each with the destination that a navigation app reads from its q. */
    private List<String> navigationTargets() {
        List<String> targets = new ArrayList<>();
        for (Intent i : host.otherActivities) {
            String q = Uri.parse("nav://app?" + i.getData().getEncodedSchemeSpecificPart()).getQueryParameter("q");
            // Each entry reads as the action, then scheme:q=address, such as
            // "android.intent.action.VIEW google.navigation:q=BOS".
            targets.add(i.getAction() + " " + i.getData().getScheme() + ":q=" + q);
        }
        return targets;
    }

    @Test
    public void pollerFillsTheListWhichIsShownFromTheCacheWhenTripsOpensAgain() {
        signInMaria();

        String screen = host.screenText();
        // Status, reservation, vehicle type, account, passenger, pick-up time and place of each active trip.
        assertTrue(screen, screen.contains("[D] 100231 - Sedan\nAcme Consulting\nDaniel Reyes\n12/16/2026 9:30 AM\nAcme Consulting\n"));
        assertTrue(screen, screen.contains("[D] 100232 - Sedan\nNorthwind Traders\nGrace Whitfield\n12/16/2026 2:45 PM\nLogan International Airport\n"));
        assertTrue(screen, screen.contains("[D] 100233 - Sedan\nThomas Brennan\n12/16/2026 6:15 PM\nSouth Station\n"));
        // 100229 is the read-only trip, so it is kept off the active list.
        assertFalse(screen, screen.contains("100229"));
        assertTrue(screen, screen.contains("Updated on "));
        assertFalse(screen, screen.contains("No trips assigned"));
        // One new assigned trip and one read-only trip.
        assertEquals(R.drawable.trips_1, imageOf(R.id.jobsImage));
        assertEquals(R.drawable.trips_1_ro, imageOf(R.id.jobsRoImage));

        // Clicking jobsImage while on Trips starts another Trips activity; waiting for a different
        // front instance ensures the checks read the reopened one.
        Activity first = host.front();
        ShadowToast.reset();
        host.click(R.id.jobsImage);
        host.waitFor("Trips opened again", () -> host.front() != first && host.front() instanceof Trips);

        // The reopened screen fills its list from the cached summary, as the toast says, without
        // waiting for a poll.
        assertTrue(ShadowToast.showedToast("Loading trip summary from cache"));
        screen = host.screenText();
        assertTrue(screen, screen.contains("[D] 100231 - Sedan") && screen.contains("[D] 100233 - Sedan"));
        assertTrue(screen, screen.contains("Updated on "));
    }

    @Test
    public void newTripsAreAnnouncedByNotificationAndSpeech() {
        // TTS and the 15 poll interval are set before sign-in, so the poller starts with them.
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putBoolean(ApplicationController.PREF_USE_TTS, true)
                .putString(ApplicationController.PREF_UPDATE_TRIPS_FREQUENCY, "15")
                .commit();
        signInMaria();

        // A dispatched trip for driver 1001, given as back-office JSON with no account, so its row
        // has no account line.
        Host.backOffice.addTrip("1001", "{\"ResNo\":\"100240\",\"Status\":\"D\",\"VehicleType\":\"Sedan\","
                + "\"PUDateTime\":\"2026-12-16T20:00-05:00\",\"PassengerFirstName\":\"Omar\",\"PassengerLastName\":\"Haddad\"}");

        // The next poll brings the dispatched trip: still-new 100231 and 100240 make two new trips.
        ListView list = host.view(R.id.summaryListView);
        // Four rows: the three active trips plus 100240.
        host.waitFor("the next poll", () -> list.getCount() == 4, 40000);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitFor("the new trips notification", () -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                // tickerText is a CharSequence, so contentEquals is used rather than equals.
                if ("2 new trips".contentEquals(n.tickerText)) {
                    return true;
                }
            }
            return false;
        });
        // Selecting position 3 scrolls the new row into the laid-out children, so its text can
        // reach screenText.
        list.setSelection(3);
        waitForText("[D] 100240 - Sedan\nOmar Haddad\n12/16/2026 8:00 PM");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(tts).getSpokenTextList().toString(),
                shadowOf(tts).getSpokenTextList().contains("There are 2 new trips, and 1 updated trip"));
        // With two new trips, the list image changes from trips_1 to trips_2.
        assertEquals(R.drawable.trips_2, imageOf(R.id.jobsImage));
    }

    @Test
    public void driverWithoutTripsSeesTheNoTripsLine() {
        // Driver 1002 with vehicle 104 has no trips, so the wait is for the update stamp rather
        // than a row.
        host.signIn("1002", "5555", "104");
        waitForText("Updated on ");

        TextView noTrips = host.view(R.id.summaryHeader2);
        assertEquals(View.VISIBLE, noTrips.getVisibility());
        assertEquals("No trips assigned", noTrips.getText().toString());
        assertEquals(0, ((ListView) host.view(R.id.summaryListView)).getCount());
        // Both images use their zero-trip variants.
        assertEquals(R.drawable.trips_0, imageOf(R.id.jobsImage));
        assertEquals(R.drawable.trips_0_ro, imageOf(R.id.jobsRoImage));
    }

    @Test
    public void undispatchingTheActiveTripsEmptiesTheListWithAWarning() {
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putString(ApplicationController.PREF_UPDATE_TRIPS_FREQUENCY, "15").commit();
        signInMaria();
        ShadowToast.reset();
        // All four trips are undispatched, including the read-only 100229.
        for (String resNo : new String[] { "100229", "100231", "100232", "100233" }) {
            Host.backOffice.undispatchTrip(resNo);
        }

        // The next poll finds no assigned trips after a new active one.
        TextView noTrips = host.view(R.id.summaryHeader2);
        host.waitFor("the next poll", () -> noTrips.getVisibility() == View.VISIBLE, 40000);
        String warning = "Your active trips have been undispatched. Please contact dispatch.";
        assertEquals(0, ((ListView) host.view(R.id.summaryListView)).getCount());
        assertEquals("No trips assigned", noTrips.getText().toString());
        // The same warning is shown both as a toast and as notification 1.
        assertTrue(ShadowToast.showedToast(warning));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitFor("the warning notification", () -> {
            Notification n = shadowOf(nm).getNotification(1);
            return n != null && warning.contentEquals(n.tickerText);
        });
    }

    @Test
    public void tripImagesSwitchBetweenAssignedAndReadOnlyTrips() {
        signInMaria();

        // jobsRoImage switches the list to read-only trips in place and jobsImage switches back;
        // each list leaves out the other's trips.
        host.click(R.id.jobsRoImage);
        waitForText("[C] 100229 - Sedan\nLinda Cho\n12/16/2026 7:00 AM");
        assertFalse(host.screenText().contains("100231"));

        host.click(R.id.jobsImage);
        waitForText("[D] 100231 - Sedan");
        assertFalse(host.screenText().contains("100229"));
    }

    @Test
    public void tappingATripShowsItsDetailsAndTheFooter() {
        signInMaria();
        assertEquals(View.GONE, host.view(R.id.jobDetailFooter1).getVisibility());

        openTrip("[D] 100231 - Sedan", "Child seat");

        String screen = host.screenText();
        for (String shown : new String[] {
                "[D] 100231  Type: P2P  Run Type: Regular  Vehicle Type: Sedan\n12/16/2026 9:30 AM\n",
                "Daniel Reyes\nMarquee\n617-555-0142 or 617-555-0190\n",
                "Pick-Up Address\nNavigate\nAcme Consulting\n200 Clarendon St\nLobby, tower entrance\nBoston, MA 02116\n"
                        + "(Pick-Up Point: Main lobby)\n(Cross-street: St James Ave)\n",
                "Stops\nCambridge Public Library\nNavigate\n449 Broadway\nCambridge, MA 02138\n",
                "Drop-Off Address\nNavigate\nHotel Commonwealth\n500 Commonwealth Ave\nBoston, MA 02215\n",
                "Passenger Notes: Prefers a quiet ride\nAccount Notes: Receipts to travel@acme.example\n"
                        + "Special Instructions: Meet the passenger in the lobby with a name sign\n",
                "Extra Passengers\nPriya Natarajan\n",
                "Extra Services\nChild seat\n$10.00\nCS\n",
                "Status\nFees\nUDFs\nFlight Status\n" }) {
            assertTrue(shown + "\n--- not in ---\n" + screen, screen.contains(shown));
        }
        assertEquals(View.VISIBLE, host.view(R.id.jobDetailFooter1).getVisibility());
    }

    @Test
    public void navigateButtonsStartNavigationToTheirAddress() {
        // Set before sign-in, so the first poll carries a drop-off with '#', which is checked at
        // the end through navigationTargets.
        Host.backOffice.updateTrip("100233", "DOStreetAddress1", "48 Elm St #2");
        signInMaria();
        openTrip("[D] 100231 - Sedan", "Child seat");

        // Three addresses of 100231: pick-up and drop-off targets end with a comma before the
        // state and a postal code, while the stop ends at the state with no comma.
        host.click(R.id.buttonPUNavigate);
        host.click(R.id.buttonStopNavigate);
        host.click(R.id.buttonDONavigate);
        // An airport pick-up navigates to the airport code.
        openTrip("[D] 100232 - Sedan", "Four Seasons Hotel");
        host.click(R.id.buttonPUNavigate);
        // An address with '#' or '&' in it goes whole.
        openTrip("[D] 100233 - Sedan", "Highland Ave & Elm St");
        host.click(R.id.buttonDONavigate);
        host.click(R.id.buttonStopNavigate);

        // One entry per click, in click order, taken from every navigation intent started.
        assertEquals(List.of(
                "android.intent.action.VIEW google.navigation:q=200 Clarendon St Boston, MA 02116",
                "android.intent.action.VIEW google.navigation:q=449 Broadway Cambridge MA",
                "android.intent.action.VIEW google.navigation:q=500 Commonwealth Ave Boston, MA 02215",
                "android.intent.action.VIEW google.navigation:q=BOS",
                "android.intent.action.VIEW google.navigation:q=48 Elm St #2 Somerville, MA 02144",
                "android.intent.action.VIEW google.navigation:q=Highland Ave & Elm St Somerville MA"), navigationTargets());

        // A tablet without a navigation app says so.
        shadowOf(host.app).checkActivities(true);
        for (int button : new int[] { R.id.buttonDONavigate, R.id.buttonStopNavigate }) {
            ShadowToast.reset();
            host.click(button);
            assertTrue(ShadowToast.showedToast("Navigation is currently unavailable"));
        }
    }

    @Test
    public void passengerDisplayShowsTheAccountOrPassengerNameOnTheMarquee() {
        signInMaria();
        openTrip("[D] 100231 - Sedan", "Child seat");

        host.click(R.id.buttonPassengerDisplay);
        // The account name shows as a single line on the marquee.
        host.tap("Account name");
        assertEquals("Acme Consulting\n", marqueeText());

        // Back from the marquee returns to Trips, where the passenger display button is clicked
        // again.
        host.front().onBackPressed();
        host.waitForScreen(Trips.class);
        host.click(R.id.buttonPassengerDisplay);
        host.tap("Passenger name");
        // The passenger name is split into a first-name line and a last-name line.
        assertEquals("Daniel\nReyes\n", marqueeText());
    }

    private String marqueeText() {
        host.waitForScreen(Marquee.class);
        // A short pump lets the marquee lay out its text before it is read.
        host.pump(100);
        return host.screenText();
    }

    @Test
    public void dayThemeGivesTripsWhiteRowsWithDarkTripColours() {
        // The theme is set before sign-in, so Trips opens in Day mode.
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putString(ApplicationController.PREF_THEME_MODE, "Day").commit();
        Trips trips = signInMaria();
        openTrip("[D] 100231 - Sedan", "Child seat");

        // The first child of the content frame is the page layout whose background the theme sets.
        View page = ((ViewGroup) trips.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(colour(R.color.white), ((ColorDrawable) page.getBackground()).getColor());
        View selected = row("[D] 100231 - Sedan");
        View other = row("[D] 100233 - Sedan");
        // The selected row, 100231, is sky blue, while a row that is not selected stays white.
        assertEquals(colour(R.drawable.sky_blue), ((ColorDrawable) selected.getBackground()).getColor());
        assertEquals(colour(R.drawable.white), ((ColorDrawable) other.getBackground()).getColor());
        // A new trip's line is dark green on white, a trip neither new nor updated black.
        assertEquals(colour(R.color.dark_green), ((TextView) selected.findViewById(R.id.text1)).getCurrentTextColor());
        assertEquals(colour(R.color.black), ((TextView) other.findViewById(R.id.text1)).getCurrentTextColor());
    }

    private int colour(int id) {
        // Resolves a colour or drawable resource to its ColorDrawable colour, so R.color and
        // R.drawable ids are compared the same way.
        return ((ColorDrawable) host.app.getResources().getDrawable(id, null)).getColor();
    }

    private View row(String firstLine) {
        ListView list = host.view(R.id.summaryListView);
        // Only laid-out children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (firstLine.contentEquals(((TextView) row.findViewById(R.id.text1)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + firstLine);
    }

    @Test
    public void horizontalSwipeOpensMessagesAndVerticalDoesNot() {
        Trips trips = signInMaria();

        // A 400-pixel vertical drag is not taken as a page swipe, so Trips stays in front.
        swipe(trips, 600, 200, 600, 600);
        host.pump(300);
        assertTrue(host.front() == trips);

        // A 600-pixel leftward drag opens Messages.
        swipe(trips, 900, 400, 300, 400);
        host.waitForScreen(Messages.class);
    }

    /** A finger moving from (x1, y1) to (x2, y2) in a fifth of a second. */
    private static void swipe(Activity activity, float x1, float y1, float x2, float y2) {
        // The finger goes down at the start, moves three times in quarter steps and lifts at the
        // end, 50 ms apart: at i = 2 it is halfway, at ((x1 + x2) / 2, (y1 + y2) / 2).
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            float f = i / 4f;
            int action = i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
    }

    @Test
    public void tappingATripAfterTheSessionWasEndedReturnsToLogin() {
        signInMaria();
        // The token is revoked after the list has loaded, so the failure comes from tapping the
        // row and not from sign-in.
        Host.backOffice.revokeToken("1001");

        host.tap("[D] 100232 - Sedan");

        host.waitForScreen(Login.class);
        assertFalse(ApplicationController.getInstance().isLoggedOn());
    }
}
