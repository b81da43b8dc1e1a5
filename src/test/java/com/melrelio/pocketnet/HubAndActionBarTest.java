/*
 * Checks that the hub's modem signal sets the signal image, fills the signal dialog and reaches
 * the inventory host. It also checks that the service notification follows the hub link going up
 * and down and opens the controller screen when tapped. The last test checks that the title-bar
 * icon's About text changes once a fleet configuration is saved. Each test gets a fresh Host in
 * start and has it stopped in stop, and a test that starts its own hub server leaves it in ownHub
 * so stop can shut it down too.
 */
package com.melrelio.pocketnet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ImageView;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.services.DeviceService;
import com.melrelio.pocketnet.ui.activities.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HubServer;

/** The hub's modem signal and link state as the driver sees them, and the About dialog. */
@RunWith(RobolectricTestRunner.class)
public class HubAndActionBarTest {

    private Host host;
    private HubServer ownHub;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
        // Host.hub is reached through the class, so it outlives each test; its CSQ is put back
        // here so the next test does not inherit the value a test set.
        Host.hub.setCsq(20);
        if (ownHub != null) {
            ownHub.stop();
        }
    }

    private Notification serviceNotification() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 1 through Robolectric's NotificationManager
        // shadow; when nothing is posted under that id the result is null, which notificationShows
        // treats as no match.
        return shadowOf(nm).getNotification(1);
    }

    private boolean notificationShows(String text, int icon) {
        Notification n = serviceNotification();
        // Both the ticker text and the small icon must match, so a connected and a disconnected
        // notification, which differ in both, cannot pass for each other.
        return n != null && text.contentEquals(n.tickerText) && n.icon == icon;
    }

    @Test
    public void modemSignalReportsSetTheSignalImageAndReachTheInventoryHost() {
        Host.hub.setCsq(10);   // -93 dBm: a workable signal
        host.signIn("1001", "4321", "101");
        ImageView signal = host.view(R.id.modemSignalImage);
        // The image changes only once a signal report has arrived after sign-in, so the test polls
        // for the drawable's source resource instead of asserting at once.
        host.waitFor("the workable signal image",
                () -> shadowOf(signal.getDrawable()).getCreatedFromResId() == R.drawable.workable);

        host.click(R.id.modemSignalImage);
        String shown = host.screenText();
        assertTrue(shown, shown.contains("Last Known Modem Quality"));
        assertTrue(shown, shown.contains("Signal: WORKABLE (signal rating = 1)"));
        assertTrue(shown, shown.contains("Raw CSQ: 10"));
        // The report is matched by its type and a fragment of its JSON body, and this wait is
        // given up to 30000 ms.
        host.waitFor("the modem signal report at the inventory host", () -> Host.backOffice.getInventoryReports().stream()
                .anyMatch(r -> r.type().equals("ModemSignalReport") && r.json().contains("\"quality\":\"WORKABLE\"")), 30000);
    }

    @Test
    public void connectingAndLosingTheHubChangeTheNotificationWhichOpensTheController() throws Exception {
        // The port is read back with getPort after start and written to the hub port preference
        // with a synchronous commit before sign-in, so the service links to this server, which the
        // test can stop without touching the shared hub.
        ownHub = new HubServer(0);
        ownHub.start();
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putString(ApplicationController.PREF_HUB_PORT, String.valueOf(ownHub.getPort())).commit();
        host.signIn("1002", "5555", "104");
        host.waitFor("the connected notification", () -> notificationShows("I/O Hub Connected", R.drawable.service_logo));

        // Dropping this server ends the link, which must switch both the ticker text and the icon.
        ownHub.stop();
        host.waitFor("the disconnected notification",
                () -> notificationShows("I/O Hub Disconnected", R.drawable.service_logo_disconnected));

        // send fires the notification's PendingIntent as a tap would, and the controller screen
        // must come to the front with the service-started line.
        serviceNotification().contentIntent.send();
        host.waitForScreen(DeviceService.Controller.class);
        assertTrue(host.screenText().contains("PocketNet service started"));
    }

    @Test
    public void aboutShowsVersionFleetBaseUrlAndTheKeysLastFour() {
        // With no configuration yet, the About text carries only the version and the no-config
        // line.
        host.launch();
        host.click(R.id.title_bar_icon);
        String about = host.screenText();
        assertTrue(about, about.contains("Version: 1.0\nConfig file information not available"));
        host.tap("Ok");

        // After configuring, About adds fleet, base URL and the key's last four characters; with
        // the saved fleet key mc-5f2b9e1d7a4c those four are 7a4c.
        host.type(R.id.key_edit, "metro-cab");
        host.type(R.id.value_edit, "tablet-7731");
        host.click(R.id.ok_button);
        host.waitForScreen(Login.class);
        host.click(R.id.title_bar_icon);
        about = host.screenText();
        assertTrue(about, about.contains("About Acme DriverTablet..."));
        assertTrue(about, about.contains(
                "Version: 1.0\nFleet: Metro Cab\nBase URL: https://config-api.example/backoffice\nKey (Last 4): 7a4c"));
    }
}
