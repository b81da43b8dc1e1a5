/*
 * Signs drivers in on the Login screen against the back office server. A good sign-in must store
 * the driver's token and name, show the Trips title and start the trip and message pollers. Once
 * the hub link is up, the app must send the hub's MAC address as HubID on later calls and report
 * the pairing to the inventory host. Refused sign-ins must show the server's code and reason in an
 * alert and leave the app on Login and logged off. called matches by substring against every
 * request path the server recorded.
 */
package com.melrelio.pocketnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.DriverSignIn;
import com.melrelio.pocketnet.ui.activities.Login;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackOfficeServer;

/** Signing the driver in on the Login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    private static boolean called(String pathPart) {
        // A substring match, so a prefix like "/ViewTrips/Driver/" matches whatever driver id
        // follows it in the path.
        return Host.backOffice.getRequests().stream().anyMatch(r -> r.path().contains(pathPart));
    }

    @Test
    public void theDriverSignsInAndTheSessionStarts() {
        host.signIn("1001", "4321", "101");

        ApplicationController controller = ApplicationController.getInstance();
        DriverSignIn.DriverSignInData signIn = controller.getDriverSignIn().getDriverSignInData();
        assertTrue(controller.isLoggedOn());
        // The token the app keeps must be the very one the server issued for driver 1001.
        assertEquals(Host.backOffice.getToken("1001"), signIn.getDriverToken());
        assertEquals("Maria Santos", signIn.getLoginName());
        assertTrue(host.screenText(), host.screenText().contains("Trips - Maria Santos"));
        host.waitFor("the trip and message pollers", () -> called("/ViewTrips/Driver/") && called("/Messages/Driver/"));

        // The hub link comes up: the hub's MAC address is paired with the tablet at the
        // inventory host and goes out as HubID on the back office calls that follow.
        String mac = Host.hub.getMacAddress();
        // The MAC address only reaches the controller after the hub link is up, so this wait has
        // to come before the trip details call whose HubID is checked below.
        host.waitFor("the hub's MAC address", () -> mac.equals(controller.getHubMacAddress()));
        // Tapping the trip row causes a trip details call, made after the MAC address is known.
        host.tap("[D] 100231 - Sedan");
        host.waitFor("the trip details call", () -> called("/GetTripDetails/"));
        // The sign-in went out before any hub link existed, so its HubID is "0", while the trip
        // details call came later and must carry the MAC; requests with other paths are not
        // checked.
        for (BackOfficeServer.Request r : Host.backOffice.getRequests()) {
            if (r.path().endsWith("/DriverSignIn")) {
                assertEquals("0", r.hubId());
            } else if (r.path().contains("/GetTripDetails/")) {
                assertEquals(mac, r.hubId());
            }
        }
        // The pairing report must name both the hub's MAC address and the signed-in driver, each
        // matched as a JSON fragment.
        host.waitFor("the pairing report", () -> Host.backOffice.getInventoryReports().stream()
                .anyMatch(i -> i.type().equals("TabletHubPairing") && i.json().contains("\"hubMacAddress\":\"" + mac + "\"")
                        && i.json().contains("\"driver\":\"Maria Santos\"")));
    }

    @Test
    public void aRefusedSignInShowsTheCodeAndStaysOnLogin() {
        // The tablet has to be configured first, since only then does Login come up.
        host.launch();
        host.type(R.id.key_edit, "metro-cab");
        host.type(R.id.value_edit, "tablet-7731");
        host.click(R.id.ok_button);
        host.waitForScreen(Login.class);

        host.type(R.id.username_edit, "1001");
        host.type(R.id.password_edit, "1234");
        host.type(R.id.vehicle_edit, "101");
        host.click(R.id.ok_button);
        // The screen goes off before the answer: it still ends the wait.
        host.screenOff();
        host.waitFor("the failure alert", () -> host.screenText().contains("Login failed (Code 401)"));
        host.screenOn();
        // The progress dialog must be closed although the answer came while the screen was off.
        assertFalse(host.screenText().contains("Please wait"));
        assertTrue(host.screenText().contains("Invalid password"));
        host.tap("OK");

        // The right password in a vehicle the fleet does not have.
        host.type(R.id.username_edit, "1001");
        // The password is now right, so the 406 and its message come from the vehicle number 999
        // alone.
        host.type(R.id.password_edit, "4321");
        host.type(R.id.vehicle_edit, "999");
        host.click(R.id.ok_button);
        host.waitFor("the failure alert", () -> host.screenText().contains("Login failed (Code 406)"));
        assertTrue(host.screenText().contains("Invalid Hub/Vehicle Num, call dispatch"));

        // Running the app 300 ms more lets a late screen change show before the test checks that
        // Login stays in front.
        host.pump(300);
        assertTrue(host.front() instanceof Login);
        assertFalse(ApplicationController.getInstance().isLoggedOn());
        List<BackOfficeServer.Request> calls = Host.backOffice.getRequests();
        // The last recorded request must be the second sign-in, so nothing else was sent after the
        // refusals.
        assertEquals("/backoffice/DriverSignIn", calls.get(calls.size() - 1).path());
    }
}
