/*
 * Drives the signed-in app through a Host, which is built before each test and stopped after it.
 * Each test signs in driver 1001, opens a trip from the list, presses an image under the trip
 * details and answers the dialog that opens by tapping its text. It then checks what reached
 * Host.backOffice and what the list and details now show. openTrip waits for the list row and then
 * for the details header before returning, so tests can act on the details at once. dialogText
 * cuts the screen text at the dialog marker, so assertions see only the dialog and not the screen
 * behind it.
 */
package com.melrelio.pocketnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.ui.activities.Login;
import com.melrelio.pocketnet.ui.activities.TripCompletion;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackOfficeServer.StatusUpdate;

/** The driver's actions under a trip's details (status, charges, flights) and in the zone view. */
@RunWith(RobolectricTestRunner.class)
public class TripActionsTest {

    /**
     * Assigned in start and stopped in stop; every test reaches the screen, the static backOffice
     * and the wait helpers through it.
     */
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
    public void plainStatusIsSentAndTheListAndDetailsRefresh() {
        openTrip("[D] 100231 - Sedan", "100231");
        // The status image opens a dialog listing status types; the loop checks that all six are
        // offered before one is picked.
        host.click(R.id.imageViewJobStatus);
        String offered = dialogText();
        for (String type : new String[] { "ENRT - En route to pick-up", "ETA - ETA to pick-up", "OL - On location",
                "POB - Passenger on board", "NOSHOW - Passenger no-show", "OVER - Ride complete" }) {
            assertTrue(offered, offered.contains(type));
        }

        host.tap("ENRT - En route to pick-up");

        // awaitStatusUpdate returns the earliest recorded update, so this check relies on the tap
        // sending only one.
        StatusUpdate sent = awaitStatusUpdate();
        assertEquals("100231", sent.resNo());
        assertEquals("ENRT", sent.statusCode());
        // A plain status carries neither ETA minutes nor on-location text; only the ETA and OL
        // paths tested below fill those.
        assertNull(sent.etaMinutes());
        assertNull(sent.olMessage());
        // Both the list row prefix and the details header change from [D] to [ENRT], which shows
        // that both are reloaded after the send.
        host.waitFor("the list row with the new status", () -> host.screenText().contains("[ENRT] 100231 - Sedan"));
        host.waitFor("the details with the new status", () -> host.screenText().contains("[ENRT] 100231  Type: P2P"));
    }

    @Test
    public void readOnlyTripRefusesAStatus() {
        // Not opened through openTrip, because the read-only trip is reached from the jobsRoImage
        // list and not from the main list.
        host.signIn("1001", "4321", "101");
        host.waitFor("the trip list", () -> host.screenText().contains("100231"));
        host.click(R.id.jobsRoImage);
        host.waitFor("the read-only list", () -> host.screenText().contains("[C] 100229 - Sedan"));
        host.tap("[C] 100229 - Sedan");
        host.waitFor("the details", () -> host.screenText().contains("100229  Type"));

        host.click(R.id.imageViewJobStatus);

        assertTrue(dialogText(), dialogText().contains("Warning for Trip 100229"));
        assertTrue(dialogText(), dialogText().contains("You cannot change the status of a READ-ONLY trip"));
        // Pumping for 1000 gives any send that was started time to land before the test checks
        // that none did.
        host.pump(1000);
        assertTrue(Host.backOffice.getStatusUpdates().isEmpty());
    }

    @Test
    public void etaStatusSendsTheChosenMinutes() {
        openTrip("[D] 100231 - Sedan", "100231");
        host.click(R.id.imageViewJobStatus);
        host.tap("ETA - ETA to pick-up");
        assertTrue(dialogText(), dialogText().contains("Choose ETA"));

        // The ETA choice opens a second dialog; tapping '15 min' sends the minutes as the string
        // "15".
        host.tap("15 min");

        StatusUpdate sent = awaitStatusUpdate();
        assertEquals("ETA", sent.statusCode());
        assertEquals("15", sent.etaMinutes());
        host.waitFor("the details with the new status", () -> host.screenText().contains("[ETA] 100231  Type"));
    }

    @Test
    public void onLocationStatusSendsTheText() {
        openTrip("[D] 100231 - Sedan", "100231");
        host.click(R.id.imageViewJobStatus);
        host.tap("OL - On location");
        assertTrue(dialogText(), dialogText().contains("Optional text for Status Code"));

        // The text typed before OK arrives unchanged as olMessage.
        host.type(R.id.editTextOLStatus, "At the lobby door");
        host.click(R.id.btnOk);

        StatusUpdate sent = awaitStatusUpdate();
        assertEquals("OL", sent.statusCode());
        assertEquals("At the lobby door", sent.olMessage());
        host.waitFor("the details with the new status", () -> host.screenText().contains("[OL] 100231  Type"));
    }

