/*
 * Takes trips from ride complete into the completion flow through Host.rideComplete, then walks
 * the passenger review, gratuity, card or account payment, signature and receipt steps by tapping
 * dialogs and clicking buttons. Results are read from three places: the screen, the back office
 * (invoice totals, close-out fields, the stored signature) and Host.hub (card amounts, receipts
 * and counted events). open signs in driver 1001 and waits for the review dialog, which each test
 * inspects or dismisses first. stop restores the hub's card limit before stopping the host,
 * because one test lowers it to force a decline.
 */
package com.melrelio.pocketnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melrelio.pocketnet.ui.activities.Trips;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Trip completion as the driver and passenger go through it, from ride complete on Trips. The
 * tests run with Robolectric's native graphics (pom.xml), so a signature is drawn and compressed
 * as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class TripCompletionTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
    }

    @After
    public void stop() {
        // Setting the limit back to 50000 cents undoes the decline test's 5000 even when that test
        // fails midway.
        Host.hub.setCardLimitCents(50000);
        host.stop();
    }

    @Test
    public void reviewShowsTheTripItsChargesAndHelp() {
        // With null tolls, no cost is changed at ride complete.
        open("100231", null);
        assertTrue(host.screenText().contains("Passenger Trip Review"));
        // Only trips that offer added gratuity get help text that names 'Add Additional'; 100231
        // is billed to an account.
        assertFalse(host.screenText().contains("'Add Additional'"));
        host.tap("OK");

        assertEquals("100231", text(R.id.reservationNumber));
        assertEquals("Daniel Reyes", text(R.id.customerName));
        assertEquals("Acme Consulting", text(R.id.pickup));
        assertEquals("Hotel Commonwealth", text(R.id.dropoff));
        assertEquals("Payment Method: Direct Bill", text(R.id.paymentMethodDesc));
        // The fifteen charge fields are read in order. The total is 65 + 13 + 3.25 + 10 + 4.06 +
        // 10 − 6.50 = 98.81, shown both as invoiceTotal and as tripTotalValue.
        int[] charges = { R.id.baseCharge, R.id.waitingCharge, R.id.udfCharge, R.id.offHrsCharge,
                R.id.tollsBilled, R.id.parkingBilled, R.id.gratuityBilled, R.id.stcCharge, R.id.stopCharge,
                R.id.taxes, R.id.miscCharges, R.id.accountDiscount, R.id.otherCharges, R.id.invoiceTotal,
                R.id.tripTotalValue };
        String[] shown = new String[charges.length];
        for (int i = 0; i < charges.length; i++) {
            shown[i] = text(charges[i]);
        }
        assertEquals(Arrays.asList("$65.00", "$0.00", "$0.00", "$0.00", "$0.00", "$0.00", "$13.00", "$3.25",
                "$10.00", "$4.06", "$10.00", "-$6.50", "$0.00", "$98.81", "$98.81"), Arrays.asList(shown));
        // Billed to the account: no card button and no added gratuity.
        assertEquals(View.VISIBLE, host.view(R.id.payByAccountButton).getVisibility());
        assertEquals(View.GONE, host.view(R.id.payByCreditCardButton).getVisibility());
        assertEquals(View.GONE, host.view(R.id.alterPrearrangedGratuityButton).getVisibility());

        host.click(R.id.imageViewHelp);
        assertTrue(host.screenText().contains("Press the 'Continue...' button"));
    }

    @Test
    public void additionalGratuityIsAddedByTheBackOffice() {
        open("100233", null);
        // Trip 100233 offers added gratuity, so its review help names the button.
        assertTrue(host.screenText().contains("'Add Additional'"));
        host.tap("OK");
        assertEquals("$8.40", text(R.id.prearrangedGratuityValue));

        host.click(R.id.alterPrearrangedGratuityButton);
        // Adding 5.00 raises the gratuity from 8.40 to 13.40 and the total from 60.13 to 65.13;
        // the back office must hold the same total.
        host.type(R.id.addedGratuity, "5.00");
        host.click(R.id.btnOk);
        host.waitFor("the new total", () -> text(R.id.tripTotalValue).equals("$65.13"));
        assertEquals("$13.40", text(R.id.gratuityBilled));
        assertEquals("$13.40", text(R.id.prearrangedGratuityValue));
        assertEquals("$65.13", text(R.id.invoiceTotal));
        assertEquals("$0.00", text(R.id.otherCharges));
        assertEquals("65.13", Host.backOffice.getTripValue("100233", "InvoiceTotal"));

        host.click(R.id.alterPrearrangedGratuityButton);
        // 1000.00 is rejected as Invalid Gratuity, and the back office still holds 65.13, so
        // nothing was sent.
        host.type(R.id.addedGratuity, "1000.00");
        host.click(R.id.btnOk);
        assertTrue(host.screenText().contains("Invalid Gratuity"));
        assertEquals("65.13", Host.backOffice.getTripValue("100233", "InvoiceTotal"));
    }

    @Test
    public void cardPaymentIsApprovedClosedOutAndSigned() {
        open("100233", null);
        host.tap("OK");
        host.click(R.id.payByCreditCardButton);
        assertTrue(host.screenText().contains("$60.13 will be charged to your card."));

        // The screen goes off while the card is read: the answers still come, and the review's
        // help does not open again when the screen comes on.
        host.screenOff();
        host.waitFor("authorizing", () -> host.screenText().contains("Card Authorizing"));
        host.waitFor("the approval", () -> host.screenText().contains("Card Approved for $60.13"));
        host.screenOn();
        assertFalse(host.screenText().contains("Passenger Trip Review"));
        // The hub records the charge in cents: $60.13 is recorded as 6013.
        assertEquals(Arrays.asList(6013L), Host.hub.getPaymentAmounts());
        // The regex keeps only the digits after 'Auth Code: '; (?s) lets .* run across the
        // screen's newlines.
        String authCode = host.screenText().replaceAll("(?s).*Auth Code: (\\d+).*", "$1");
        // The close-out reaches the back office after the approval, so the test waits for it
        // before reading its fields.
        host.waitFor("the close-out", () -> Host.backOffice.getCloseOut("100233") != null);
        Map<String, String> closeOut = Host.backOffice.getCloseOut("100233");
        assertEquals(authCode, closeOut.get("PaymentGatewayAuthCode"));
        assertEquals("VI", closeOut.get("PaxCreditCardMethod"));
        assertEquals("11111", closeOut.get("PaxLast5Digits"));
        // Only the presence of a transaction number is checked.
        assertFalse(closeOut.get("PaymentGatewayTxnNumber").isEmpty());

        host.tap("OK");
        assertTrue(host.screenText().contains("please sign below"));
        host.waitFor("trip complete at the hub", () -> Host.hub.countEvents(128) == 1);
    }

    @Test
    public void cancelledOrDeclinedPaymentLetsTheDriverTryAgain() {
        open("100233", null);
        host.tap("OK");
        host.click(R.id.payByCreditCardButton);
        // Clicking the swipe image while the card is read cancels it; the wait is for the hub to
        // count the cancel.
        host.click(R.id.swipeImage);
        host.waitFor("the cancel at the hub", () -> Host.hub.countEvents(64) == 1);
        // Pumping for 3000 shows that no dialog or late approval follows the cancel.
        host.pump(3000);
        assertNull(host.dialog());
        assertFalse(host.screenText().contains("Card Approved"));

        // A 5000-cent limit is below the 6013-cent charge, so the next attempt is declined.
        Host.hub.setCardLimitCents(5000);
        host.click(R.id.payByCreditCardButton);
        host.waitFor("the decline", () -> host.screenText().contains("Card Declined"));
        assertTrue(host.screenText().contains("Declined\n\nPress OK to try again"));
        // The limit is raised before OK, so the retry is approved; the hub then holds three 6013
        // attempts: the cancelled read, the decline and the approval.
        Host.hub.setCardLimitCents(50000);
        host.tap("OK");
        host.waitFor("the approval", () -> host.screenText().contains("Card Approved for $60.13"));
        assertEquals(Arrays.asList(6013L, 6013L, 6013L), Host.hub.getPaymentAmounts());
    }

    @Test
    public void changedCostsAskForASignatureThatIsStored() {
        // Passing 4.50 as tolls changes a cost at ride complete, which makes a signature required
        // before the receipt.
        open("100231", "4.50");
        host.tap("OK");
        assertEquals("$4.50", text(R.id.tollsBilled));
        host.click(R.id.payByAccountButton);
        assertTrue(host.screenText().contains("please sign below"));

        // OK on an empty pad only warns, and nothing is stored at the back office.
        host.click(R.id.captureOkButton);
        assertTrue(host.screenText().contains("Please sign the manifest"));
        host.tap("OK");
        assertNull(Host.backOffice.getSignature("100231"));

        // The view is drawn on with native graphics, so real pixels are compressed.
        host.draw(host.view(R.id.sigCaptureView));
        host.click(R.id.captureOkButton);

        host.waitFor("the receipt question", () -> host.screenText().contains("Would you like a receipt?"));
        byte[] png = Host.backOffice.getSignature("100231");
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG; more than 1200 bytes are expected
        // from a drawn signature.
        assertEquals("PNG", new String(png, 1, 3));
        assertTrue(png.length > 1200);
    }

    @Test
    public void accountPaymentEndsWithReceiptAndTripComplete() {
        open("100231", null);
        host.tap("OK");
        // Account payment with unchanged costs skips the signature and goes straight to the
        // receipt question.
        host.click(R.id.payByAccountButton);
        assertTrue(host.screenText().contains("Would you like a receipt?"));

        host.tap("Yes");
        host.waitFor("the printed receipt", () -> host.screenText().contains("Receipt Printed"));
        // The receipt's lines are compared as whole strings, including the spaces between label
        // and amount.
        List<String> receipt = Host.hub.getReceipts().get(0);
        assertTrue(receipt.toString(), receipt.containsAll(Arrays.asList("Daniel Reyes", "100231",
                "Hotel Commonwealth", "Direct Bill", "Misc Chg          10.00", "TOTAL            $98.81")));
        host.tap("OK");
        assertTrue(host.screenText().contains("The trip is complete. Thank you."));
        // The trip-complete event is not counted while the thank-you shows; it comes only after
        // exitButton returns to Trips.
        assertFalse(Host.hub.getReceivedEvents().contains(128));

        host.click(R.id.exitButton);
        host.waitForScreen(Trips.class);
        host.waitFor("trip complete at the hub", () -> Host.hub.countEvents(128) == 1);
    }

    /**
     * Signs in driver 1001, has Host complete the ride with the given tolls (null for none) and
     * waits for the review dialog.
     */
    private void open(String resNo, String tolls) {
        host.signIn("1001", "4321", "101");
        host.rideComplete(resNo, tolls);
        host.waitFor("the trip review", () -> host.screenText().contains("Passenger Trip Review"));
    }

    /**
     * Casts to TextView, so it only suits ids of text views.
     */
    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }
}
