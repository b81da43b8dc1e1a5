/*
 * Parses a ViewTrips payload with Gson and checks how the trip flags split trips into active and
 * inactive lists, and how many active trips count as new. It also checks the display fields of a
 * trip and how pickup times are formatted.
 */
package com.melrelio.pocketnet.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.melrelio.pocketnet.entities.ViewTrips.TripSummary;
import com.melrelio.pocketnet.entities.ViewTrips.TripSummaryList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTripsTest {

    /**
     * Five trips cover different flag forms: both flags "1", a full record, missing flags, a
     * read-only value of "true", and a new value of "Y".
     */
    private static final String WIRE = "{\"ViewTrips\":{\"Trip\":["
            + "{\"ResNo\":\"1\",\"ISReservationReadOnly\":\"1\",\"ISReservationNew\":\"1\"},"
            + "{\"ResNo\":\"2\",\"ISReservationReadOnly\":\"0\",\"ISReservationNew\":\"1\",\"PaxFirstName\":\"Ann\",\"PaxLastName\":\"Lee\","
            + "\"AccountName\":\"Acme\",\"PULandmark\":\"Library\",\"PUDateTime\":\"/Date(1797431400000-0500)/\",\"Status\":\"D\",\"VehicleType\":\"Van\"},"
            + "{\"ResNo\":\"3\",\"ISReservationNew\":\"1\"},"
            + "{\"ResNo\":\"4\",\"ISReservationReadOnly\":\"true\",\"ISReservationUpdated\":\"1\"},"
            + "{\"ResNo\":\"5\",\"ISReservationReadOnly\":\"0\",\"ISReservationNew\":\"Y\"}]}}";

    @Test
    public void readOnlyTripsAreInactiveAndOnlyActiveNewTripsCount() {
        // The JSON wraps the list under ViewTrips, so the list is taken from the parsed wrapper.
        TripSummaryList list = new Gson().fromJson(WIRE, ViewTrips.class).getViewTrips();

        // Only "1" sets a flag: "true" leaves trip 4 active and "Y" leaves trip 5 not new.
        assertEquals(List.of("2", "3", "4", "5"), resNos(list.getActiveTrips()));
        assertEquals(List.of("1"), resNos(list.getInactiveTrips()));
        // Trips 2 and 3 are active with new "1". Trip 1 is new but read-only, and trip 5's "Y"
        // does not count as new, so the count is 2.
        assertEquals(2, list.getNewCount());

        // Index 1 is reservation 2, the only trip with every display field set.
        TripSummary t = list.getTrips().get(1);
        // The wire date is shown as month/day/year with a 12-hour clock and AM/PM.
        assertEquals("D Van Ann Lee Acme Library 12/16/2026 9:30 AM", t.getStatus() + " " + t.getVehicleType() + " "
                + t.getPassengerFirstName() + " " + t.getPassengerLastName() + " " + t.getAccountName() + " "
                + t.getPickupLandmark() + " " + t.getPickupDateTimeFormatted());
    }

    @Test
    public void pickUpTimeThatIsNoWireDateIsShownAsSent() {
        // Text that is not in the wire date form comes back unchanged, and null stays null.
        TripSummary t = new TripSummary();
        t.setPickupDateTimeString("tomorrow 9:30");
        assertEquals("tomorrow 9:30", t.getPickupDateTimeFormatted());
        t.setPickupDateTimeString(null);
        assertNull(t.getPickupDateTimeFormatted());
    }

    private static List<String> resNos(List<TripSummary> trips) {
        List<String> r = new ArrayList<>();
        for (TripSummary t : trips) {
            r.add(t.getResNo());
        }
        return r;
    }
}