    @Test
    public void rideCompleteSendsTheCostsThenTheStatusAndStartsTripCompletion() {
        openTrip("[D] 100232 - Sedan", "100232");
        host.click(R.id.imageViewJobStatus);
        host.tap("OVER - Ride complete");
        assertTrue(dialogText(), dialogText().contains("Confirm Ride Cost for Trip 100232"));
        // The cost dialog is filled in from the trip's stored tolls and parking, with two
        // decimals.
        assertEquals("6.25", host.<EditText>view(R.id.editTextTollsBilled).getText().toString());
        assertEquals("12.00", host.<EditText>view(R.id.editTextParkingBilled).getText().toString());

        host.type(R.id.editTextTollsBilled, "8.75");
        host.click(R.id.btnOk);

        // waitForScreen returns the TripCompletion activity, so its launch intent can be read
        // below.
        TripCompletion completion = host.waitForScreen(TripCompletion.class);
        // The costs are sent before the status: by the time TripCompletion is in front,
        // TollsBilled at the back office already holds the typed 8.75.
        assertEquals("8.75", Host.backOffice.getTripValue("100232", "TollsBilled"));
        assertEquals("132.31", Host.backOffice.getTripValue("100232", "InvoiceTotal"));
        // get(0) is the first status update, the OVER that follows the cost update.
        StatusUpdate sent = Host.backOffice.getStatusUpdates().get(0);
        assertEquals("100232 OVER", sent.resNo() + " " + sent.statusCode());
        // With a billed cost changed, the app marks a signature as required for the completion
        // flow.
        assertTrue(ApplicationController.getInstance().isSigCaptureRequired());
        // The trip passed as an intent extra carries the edited tolls, so TripCompletion starts
        // from 8.75 and not from the stored 6.25.
        GetTripDetails.Trip trip = (GetTripDetails.Trip) completion.getIntent()
                .getSerializableExtra(IntentActionField.TRIP_DETAIL_DATA.getFieldName());
        assertEquals("100232", trip.getReservationNumber());
        assertEquals("8.75", trip.getTollsBilled());
    }

    @Test
    public void feesShowEveryChargeAndUserDefinedFieldsListTheTripsFields() {
        openTrip("[D] 100231 - Sedan", "100231");

        host.click(R.id.imageViewFees);
        // Compares the whole dialog line by line, ending with a newline after Ok; the invoice
        // total is read from the back office, so the dialog must show the value the trip holds.
        assertEquals(String.join("\n", "--- dialog ---", "Trip Fees for 100231",
                "Base Charge", "$65.00", "Waiting Charge", "$0.00", "UDF Charges", "$0.00",
                "Off-Hours Surcharge", "$0.00", "Tolls", "$0.00", "Parking", "$0.00", "Gratuity", "$13.00",
                "STC Charge", "$3.25", "Stop Charges", "$10.00", "Taxes", "$4.06", "Misc. Charges", "$10.00",
                "Account Discount", "-$6.50", "Other Charges", "$0.00",
                "Invoice Total", "$" + Host.backOffice.getTripValue("100231", "InvoiceTotal"), "Ok", ""), dialogText());
        // Closing the fees dialog before opening the UDF dialog means dialogText starts at the UDF
        // dialog's marker.
        host.tap("Ok");

        host.click(R.id.imageViewUdf);
        assertEquals(String.join("\n", "--- dialog ---", "User-Defined Fields for 100231",
                "Cost center", "CC-4410", "Employee ID", "E-20931", "Ok", ""), dialogText());
    }

    @Test
    public void flightStatusAsksWhichFlightAndShowsItsStatus() {
        // Dispatch gives the airport pick-up a departing flight at the drop-off as well.
        Host.backOffice.updateTrip("100232", "DOPlaceType", "A");
        Host.backOffice.updateTrip("100232", "DOAirline", "B6");
        Host.backOffice.updateTrip("100232", "DOFlight", "417");
        Host.backOffice.updateTrip("100232", "DOAirportCode", "BOS");
        // Neither end of trip 100231 is an airport, so the flight image only warns.
        openTrip("[D] 100231 - Sedan", "100231");
        host.click(R.id.imageViewFlightStatus);
        assertTrue(dialogText(), dialogText().contains("Neither the pick-up or drop-off address is an airport"));
        host.tap("OK");

        // After the updates above, 100232 has an airport at both ends, so the app asks which
        // flight to check.
        host.tap("[D] 100232 - Sedan");
        host.waitFor("the details", () -> host.screenText().contains("100232  Type"));
        host.click(R.id.imageViewFlightStatus);
        assertTrue(dialogText(), dialogText().contains("Which flight would you like to check?"));
        host.tap("Arriving flight (pick-up)");

        // The flight status arrives after the tap, so the test waits for its title before
        // comparing the full dialog.
        host.waitFor("the flight status", () -> dialogText().contains("Arriving Flight Status: AA 1423 - BOS"));
        assertEquals(String.join("\n", "--- dialog ---", "Arriving Flight Status: AA 1423 - BOS",
                "Airline / Flight:", "American Airlines / 1423", "Arrival Airport:", "BOS", "Status:", "On time",
                "Arrival Time:", "12/16/2026 2:25 PM", "Terminal:", "B", "Gate:", "B9",
                "Baggage Claim:", "Carousel 4", "Origin Airport:", "LAX", "OK", ""), dialogText());
    }

