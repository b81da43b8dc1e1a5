package com.melrelio.pocketnet.sockets;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.ModemSignalHandler;
import com.melrelio.pocketnet.entities.ModemSignalHandler.SignalQuality;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.PrintResult;
import com.melrelio.pocketnet.services.IntentQueue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketStreamHandlerTest {

    private final ApplicationController app = ApplicationController.getInstance();

    /** A hub answer as it arrives on the socket, framed. */
    private static String frame(int event, String data) {
        return "\u0002<?xml version=\"1.0\" ?><APR_MSG TYPE=\"5\" REQID=\"7\" EVENT=\"" + event + "\"><DATA>" + data + "</DATA></APR_MSG>\u0003";
    }

    private static final String ACKED = frame(0, "<ACKED/>");
    private static final String PRINT_OK = frame(16, "<PRINT_DONE FailReason=\"0\"/>");
    private static final String MAC = frame(8, "<MAC_INFO MacAddress=\"00:1B:2C:3D:4E:5F\"/>");
    private static final String VPN = frame(2048, "<HOST_VPNADDRESS Address=\"10.8.0.6\"/>");
    private static final String PAID = frame(32, "<PAYMENT_COMPLETE LastFive=\"11111\" CardType=\"VISA\" AuthCode=\"123456\" "
            + "ResponseCode=\"1\" ResponseMessage=\"Approved\" TransactionId=\"42\"/>");
    private static final String AUTHORIZING = frame(256, "<AUTHORIZING/>");
    private static final String SIGNAL = frame(4096, "<MODEM_SIGNAL_DATA RawCSQ=\"10\" Signal_dBm=\"-93\" SignalRating=\"1\" "
            + "SignalRatingDescription=\"Workable signal at -93 dBm\"/>");

    private final List<Intent> said = new ArrayList<>();

    /** Nothing left from earlier runs: no queued intent, and no unhandled read of an ended hub link. */
    @Before
    public void clear() {
        while (IntentQueue.getInstance().takeIntent() != null) { }
        SocketClient.getInputQueue().clear();
    }

    /** One read from the socket, handled as the read pump does; returns the actions it broadcast. */
    private List<IntentAction> handle(String chunk) {
        SocketClient.getInputQueue().add(chunk);
        new SocketStreamHandler().run();
        List<IntentAction> actions = new ArrayList<>();
        said.clear();
        for (Intent i; (i = IntentQueue.getInstance().takeIntent()) != null; ) {
            said.add(i);
            actions.add(IntentAction.toMdaAction(i.getAction()));
        }
        return actions;
    }

    @Test
    public void aReadHoldingSeveralAnswersIsTakenForTheFirstKnownKind() {
        assertEquals(asList(), handle(ACKED + PRINT_OK));
        assertEquals(asList(IntentAction.PRINT_REQUEST_RESPONSE), handle(PRINT_OK + MAC));
        assertNull(app.getHubMacAddress());
        assertEquals(asList(), handle(MAC + VPN));
        assertEquals("00:1B:2C:3D:4E:5F", app.getHubMacAddress());
        assertNull(app.getHostVpnAddress());
        assertEquals(asList(IntentAction.HUB_VPN_ADDRESS_RESPONSE), handle(VPN + PAID));
        assertEquals(asList(IntentAction.AUTHORIZATION_RESPONSE), handle(AUTHORIZING + PAID));
        assertEquals(asList(IntentAction.HUB_AUTHORIZING), handle(AUTHORIZING + SIGNAL));
        assertNull(app.getModemSignalHandler());
        assertEquals(asList(), handle(frame(0, "<NAK/>")));
        assertEquals(asList(), handle(""));
    }

    @Test
    public void printResultsVpnAddressAndModemSignalAreReadFromTheirAttributes() {
        handle(frame(16, "<PRINT_DONE FailReason=\"3\"/>"));
        assertEquals(PrintResult.FAIL_NO_PRINTER, said.get(0).getSerializableExtra(IntentActionField.PRINT_REQUEST_RESPONSE.getFieldName()));
        handle(frame(16, "<PRINT_DONE/>"));
        assertEquals(PrintResult.UNKNOWN, said.get(0).getSerializableExtra(IntentActionField.PRINT_REQUEST_RESPONSE.getFieldName()));

        handle(VPN);
        assertEquals("10.8.0.6", app.getHostVpnAddress());

        assertEquals(asList(IntentAction.MODEM_SIGNAL_RESPONSE), handle(SIGNAL));
        ModemSignalHandler msh = app.getModemSignalHandler();
        assertSame(msh, said.get(0).getSerializableExtra(IntentActionField.MODEM_SIGNAL_RESPONSE_DATA.getFieldName()));
        assertEquals("10", msh.getRawCSQ());
        assertEquals("-93", msh.getSignal_dBm());
        assertEquals(SignalQuality.WORKABLE, msh.getQuality());
        assertEquals("Workable signal at -93 dBm", msh.getSignalRatingDescription());

        // A report without a rating still goes out, as an unknown signal.
        assertEquals(asList(IntentAction.MODEM_SIGNAL_RESPONSE), handle(frame(4096, "<MODEM_SIGNAL_DATA RawCSQ=\"99\"/>")));
        assertEquals(SignalQuality.UNKNOWN, app.getModemSignalHandler().getQuality());
        assertEquals("99", app.getModemSignalHandler().getRawCSQ());
    }
}
