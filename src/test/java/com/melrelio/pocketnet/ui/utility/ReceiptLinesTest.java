/*
 * Parses a trip with Gson, asks PocketNetUtility.formatTripForPrint for its receipt lines, and
 * checks them. Each labelled field is found with indexOf on the label line, and its value is read
 * from the line right after it. Each charge is matched as a whole row made by row().
 */
package com.melrelio.pocketnet.ui.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.melrelio.pocketnet.entities.GetTripDetails;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The receipt PocketNetUtility builds from a trip's charges. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptLinesTest {

    @Test
    public void receiptListsEachChargeInColumnsAndTheTotal() {
        // Some fields test edge cases. Taxes is "x", which can't be read, and must print 0.00.
        // Tolls is absent and also prints 0.00. Waiting "1.5" must print as 1.50. DOLandmark is
        // empty.
        GetTripDetails.Trip trip = new Gson().fromJson("{\"ResNo\":\"100240\",\"PassengerFirstName\":\"Ana\","
                + "\"PassengerLastName\":\"Silva\",\"PULandmark\":\"Fenway Park\",\"DOLandmark\":\"\","
                + "\"PaymentMethod\":\"Credit Card\",\"BaseCharge\":\"42.00\",\"WaitingChgTotal\":\"1.5\","
                + "\"GratuityBilled\":\"8.40\",\"MiscChargeAmount1\":\"10.00\",\"MiscChargeAmount2\":\"2.50\","
                + "\"AccountDiscount\":\"-6.50\",\"Taxes\":\"x\",\"InvoiceTotal\":\"67.90\"}", GetTripDetails.Trip.class);

        List<String> lines = PocketNetUtility.formatTripForPrint(trip).getLines();

        assertEquals("Ana Silva", lines.get(lines.indexOf("Customer Name:") + 1));
        assertEquals("100240", lines.get(lines.indexOf("Reservation Number:") + 1));
        assertEquals("Fenway Park", lines.get(lines.indexOf("Pick-Up Landmark:") + 1));
        assertEquals("Credit Card", lines.get(lines.indexOf("Payment Method:") + 1));
        // An empty landmark leaves its block out.
        assertFalse(lines.contains("Drop-Off Landmark:"));

        // GratuityBilled has no row checked here, but it belongs in the 57.90 sum: 42.00 + 1.50 +
        // 8.40 + 12.50 - 6.50.
        assertTrue(lines.contains(row("Base Chg", "42.00")));
        assertTrue(lines.contains(row("Waiting Chg", "1.50")));
        assertTrue(lines.contains(row("Tolls", "0.00")));
        assertTrue(lines.contains(row("Taxes", "0.00")));
        // Both misc amounts fold into one row: 10.00 + 2.50 = 12.50.
        assertTrue(lines.contains(row("Misc Chg", "12.50")));
        assertTrue(lines.contains(row("Discount", "-6.50")));
        // What the charges leave of the invoice total: 67.90 - 57.90.
        assertTrue(lines.contains(row("Other Chgs", "10.00")));
        // Only the total carries a dollar sign; the charge rows print bare numbers.
        assertTrue(lines.contains(row("TOTAL", "$67.90")));
    }

    private static String row(String label, String value) {
        // The label is left-aligned in 15 columns and the value right-aligned in 8. "Tolls"
        // becomes "Tolls" plus 10 spaces, then 4 spaces and "0.00", for 23 characters.
        return String.format("%-15s%8s", label, value);
    }
}
