/*
 * Drives the Preferences screen: which entries are enabled or shown while logged off and on, and
 * the vehicle and speech settings that carry over to Login and Trips. It also covers poll
 * frequencies and auto-update switches that retime or stop the service's pollers, hub connectivity
 * and port, and logout. The rest covers clearing the configuration, the hub print test and the hub
 * VPN toggle. Preferences are tapped through the screen's list adapter, and polls are counted by
 * listening for the service's trip-summary and messages broadcasts. stop puts the shared hub's
 * print fail reason and VPN address back and stops any second hub a test started.
 */
package com.melrelio.pocketnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.services.DeviceService;
import com.melrelio.pocketnet.ui.activities.Initialize;
import com.melrelio.pocketnet.ui.activities.Login;
import com.melrelio.pocketnet.ui.activities.Preferences;
import com.melrelio.pocketnet.ui.activities.Trips;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.HubServer;

/** The settings, sign-out, clear-config, print-test and hub VPN jobs of the Preferences screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesScreenTest {

    private Host host;
    private HubServer otherHub;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
        // Host.hub is shared across tests, so the print fail reason and VPN address the tests
        // change are restored here.
        Host.hub.setPrintFailReason(0);
        Host.hub.setVpnAddress("10.8.0.6");
        if (otherHub != null) {
            otherHub.stop();
        }
    }

    /**
     * Enters a known key and value so Login is reached with a saved configuration but no signed-in
     * driver.
     */
    private void configure() {
        host.launch();
        host.type(R.id.key_edit, "metro-cab");
        host.type(R.id.value_edit, "tablet-7731");
        host.click(R.id.ok_button);
        host.waitForScreen(Login.class);
    }

    private Preferences openPreferences() {
        host.click(R.id.buttonPrefs);
        return host.waitForScreen(Preferences.class);
    }

    /** Taps the preference's row in the screen's list, as a finger would. */
    private void clickPreference(String key) {
        tapPreference(key);
        // Running the app 100 ms lets the tap open its dialog or apply its change before the next
        // step.
        host.pump(100);
    }

    private void tapPreference(String key) {
        Preferences screen = host.front(Preferences.class);
        // The root adapter lists the rows in screen order; the row is found by identity with
        // findPreference(key), and performItemClick at its position follows the same path as a
        // finger tap.
        ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == screen.findPreference(key)) {
                screen.getListView().performItemClick(null, i, rows.getItemId(i));
                return;
            }
        }
        // Reached when no row matches, for instance a key that is not shown in the current state.
        throw new AssertionError("no preference " + key + " on the screen");
    }

    /** Counts the trip and message polls by the results the service broadcasts for each. */
    private AtomicInteger countPolls() {
        // Counts every broadcast with either action through a receiver registered on the
        // application, one per poll result, so a test can compare counts before and after a pause.
        AtomicInteger polls = new AtomicInteger();
        IntentFilter filter = new IntentFilter(IntentAction.VIEW_TRIPS_SUMMARY.getActionClass());
        filter.addAction(IntentAction.MESSAGES_RESPONSE.getActionClass());
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                polls.incrementAndGet();
            }
        }, filter);
        return polls;
    }

    @Test
    public void whileLoggedOffSettingsFillTheVehicleAndTurnOnSpeech() {
        configure();
        Preferences prefs = openPreferences();
        // While logged off, theme and clear-config are enabled and logout is absent; after sign-in
        // the end of this test expects the opposite.
        assertTrue(prefs.findPreference("PREF_THEME_MODE").isEnabled());
        assertTrue(prefs.findPreference("PREF_CLEAR_CONFIG").isEnabled());
        assertNull("Logout is shown only while logged on", prefs.findPreference("PREF_LOGOUT"));

        clickPreference("PREF_VEHICLE_ID");
        // android.R.id.edit is the text field of the preference's edit dialog; the 101 typed here
        // must show in Login's vehicle field.
        host.type(android.R.id.edit, "101");
        host.tap("OK");
        // Speech is turned on before sign-in, so on Trips the app must speak the new-trip summary,
        // which the Robolectric shadow records.
        clickPreference("PREF_USE_TTS");
        host.front().onBackPressed();
        host.waitForScreen(Login.class);
        assertEquals("101", host.<EditText>view(R.id.vehicle_edit).getText().toString());

        host.type(R.id.username_edit, "1001");
        host.type(R.id.password_edit, "4321");
        host.click(R.id.ok_button);
        host.waitForScreen(Trips.class);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        host.waitFor("the new trips announced", () -> tts.getSpokenTextList().contains("There is 1 new trip, and 1 updated trip"));

        prefs = openPreferences();
        assertFalse("no theme while logged on", prefs.findPreference("PREF_THEME_MODE").isEnabled());
        assertFalse(prefs.findPreference("PREF_CLEAR_CONFIG").isEnabled());
        assertNotNull(prefs.findPreference("PREF_LOGOUT"));
    }

    @Test
    public void autoUpdateAndFrequencyStopStartAndRetimeThePollers() {
        host.signIn("1001", "4321", "101");
        openPreferences();
        DeviceService service = host.serviceController.get();
        // The trip interval starts at 30 seconds; choosing "15 seconds" in each list must retime
        // both pollers on the running service.
        assertEquals(30, service.getCurrentTripSummaryUpdateIntervalSec());
        clickPreference("PREF_UPDATE_TRIPS_FREQUENCY");
        host.tap("15 seconds");
        clickPreference("PREF_UPDATE_MESSAGES_FREQUENCY");
        host.tap("15 seconds");
        assertEquals(15, service.getCurrentTripSummaryUpdateIntervalSec());
        assertEquals(15, service.getCurrentMessagesUpdateIntervalSec());

        AtomicInteger polls = countPolls();
        // Clicking each switch turns auto update off; 1000 ms lets any poll already under way
        // finish, and then 18 s, longer than the 15 s interval, must pass with no new broadcast.
        clickPreference("PREF_AUTO_UPDATE_TRIPS");
        clickPreference("PREF_AUTO_UPDATE_MESSAGES");
        host.pump(1000);
        int stopped = polls.get();
        host.pump(18000);
        assertEquals("no polls while auto update is off", stopped, polls.get());

        // Clicking again turns both on, and at least two more broadcasts must follow.
        clickPreference("PREF_AUTO_UPDATE_TRIPS");
        clickPreference("PREF_AUTO_UPDATE_MESSAGES");
        host.waitFor("both pollers to poll again", () -> polls.get() >= stopped + 2);
    }

    @Test
    public void hubConnectivityAndPortSayWhetherAndWhereTheHubIs() throws Exception {
        host.signIn("1001", "4321", "101");
        host.waitFor("the hub link", () -> Host.hub.isClientConnected());
        openPreferences();
        // The first click stops the link; the port is then pointed at the second server and the
        // switch clicked again, so the new link must go there and not to the shared hub.
        clickPreference("PREF_ENABLE_HUB_CONNECTIVITY");
        host.waitFor("the hub link to stop", () -> !Host.hub.isClientConnected());

        otherHub = new HubServer(0);
        otherHub.start();
        clickPreference("PREF_HUB_PORT");
        host.type(android.R.id.edit, String.valueOf(otherHub.getPort()));
        host.tap("OK");
        clickPreference("PREF_ENABLE_HUB_CONNECTIVITY");
        host.waitFor("a link to the hub at the new port", () -> otherHub.isClientConnected());
        assertFalse(Host.hub.isClientConnected());
    }

    @Test
    public void logoutSignsOutAtTheBackOfficeAndReturnsToLogin() {
        host.signIn("1001", "4321", "101");
        host.waitFor("the hub link", () -> Host.hub.isClientConnected());
        openPreferences();
        clickPreference("PREF_UPDATE_TRIPS_FREQUENCY");
        host.tap("15 seconds");
        clickPreference("PREF_UPDATE_MESSAGES_FREQUENCY");
        host.tap("15 seconds");
        // Both intervals are set to 15 s and the counter is registered before logout, so the 18 s
        // check below spans more than one interval.
        AtomicInteger polls = countPolls();

        // The screen goes off before the answer: it still signs the driver out.
        tapPreference("PREF_LOGOUT");
        // The screen goes off right after the tap, before the server has answered.
        host.screenOff();
        host.waitForScreen(Login.class);
        // The server has dropped the token, which shows the app sent the sign-out call and not
        // only cleared its own state.
        assertNull("the token is dropped", Host.backOffice.getToken("1001"));
        assertFalse(ApplicationController.getInstance().isLoggedOn());
        assertNull(ApplicationController.getInstance().getDriverSignIn());
        host.waitFor("the hub link to stop", () -> !Host.hub.isClientConnected());
        // As in the auto-update test, 1000 ms lets any poll under way finish before the 18 s with
        // no broadcasts.
        host.pump(1000);
        int stopped = polls.get();
        host.pump(18000);
        assertEquals("no polls after logout", stopped, polls.get());
    }

    @Test
    public void clearConfigAfterConfirmationReturnsToInitialize() {
        configure();
        openPreferences();
        // Clear-config asks for confirmation; Yes must drop the in-memory configuration, delete
        // the saved file and bring back Initialize with its missing-config line.
        clickPreference("PREF_CLEAR_CONFIG");
        host.tap("Yes");

        host.waitForScreen(Initialize.class);
        assertNull(ApplicationController.getInstance().getTabletConfiguration());
        assertFalse(new File(host.app.getFilesDir(), "DriverTabletConfiguration").exists());
        host.waitFor("the missing config line", () -> host.screenText().contains("The config file could not be found"));
    }

    @Test
    public void printTestPrintsAtTheHubAndSaysHowItWent() {
        host.signIn("1001", "4321", "101");
        host.waitFor("the hub link", () -> Host.hub.isClientConnected());
        openPreferences();
        clickPreference("PREF_PRINT_TEST");
        host.waitFor("the print result", () -> host.screenText().contains("Print Test Succeeded"));
        // The hub records the lines it printed, so the test line proves the job reached the hub.
        assertTrue(Host.hub.getPrintedLines().contains("POCKETNET PRINT TEST"));
        host.tap("OK");

        // With a non-zero fail reason set on the hub, the second run must report failure.
        Host.hub.setPrintFailReason(2);
        clickPreference("PREF_PRINT_TEST");
        host.waitFor("the print failure", () -> host.screenText().contains("Print Test Failed"));
    }

    @Test
    public void hubVpnShowsTheAddressTheHubGivesUntilDisabled() {
        Host.hub.setVpnAddress("10.8.0.42");
        host.signIn("1001", "4321", "101");
        host.waitFor("the hub link", () -> Host.hub.isClientConnected());
        Preferences prefs = openPreferences();
        clickPreference("PREF_TOGGLE_VPN");
        // The title, with two spaces before the bracketed address, changes only after the hub
        // answers with its address.
        host.waitFor("the VPN address", () -> "Disable Hub VPN  [10.8.0.42]".contentEquals(prefs.findPreference("PREF_TOGGLE_VPN").getTitle()));
        assertTrue(Host.hub.isVpnUp());

        clickPreference("PREF_TOGGLE_VPN");
        // The title returns to Enable as soon as the switch is clicked, before the hub has stopped
        // the VPN, which the next wait checks.
        assertEquals("Enable Hub VPN", prefs.findPreference("PREF_TOGGLE_VPN").getTitle().toString());
        host.waitFor("the hub to stop the VPN", () -> !Host.hub.isVpnUp());

        // A hub without an address gives no answer; the driver leaves before the wait runs out.
        Host.hub.setVpnAddress(null);
        // With no address the hub gives no answer; after the driver goes back to Trips, idling the
        // main looper 31 s lets any delayed timeout run, and its alert must not show on the screen
        // now in front.
        clickPreference("PREF_TOGGLE_VPN");
        host.front().onBackPressed();
        host.waitForScreen(Trips.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        host.pump(100);
        assertFalse(host.screenText().contains("Enable VPN Timed-Out"));
    }
}
