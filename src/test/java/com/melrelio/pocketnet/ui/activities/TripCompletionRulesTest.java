/*
 * Drives TripCompletion through Host. Each test signs in, completes a ride for a reservation and
 * passes the trip review before acting. The first test checks which gratuity amounts are refused
 * and that accepted ones raise the total on screen and at the back office. The second makes the
 * hub fail to print, then tries again and finishes. The third revokes the driver token before the
 * signature is sent and checks that the passenger can sign again. Host.hub is static, so its print
 * failure reason is set back to 0 after each test.
 */
package com.melrelio.pocketnet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melrelio.pocketnet.Host;
import com.melrelio.pocketnet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TripCompletion's rules and error paths: gratuity bounds, a failed receipt, a refused signature. */
@RunWith(RobolectricTestRunner.class)
public class TripCompletionRulesTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        // hub is shared by every test, so a failure reason left set would make the receipts of
        // later tests fail.
        Host.hub.setPrintFailReason(0);
        host.stop();
    }

    @Test
    public void gratuityOutsideTheBoundsIsRefusedAndTheEdgesAreSent() {
        open("100233", null);
        // Zero, a negative number, text and an empty field all get the same bounds message, and OK
        // dismisses it before the next try.
        for (String amount : new String[] { "0.00", "-1", "abc", "" }) {
            addGratuity(amount);
            assertTrue(amount, host.screenText().contains("The gratuity must be a numeric value between $0.00 and $1000.00"));
            host.tap("OK");
        }
        // None of the refused amounts reached the back office, whose invoice total stays at 60.13.
        assertEquals("60.13", Host.backOffice.getTripValue("100233", "InvoiceTotal"));

        // Accepted gratuities add up: 60.13 + 0.01 = 60.14, then 60.14 + 999.99 = 1060.13, and the
        // back office gets that last total.
        addGratuity("0.01");
        host.waitFor("the total with a cent more", () -> total().equals("$60.14"));
        addGratuity("999.99");
        host.waitFor("the total with 999.99 more", () -> total().equals("$1060.13"));
        assertEquals("1060.13", Host.backOffice.getTripValue("100233", "InvoiceTotal"));
    }

    @Test
    public void failedReceiptOffersToTryAgainOrToFinish() {
        open("100231", null);
        // Reason 5 makes the hub report that it is out of paper, which the app shows as "Printer
        // is out of paper".
        Host.hub.setPrintFailReason(5);
        host.click(R.id.payByAccountButton);
        host.tap("Yes");
        host.waitFor("the print failure", () -> host.screenText().contains("Receipt Print Failed"));
        assertTrue(host.screenText().contains("Printer is out of paper"));

        // Yes to trying again brings back the receipt question; the second Yes prints again, so
        // the hub has received two receipts.
        host.tap("Yes");
        assertTrue(host.screenText().contains("Would you like a receipt?"));
        host.tap("Yes");
        host.waitFor("the second failure", () -> Host.hub.getReceipts().size() == 2
                && host.screenText().contains("Receipt Print Failed"));
        // No after a failed print still finishes the trip.
        host.tap("No");
        assertTrue(host.screenText().contains("The trip is complete. Thank you."));
    }

    @Test
    public void refusedSignatureLetsThePassengerSignAgain() {
        open("100231", "4.50");
        host.click(R.id.payByAccountButton);
        // The token is revoked after payment by account is chosen but before the signature goes
        // out, so the back office refuses the signature with a 400.
        Host.backOffice.revokeToken("1001");
        host.draw(host.view(R.id.sigCaptureView));
        host.click(R.id.captureOkButton);

        host.waitFor("the refusal", () -> host.screenText().contains("Signature capture failed"));
        assertTrue(host.screenText().contains("[400] Invalid driver token"));
        host.tap("OK");
        // After OK, the passenger is back at the signature prompt.
        assertTrue(host.screenText().contains("please sign below"));
    }

    /**
     * tolls is passed to Host.rideComplete; the gratuity and receipt tests pass null.
     */
    private void open(String resNo, String tolls) {
        host.signIn("1001", "4321", "101");
        host.rideComplete(resNo, tolls);
        host.waitFor("the trip review", () -> host.screenText().contains("Passenger Trip Review"));
        host.tap("OK");
    }

    private void addGratuity(String amount) {
        host.click(R.id.alterPrearrangedGratuityButton);
        host.type(R.id.addedGratuity, amount);
        host.click(R.id.btnOk);
    }

    private String total() {
        return ((TextView) host.view(R.id.tripTotalValue)).getText().toString();
    }
}
