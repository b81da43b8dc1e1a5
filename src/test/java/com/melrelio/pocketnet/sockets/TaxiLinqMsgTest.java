/*
 * Checks the XML that TaxiLinqMsg builds for the hub. Each message has the same XML declaration
 * and an APR_MSG header with VER, TYPE, TXID, RXID, a REQID and usually an EVENT. Register and
 * unregister use RXID 0 and no event. Subscribe and unsubscribe use types 3 and 4 with event 2336.
 * Each other request is type 6 with its own event number. The tests also cover the request id
 * counter, the rounding of payment amounts into cents, and how a receipt's lines are escaped.
 */
package com.melrelio.pocketnet.sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class TaxiLinqMsgTest {

    /**
     * Returns the text between "<APR_MSG " and the next ">", which is the attribute list of the
     * message header.
     */
    private static String header(String msg) {
        return StringUtils.substringBetween(msg, "<APR_MSG ", ">");
    }

    @Test
    public void eachRequestCarriesItsTypeModuleEventAndANewRequestId() {
        assertTrue(TaxiLinqMsg.register().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><APR_MSG "));
        assertTrue(TaxiLinqMsg.register().endsWith("</APR_MSG>"));
        // substringBefore drops the REQID, because it changes on every call.
        assertEquals("VER=\"1\" TYPE=\"1\" TXID=\"10\" RXID=\"0\"", StringUtils.substringBefore(header(TaxiLinqMsg.register()), " REQID"));
        assertTrue(header(TaxiLinqMsg.unregister()).startsWith("VER=\"1\" TYPE=\"2\" TXID=\"10\" RXID=\"0\""));
        assertTrue(header(TaxiLinqMsg.subcribe()).matches("VER=\"1\" TYPE=\"3\" TXID=\"10\" RXID=\"13\" REQID=\"\\d+\" EVENT=\"2336\""));
        assertTrue(header(TaxiLinqMsg.unsubcribe()).matches(".*TYPE=\"4\".*EVENT=\"2336\""));
        // Each row pairs a request with the EVENT number its header must carry.
        String[][] requests = {
            {TaxiLinqMsg.ping(), "1"}, {TaxiLinqMsg.getHubMacAddr(), "8"}, {TaxiLinqMsg.getModemSignal(), "4096"},
            {TaxiLinqMsg.cancelPmt(), "64"}, {TaxiLinqMsg.tripComplete(), "128"},
            {TaxiLinqMsg.startVpn(), "512"}, {TaxiLinqMsg.stopVpn(), "1024"}};
        for (String[] r : requests) {
            assertTrue(r[0], header(r[0]).matches("VER=\"1\" TYPE=\"6\" TXID=\"10\" RXID=\"13\" REQID=\"\\d+\" EVENT=\"" + r[1] + "\""));
        }
        // Two pings in a row get ids one apart, so each call takes the next number rather than
        // reusing one.
        long first = Long.parseLong(StringUtils.substringBetween(TaxiLinqMsg.ping(), "REQID=\"", "\""));
        long next = Long.parseLong(StringUtils.substringBetween(TaxiLinqMsg.ping(), "REQID=\"", "\""));
        assertEquals(first + 1, next);
        // Amounts go out in whole cents, rounded: 19.99 is not 1998.
        assertTrue(TaxiLinqMsg.beginPmt(19.99).contains("EVENT=\"2\"><DATA><PAYMENT_START PaymentAmount=\"1999\" /></DATA></APR_MSG>"));
    }

    @Test
    public void aReceiptEscapesItsTextSkipsNullLinesAndNeedsAtLeastOneLine() {
        // The null line produces no LINE, and the characters &, <, >, " and ' in the text become
        // XML entities.
        String msg = TaxiLinqMsg.print(Arrays.asList("Fare & Tip <\"$5\">", null, "Driver's copy"), true);
        assertTrue(msg, msg.contains("EVENT=\"4\"><DATA><RECEIPT Receiptid=\"1\" PrintLogo=\"1\">"
                + "<LINE><BLOCK TEXT=\"Fare &amp; Tip &lt;&quot;$5&quot;&gt;\" /></LINE>"
                + "<LINE><BLOCK TEXT=\"Driver&apos;s copy\" /></LINE></RECEIPT></DATA></APR_MSG>"));
        assertTrue(TaxiLinqMsg.print(Arrays.asList("x"), false).contains("PrintLogo=\"0\""));
        // An empty list and a null list both give null instead of a receipt with no lines.
        assertNull(TaxiLinqMsg.print(Collections.emptyList(), true));
        assertNull(TaxiLinqMsg.print(null, true));
    }
}
