/*
 * Reaches the ActionBarView inside the inflated login layout and checks which drawable its trip,
 * signal and mail-style images show. The images are read back as resource ids through Robolectric
 * shadows. The ApplicationController singleton carries the logged-on flag and the modem signal
 * handler between the test and the bar, so each test logs on first and clears session data
 * afterwards. The signal test advances the main looper to reach the point where a stale report is
 * dropped.
 */
package com.melrelio.pocketnet.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.ModemSignalHandler;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionBarViewTest {

    /**
     * This is one shared instance for all tests, so any state a test leaves behind is reset in
     * logOff.
     */
    private final ApplicationController app = ApplicationController.getInstance();
    private ActionBarView bar;
    private ImageView signal;

    @Before
    public void inflate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout is inflated with no parent, and only the bar inside it is kept.
        bar = LayoutInflater.from(activity).inflate(R.layout.login, null).findViewById(R.id.action_bar_view);
        signal = bar.findViewById(R.id.modemSignalImage);
        // The signal image only follows reports while logged on, as the last assertion in the
        // signal test shows, so every test starts logged on.
        app.setLoggedOn(true);
    }

    @After
    public void logOff() {
        app.clearSessionData();
    }

    @Test
    public void viewsMadeInCodeFindTheirParts() {
        // The bar is made while logged off so that its title gains the " - Not Logged In" suffix.
        app.setLoggedOn(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionBarView made = new ActionBarView(activity);
        made.setTitleText("Trips");
        assertEquals("Trips - Not Logged In", ((TextView) made.findViewById(R.id.title_bar_text)).getText().toString());
        // Clearing stops on a TripStopsView built in code must find its child views without
        // throwing.
        new TripStopsView(activity).clearJobStops();
    }

    /** The hub reports a signal rating; returns the image the bar then shows. */
    private int report(String signalRating) {
        ModemSignalHandler msh = new ModemSignalHandler();
        msh.setSignalRating(signalRating);
        app.setModemSignalHandler(msh);
        // The bar takes no argument here; it reads the handler back from ApplicationController.
        bar.setModemSignalIcon();
        return shown();
    }

    private int shown() {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so checks
        // compare ids rather than pixels.
        return shadowOf(signal.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tripCountImagesGoUpToTenThenShowTenPlus() {
        // Each row holds a trip count, the expected active image and the expected read-only image.
        // Ten is the last numbered image, and 11 and 250 share the 10-plus pair.
        int[][] cases = {
                { 0, R.drawable.trips_0, R.drawable.trips_0_ro },
                { 7, R.drawable.trips_7, R.drawable.trips_7_ro },
                { 10, R.drawable.trips_10, R.drawable.trips_10_ro },
                { 11, R.drawable.trips_10_plus, R.drawable.trips_10_plus_ro },
                { 250, R.drawable.trips_10_plus, R.drawable.trips_10_plus_ro } };
        for (int[] c : cases) {
            bar.setActiveTripIcon(c[0]);
            bar.setInactiveTripIcon(c[0]);
            assertEquals("active " + c[0], c[1], image(R.id.jobsImage));
            assertEquals("read-only " + c[0], c[2], image(R.id.jobsRoImage));
        }
    }

    private int image(int id) {
        return shadowOf(((ImageView) bar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSignalImageFollowsTheQualityWhileLoggedOn() {
        assertEquals(R.drawable.marginal, report("0"));
        assertEquals(R.drawable.workable, report("1"));
        assertEquals(R.drawable.good, report("2"));
        assertEquals(R.drawable.excellent, report("3"));
        // -1 maps to the error image, while 5 is outside 0..3 and falls to the unknown image.
        assertEquals(R.drawable.signal_error, report("-1"));
        assertEquals(R.drawable.signal_unknown, report("5"));
        // With no handler at all, the bar also shows the unknown image.
        app.setModemSignalHandler(null);
        bar.setModemSignalIcon();
        assertEquals(R.drawable.signal_unknown, shown());

        report("2");
        // Once logged off, a new report of 3 leaves the image from the last report of 2.
        app.setLoggedOn(false);
        assertEquals("logged off the image stays", R.drawable.good, report("3"));
    }

    @Test
    public void withoutAReportForThirtySecondsTheSignalIsForgotten() {
        report("3");
        // By the check below, 50 s have passed since the first report but only 25 s since the
        // second, so the image holds. After 6 s more, 31 s have passed since the last report,
        // which is over 30 s, so the handler is cleared and the image goes back to unknown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        report("3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("a new report restarts the wait", R.drawable.excellent, shown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(R.drawable.signal_unknown, shown());
        assertNull(app.getModemSignalHandler());

        // With the handler gone, tapping the image opens a dialog instead of showing a signal
        // reading.
        signal.performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("Currently, there is no modem quality information to display."));
    }
}