    @Test
    public void zoneBookInShowsTheQueuePositionAndRefreshFollowsTheQueue() {
        host.signIn("1001", "4321", "101");
        // Before any book-in, the queue-position refresh is refused with a message.
        host.click(R.id.zoneRefreshButton);
        assertTrue(dialogText(), dialogText().contains("You must be booked into a zone before you can request queue position"));
        host.tap("OK");

        host.click(R.id.zoneChange);
        host.waitFor("the zone list", () -> dialogText().contains("Choose a New Zone"));
        assertTrue(dialogText(), dialogText().contains(String.join("\n", "Downtown [ASAPs: 1, Cars: 2, Jobs: 4]",
                "Logan Airport [ASAPs: 3, Cars: 4, Jobs: 9]", "Back Bay [ASAPs: 0, Cars: 0, Jobs: 2]")));
        host.tap("Logan Airport [ASAPs: 3, Cars: 4, Jobs: 9]");

        host.waitFor("the book-in result", () -> dialogText().contains("Zone Book Successful - Logan Airport"));
        // Booking in appends vehicle 101 behind the four cars already in zone Z20: queue position
        // 5, with Cars going from 4 to 5.
        assertTrue(dialogText(), dialogText().contains("You are in queue position 5\n[ASAPs: 3, Cars: 5, Jobs: 9]"));
        assertEquals(List.of("131", "140", "152", "163", "101"), Host.backOffice.getQueue("Z20"));
        assertEquals("Logan Airport", host.<TextView>view(R.id.zoneText).getText().toString());
        // lastUpdatedText leaves N/A once the book-in succeeds.
        assertFalse("N/A".equals(host.<TextView>view(R.id.lastUpdatedText).getText().toString()));
        host.tap("OK");

        // Vehicle 177, booked into Z20 with argument 1, goes ahead of 101, so the refresh reports
        // position 6 and six cars.
        Host.backOffice.bookInVehicle("Z20", "177", 1);
        host.click(R.id.zoneRefreshButton);
        host.waitFor("the queue position", () -> dialogText().contains("Queue Position for Logan Airport"));
        assertTrue(dialogText(), dialogText().contains("You are in queue position 6\n[ASAPs: 3, Cars: 6, Jobs: 9]"));
    }

    @Test
    public void revokedTokenClosesTheSessionAndReturnsToLogin() {
        // The trip poller would notice the revoked token too; here the status update is to.
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putString(ApplicationController.PREF_UPDATE_TRIPS_FREQUENCY, "300").commit();
        openTrip("[D] 100231 - Sedan", "100231");
        // The token is revoked only after the details are open, so sign-in and loading succeed and
        // the first failure is the status send.
        Host.backOffice.revokeToken("1001");

        host.click(R.id.imageViewJobStatus);
        host.tap("ENRT - En route to pick-up");

        host.waitForScreen(Login.class);
        host.waitFor("the alert", () -> dialogText().contains("Session Timed Out"));
        assertTrue(dialogText(), dialogText().contains("Your PocketNet session has timed out, please login again"));
        assertFalse(ApplicationController.getInstance().isLoggedOn());
        // The send made with the revoked token leaves the back office's update list empty.
        assertTrue(Host.backOffice.getStatusUpdates().isEmpty());
    }

    /**
     * Signs in with driver, PIN and vehicle, taps the row and waits for the details header, which
     * is the reservation number followed by two spaces and "Type".
     */
    private void openTrip(String row, String resNo) {
        host.signIn("1001", "4321", "101");
        host.waitFor("the trip list", () -> host.screenText().contains(row));
        host.tap(row);
        host.waitFor("the details of " + resNo, () -> host.screenText().contains(resNo + "  Type"));
    }

    /**
     * Waits until at least one update is recorded and returns the earliest one.
     */
    private StatusUpdate awaitStatusUpdate() {
        host.waitFor("the status update at the back office", () -> !Host.backOffice.getStatusUpdates().isEmpty());
        return Host.backOffice.getStatusUpdates().get(0);
    }

    /** The text of the dialog in front, from its "--- dialog ---" line; empty when none shows. */
    private String dialogText() {
        String s = host.screenText();
        // With no marker, indexOf gives -1 and the result is empty, so contains checks inside
        // waitFor stay false until the dialog appears.
        int i = s.indexOf("--- dialog ---");
        return i < 0 ? "" : s.substring(i);
    }
}
