package com.melrelio.pocketnet.sockets;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melrelio.pocketnet.entities.AuthorizationResponse;
import com.melrelio.pocketnet.enums.AuthorizationResponseCode;
import com.melrelio.pocketnet.enums.CreditCardType;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.PrintResult;
import com.melrelio.pocketnet.services.IntentQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What SocketStreamHandler makes of the hub's answers to a payment and a receipt. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCompleteTest {

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><APR_MSG VER=\"1\" TYPE=\"5\" TXID=\"13\" RXID=\"10\" REQID=\"7\" ";

    @Test
    public void paymentCompleteIsReadIntoAnAuthorizationResponse() {
        AuthorizationResponse r = payment("LastFive=\"11111\" CardType=\"VISA\" AuthCode=\"042317\" ResponseCode=\"1\" "
                + "ResponseMessage=\"Approved\" TransactionId=\"17974065880001\"");
        assertEquals(AuthorizationResponseCode.APPROVED, r.getAuthorizationResponseCode());
        assertEquals(CreditCardType.VISA, r.getCreditCardType());
        assertEquals("11111", r.getLastFive());
        assertEquals("042317", r.getAuthorizationCode());
        assertEquals("Approved", r.getResponseMessage());
        assertEquals("17974065880001", r.getTransactionId());

        // Only code 1 approves; the gateway's and the hub's failures, and codes it does not know, do not.
        assertEquals(AuthorizationResponseCode.DECLINED, code("2"));
        assertEquals(AuthorizationResponseCode.ERROR_ON_GW, code("0"));
        assertEquals(AuthorizationResponseCode.ERROR_ON_HUB, code("-2"));
        assertEquals(AuthorizationResponseCode.UNKNOWN, code("7"));
        assertEquals(AuthorizationResponseCode.UNKNOWN, payment("AuthCode=\"\"").getAuthorizationResponseCode());

        // The card type comes by its name; another name or none is OTHER.
        assertEquals(CreditCardType.AMEX, payment("CardType=\"AMEX\" ResponseCode=\"1\"").getCreditCardType());
        assertEquals(CreditCardType.OTHER, payment("CardType=\"VI\" ResponseCode=\"1\"").getCreditCardType());
        assertEquals(CreditCardType.OTHER, payment("ResponseCode=\"1\"").getCreditCardType());
    }

    @Test
    public void authorizingAndPrintDoneAreToldApart() {
        assertEquals(IntentAction.HUB_AUTHORIZING, action(handle(HEAD + "EVENT=\"256\"><DATA><AUTHORIZING/></DATA></APR_MSG>")));
        // An ACKED answer is only logged, whatever its event.
        assertEquals(null, handle(HEAD.replace("TYPE=\"5\"", "TYPE=\"8\"") + "EVENT=\"256\"><DATA><ACKED/></DATA></APR_MSG>"));

        assertEquals(PrintResult.SUCCESS, printResult("FailReason=\"0\""));
        assertEquals(PrintResult.FAIL_NO_PAPER, printResult("FailReason=\"5\""));
        assertEquals(PrintResult.UNKNOWN, printResult("FailReason=\"9\""));
        assertEquals(PrintResult.UNKNOWN, printResult(""));
    }

    private AuthorizationResponseCode code(String code) {
        return payment("CardType=\"VISA\" ResponseCode=\"" + code + "\"").getAuthorizationResponseCode();
    }

    private AuthorizationResponse payment(String attributes) {
        Intent intent = handle(HEAD + "EVENT=\"32\"><DATA><PAYMENT_COMPLETE " + attributes + "/></DATA></APR_MSG>");
        assertEquals(IntentAction.AUTHORIZATION_RESPONSE, action(intent));
        return (AuthorizationResponse) intent.getSerializableExtra(IntentActionField.AUTHORIZATION_RESPONSE_DATA.getFieldName());
    }

    private PrintResult printResult(String attributes) {
        Intent intent = handle(HEAD + "EVENT=\"16\"><DATA><PRINT_DONE " + attributes + "/></DATA></APR_MSG>");
        assertEquals(IntentAction.PRINT_REQUEST_RESPONSE, action(intent));
        return (PrintResult) intent.getSerializableExtra(IntentActionField.PRINT_REQUEST_RESPONSE.getFieldName());
    }

    /** One chunk as read from the hub; returns the intent the handler queued for the app, or null. */
    private static Intent handle(String chunk) {
        // Nothing left from earlier runs: no queued intent, and no unhandled read of an ended hub link.
        while (IntentQueue.getInstance().takeIntent() != null) { }
        SocketClient.getInputQueue().clear();
        SocketClient.getInputQueue().offer(chunk);
        new SocketStreamHandler().run();
        return IntentQueue.getInstance().takeIntent();
    }

    private static IntentAction action(Intent intent) {
        return IntentAction.toMdaAction(intent.getAction());
    }
}
