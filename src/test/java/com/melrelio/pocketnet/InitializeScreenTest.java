/*
 * Drives the Initialize screen against the back office server. A known key and value must send an
 * initialization request kept inside the app's package, save the configuration to the file system
 * and move on to Login. A later start must then load that file instead of asking the server again.
 * A wrong pair and an unreachable server must each show a coded failure alert and leave the app on
 * Initialize with nothing saved. savedConfiguration reads the saved file through
 * ApplicationController, and configCalls counts the /tabletconfig requests the server recorded.
 */
package com.melrelio.pocketnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.DriverTabletConfiguration;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.ui.activities.Initialize;
import com.melrelio.pocketnet.ui.activities.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Configuring the tablet for a fleet on the Initialize screen. */
@RunWith(RobolectricTestRunner.class)
public class InitializeScreenTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    private DriverTabletConfiguration savedConfiguration() {
        // The failure test expects null here, since neither failed attempt may save a
        // configuration.
        return (DriverTabletConfiguration) ApplicationController.getInstance().getFromFileSystem("DriverTabletConfiguration");
    }

    private long configCalls() {
        // Only paths equal to /tabletconfig are counted, so the count shows how many times the app
        // fetched its configuration over the network.
        return Host.backOffice.getRequests().stream().filter(r -> r.path().equals("/tabletconfig")).count();
    }

    @Test
    public void aKnownKeyAndValueSaveTheConfigurationAndTheNextStartGoesStraightToLogin() {
        host.launch();
        host.type(R.id.key_edit, "metro-cab");
        host.type(R.id.value_edit, "tablet-7731");
        host.click(R.id.ok_button);
        host.waitForScreen(Login.class);
        // findFirst().get() throws when no such broadcast was sent, which fails the test at this
        // step.
        Intent request = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> IntentAction.INITIALIZATION_REQUEST.getActionClass().equals(i.getAction())).findFirst().get();
        // A package set on the intent limits delivery to receivers in that package, so the key and
        // value are not broadcast to other apps.
        assertEquals("the key and value stay in the app", host.app.getPackageName(), request.getPackage());

        DriverTabletConfiguration saved = savedConfiguration();
        assertEquals("https://config-api.example/backoffice", saved.getBaseUrl());
        assertEquals("mc-5f2b9e1d7a4c", saved.getFleetKey());
        assertEquals("Metro Cab", saved.getFleet());
        assertEquals(1, configCalls());

        // The next start: a new process has no configuration in memory, only the saved file.
        ApplicationController.getInstance().setTabletConfiguration(null);
        // With the in-memory configuration cleared, the new Initialize can only find the saved
        // file; its status line and a config call count still at 1 show that no second request
        // went out.
        Initialize again = (Initialize) host.launch();
        assertEquals("Config file found", ((TextView) again.findViewById(R.id.textViewStatus)).getText().toString());
        host.waitFor("Login over the second Initialize", () -> host.front() instanceof Login);
        assertEquals("https://config-api.example/backoffice", ApplicationController.getInstance().getTabletConfiguration().getBaseUrl());
        assertEquals(1, configCalls());
    }

    @Test
    public void aWrongPairOrNoServerShowsTheFailureAndStays() {
        host.launch();
        host.type(R.id.key_edit, "metro-cab");
        host.type(R.id.value_edit, "tablet-0000");
        host.click(R.id.ok_button);
        // The screen goes off before the answer: it still ends the wait.
        host.screenOff();
        // waitFor keeps running the app while the screen is off, so the answer can still arrive
        // and raise the alert.
        host.waitFor("the failure alert", () -> host.screenText().contains("Initialization Failed (Code 401)"));
        host.screenOn();
        // Once the screen is back on, the progress text must be gone, so the wait was ended even
        // though the answer came while the screen was off.
        assertFalse(host.screenText().contains("Please wait"));
        assertTrue(host.screenText().contains("Authorization Failed"));
        host.tap("OK");
        // Running the app another 300 ms lets any late screen change happen before the test checks
        // that Initialize is still in front.
        host.pump(300);
        assertTrue(host.front() instanceof Initialize);
        assertNull(savedConfiguration());

        // The configuration server cannot be reached: the request fails as a whole.
        Host.backOffice.stop();
        host.type(R.id.value_edit, "tablet-7731");
        host.click(R.id.ok_button);
        // This failure has no server answer at all, so the alert's code differs from the 401 of
        // the refused pair.
        host.waitFor("the failure alert", () -> host.screenText().contains("Initialization Failed (Code -2)"));
        assertTrue(host.screenText().contains("General Exception"));
        assertTrue(host.front() instanceof Initialize);
        assertNull(savedConfiguration());
    }
}
