/*
 * Runs the app end to end through Host, which drives screens by clicking view ids and tapping
 * visible text, against Host.backOffice. The tests edit trip fields on that back office, revoke
 * driver tokens, and read back the status updates and trip values it holds. Each test signs in,
 * opens a trip by tapping its row in the list, and works the status, ride cost or flight status
 * dialogs. Requests answer asynchronously, so results are awaited with host.waitFor or
 * waitForScreen. dialogText keeps only the screen text from the dialog marker onward, so checks
 * match the open dialog and not the screen behind it.
 */
package com.melrelio.pocketnet.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melrelio.pocketnet.Host;
import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.ui.activities.Login;
import com.melrelio.pocketnet.ui.activities.TripCompletion;
import com.melrelio.pocketnet.ui.activities.Trips;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths under the footer's status, ride cost and flight status dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailFooterTest {

    private Host host;

    @Before
    public void start() {
        // A new Host is made for every test and stopped in stop().
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void rideCostDialogOffersWhatTheTripAllowsAndSkipsUnchangedCosts() {
        // Both overrides are turned off before sign-in, so trip 100233 loads with neither tolls
        // nor parking editable.
        Host.backOffice.updateTrip("100233", "TollsOverride", "N");
        Host.backOffice.updateTrip("100233", "ParkingOverride", "N");
        signIn();
        open("100231");
        chooseStatus("OVER - Ride complete");
        // Trip 100231 allows tolls but not parking, so only the tolls editor is shown.
        assertEquals(View.VISIBLE, host.view(R.id.linearLayoutTollsBilledEdit).getVisibility());
        assertEquals(View.GONE, host.view(R.id.linearLayoutParkingBilledEdit).getVisibility());
        // Cancel must send nothing; the single update counted later, for 100233, proves it.
        host.click(R.id.btnCancel);

        open("100233");
        chooseStatus("OVER - Ride complete");
        assertTrue(dialogText(), dialogText().contains("There are no editable ride costs for this trip"));
        assertEquals(View.GONE, host.view(R.id.linearLayoutTollsBilledEdit).getVisibility());
        assertEquals(View.GONE, host.view(R.id.linearLayoutParkingBilledEdit).getVisibility());
        host.click(R.id.btnOk);

        // Nothing changed: no ride cost request, no signature needed, the status goes out at once.
        host.waitForScreen(TripCompletion.class);
        // Exactly one update, and it is for 100233. So both the cancelled 100231 and any ride cost
        // step produced no status update.
        assertEquals(1, Host.backOffice.getStatusUpdates().size());
        assertEquals("100233", Host.backOffice.getStatusUpdates().get(0).resNo());
        assertFalse(ApplicationController.getInstance().isSigCaptureRequired());
    }

    @Test
    public void refusedRideCostShowsTheReasonAndSendsNoStatus() {
        signIn();
        open("100231");
        // Dispatch withdraws the tolls override after the driver opened the trip.
        Host.backOffice.updateTrip("100231", "TollsOverride", "N");
        chooseStatus("OVER - Ride complete");
        host.type(R.id.editTextTollsBilled, "3.50");
        host.click(R.id.btnOk);

        host.waitFor("the refusal", () -> dialogText().contains("Could not update Ride Costs"));
        assertTrue(dialogText(), dialogText().contains("Tolls not permitted"));
        // The test runs the app for a further 1000 ms so that any status request sent after the
        // refusal would have arrived before the check.
        host.pump(1000);
        assertTrue(Host.backOffice.getStatusUpdates().isEmpty());
        // The back office keeps its old tolls value, not the 3.50 that was typed.
        assertEquals("0.00", Host.backOffice.getTripValue("100231", "TollsBilled"));
        // After the refusal, the app is back on the trip list.
        assertTrue(host.front() instanceof Trips);
    }

    @Test
    public void flightCheckFollowsTheTripsAirports() {
        // 100231 gets airports at both ends, 100233 an airport pick-up with an unknown flight.
        String[][] both = { { "PUPlaceType", "A" }, { "PUAirline", "AA" }, { "PUFlight", "1423" }, { "PUAirportCode", "BOS" },
                { "DOPlaceType", "A" }, { "DOAirline", "B6" }, { "DOFlight", "417" }, { "DOAirportCode", "BOS" } };
        // Each pair is a field name and value written into trip 100231 on the back office.
        for (String[] kv : both) {
            Host.backOffice.updateTrip("100231", kv[0], kv[1]);
        }
        // Flight 9999 is one the back office must refuse, which gives the error path for 100233.
        for (String[] kv : new String[][] { { "PUPlaceType", "A" }, { "PUAirline", "AA" }, { "PUFlight", "9999" }, { "PUAirportCode", "BOS" } }) {
            Host.backOffice.updateTrip("100233", kv[0], kv[1]);
        }
        signIn();

        // Only the pick-up is an airport: the arriving flight, without a question.
        open("100232");
        // With only one airport end, the dialog opens straight to the status, with no choice shown
        // first.
        host.click(R.id.imageViewFlightStatus);
        host.waitFor("the flight status", () -> dialogText().contains("Arriving Flight Status: AA 1423 - BOS"));
        host.click(R.id.okButton);

        // Both ends: the second choice is the departing flight.
        open("100231");
        host.click(R.id.imageViewFlightStatus);
        // With airports at both ends, a choice appears first, and tapping its second entry asks
        // for the drop-off flight.
        host.tap("Departing flight (drop-off)");
        host.waitFor("the flight status", () -> dialogText().contains("Departing Flight Status: B6 417 - BOS"));
        // The details are joined with newlines, so each label must be followed directly by its
        // value, in this order.
        assertTrue(dialogText(), dialogText().contains(String.join("\n", "Airline / Flight:", "JetBlue / 417",
                "Departing Airport:", "BOS", "Status:", "Delayed 25 min", "Departure Time:", "12/16/2026 5:30 PM",
                "Terminal:", "C", "Gate:", "C27", "Baggage Claim:", "N/A", "Destination Airport:", "MCO")));
        host.click(R.id.okButton);

        open("100233");
        host.click(R.id.imageViewFlightStatus);
        host.waitFor("the refusal", () -> dialogText().contains("Could not get flight status"));
        assertTrue(dialogText(), dialogText().contains("Flight number is not valid"));
    }

    @Test
    public void revokedTokenOnFlightStatusOrRideCostClosesTheSession() {
        // commit() writes synchronously, so the new frequency is stored before signIn starts.
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putString(ApplicationController.PREF_UPDATE_TRIPS_FREQUENCY, "300").commit();
        signIn();
        open("100232");
        // The token is revoked after the trip is open, so the flight status request is the one
        // that meets it.
        Host.backOffice.revokeToken("1001");
        host.click(R.id.imageViewFlightStatus);
        awaitSessionTimedOut();

        // The same driver signs in again, and the token is revoked once more, this time before the
        // ride cost step.
        host.signInAgain();
        open("100232");
        Host.backOffice.revokeToken("1001");
        chooseStatus("OVER - Ride complete");
        host.type(R.id.editTextParkingBilled, "15.00");
        host.click(R.id.btnOk);
        awaitSessionTimedOut();
        // Parking keeps its back office value of 12.00, not the 15.00 typed, and no status goes
        // out.
        assertEquals("12.00", Host.backOffice.getTripValue("100232", "ParkingBilled"));
        assertTrue(Host.backOffice.getStatusUpdates().isEmpty());
    }

    private void signIn() {
        host.signIn("1001", "4321", "101");
        // A trip number appearing in the screen text is taken as the sign that the list has
        // loaded.
        host.waitFor("the trip list", () -> host.screenText().contains("100231"));
    }

    private void open(String resNo) {
        // The list row reads "[D] " plus the reservation number and " - Sedan", and the tap must
        // match that text.
        host.tap("[D] " + resNo + " - Sedan");
        // The detail screen shows the reservation number followed by two spaces and "Type", which
        // tells it apart from the list row.
        host.waitFor("the details of " + resNo, () -> host.screenText().contains(resNo + "  Type"));
    }

    private void chooseStatus(String type) {
        host.click(R.id.imageViewJobStatus);
        host.tap(type);
    }

    private void awaitSessionTimedOut() {
        // The Login screen must come first, and the session alert is then looked for on it.
        host.waitForScreen(Login.class);
        host.waitFor("the alert", () -> dialogText().contains("Session Timed Out"));
    }

    private String dialogText() {
        String s = host.screenText();
        // With no marker the result is an empty string, so contains checks fail and waitFor keeps
        // polling.
        int i = s.indexOf("--- dialog ---");
        return i < 0 ? "" : s.substring(i);
    }
}
