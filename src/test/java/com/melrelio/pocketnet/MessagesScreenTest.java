/*
 * Exercises the Messages screen with the back office server behind it. It covers new-mail
 * notifications and the mail image, list rows coloured by read state, reading a message, sending
 * new messages and replies, a cached answer without a list, session expiry and a swipe back to
 * Trips. start sets the message poll to 15 seconds before any sign-in, so a 40000 ms wait spans
 * more than two polls. The helpers read posted notifications through the Robolectric shadow, the
 * mail image's resource id and a list row by its subject text.
 */
package com.melrelio.pocketnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.MessagesResponse;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.ui.activities.Login;
import com.melrelio.pocketnet.ui.activities.Messages;
import com.melrelio.pocketnet.ui.activities.Trips;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackOfficeServer.SentMessage;

/** The Messages screen as the driver uses it, with the back office stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public class MessagesScreenTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
        // The driver has messages checked every 15 seconds (a choice Preferences offers).
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putString(ApplicationController.PREF_UPDATE_MESSAGES_FREQUENCY, "15").commit();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void messageListShowsSubjectsDatesAndNewMail() {
        host.signIn("1001", "4321", "101");
        // One notification slot serves trips and mail alike; each poll that finds new mail fills it again.
        host.waitFor("new mail notification", () -> notifications().contains("1 new message"), 40000);

        // Messages first shows the cached list; Dispatch, with the later date, comes above Shift
        // notice.
        host.click(R.id.mail_image_view);
        host.waitForScreen(Messages.class);
        assertTrue(ShadowToast.showedToast("Loading messages from cache"));
        assertTrue(host.screenText(), host.screenText().contains(
                "Dispatch\n12/16/2026 7:40 AM\nShift notice\n12/15/2026 4:10 PM\n"));
        // The unread row is green and the read one yellow, and mail_1 matches the single new
        // message counted before.
        assertEquals(color(R.color.green), row("Dispatch").getCurrentTextColor());
        assertEquals(color(R.color.yellow), row("Shift notice").getCurrentTextColor());
        assertEquals(R.drawable.mail_1, mailImage());

        // A message added at the server must appear on a later poll without reopening the screen:
        // a new green row, mail_2 for two unread, and a notification saying 2.
        Host.backOffice.addMessage("1001", "Airport", "Terminal B curb is closed.");
        host.waitFor("second new message", () -> row("Airport") != null, 40000);
        assertEquals(color(R.color.green), row("Airport").getCurrentTextColor());
        assertEquals(R.drawable.mail_2, mailImage());
        host.waitFor("notification of both", () -> notifications().contains("2 new messages"), 40000);
    }

    @Test
    public void tappingAMessageShowsItAndMarksItRead() {
        openMessages();

        // Tapping the row opens that message, with its subject as header and its body on screen.
        host.tap("Dispatch");
        TextView header = host.view(R.id.messageHeaderTextView);
        assertEquals("Dispatch", header.getText().toString());
        assertTrue(host.screenText().contains("Heavy traffic on I-93 southbound; allow extra time for Logan pick-ups."));

        // The stand-in marks it read, so the next poll lists it as read and no new mail is left.
        host.waitFor("read message", () -> mailImage() == R.drawable.mail, 40000);
        // After that poll the Dispatch row turns from green to yellow.
        assertEquals(color(R.color.yellow), row("Dispatch").getCurrentTextColor());
    }

    @Test
    public void newMessageGoesToDispatch() {
        openMessages();
        // Waits until the headers have been received before composing, because sending depends on
        // them, as the end of this test shows.
        host.waitFor("message headers", () -> ShadowToast.showedToast("Received message headers from host"));

        host.click(R.id.addMessageButton);
        assertTrue(host.screenText().contains("Running late"));
        ((Spinner) host.view(R.id.spinner_message_subject)).setSelection(1);
        host.type(R.id.message_body, "Flat tyre on the Pike, need a replacement car.");
        host.click(R.id.message_send);

        host.waitFor("Message Sent", () -> ShadowToast.showedToast("Message Sent"));
        SentMessage sent = Host.backOffice.getSentMessages().get(0);
        assertEquals("1001", sent.driverId());
        // Spinner position 1 goes out as header number 2, and in the reply test position 4 goes
        // out as 5; in both the number sent is one above the position.
        assertEquals("2", sent.headerNumber());
        assertEquals("Flat tyre on the Pike, need a replacement car.", sent.body());
        // A message composed from the add button is not a reply, so it carries no reply id.
        assertNull(sent.replyToId());

        // The headers are gone by the time the driver sends: the wait ends with a warning.
        host.click(R.id.addMessageButton);
        // The headers are cleared after the compose screen is open but before sending, so the send
        // must show the warning and the server's count stay at 1.
        ApplicationController.getInstance().setMessageHeaders(null);
        host.click(R.id.message_send);
        assertTrue(host.screenText().contains("Cannot send message at this time"));
        assertEquals(1, Host.backOffice.getSentMessages().size());
    }

    /** A success answer without a message list leaves such a cached list behind. */
    @Test
    public void aCachedAnswerWithoutAListStillOpensMessages() {
        // Saves a MessagesResponse whose MessageList is empty under the name MessagesResponse,
        // then opens Messages, which must still reach the front.
        host.signIn("1002", "5555", "104");
        MessagesResponse cached = new MessagesResponse();
        cached.setMessageList(new MessagesResponse.MessageList());
        ApplicationController.getInstance().persistToFileSystem("MessagesResponse", cached);

        host.click(R.id.mail_image_view);
        host.waitForScreen(Messages.class);
    }

    @Test
    public void sessionExpiryOnTripsOrMessagesReturnsToLogin() {
        // Expiry on Trips shows Session Timed Out; after signing in again, the same broadcast sent
        // while Messages is open must also end on Login with the driver logged off.
        host.signIn("1001", "4321", "101");
        expireSession();
        assertTrue(host.screenText().contains("Session Timed Out"));
        host.signInAgain();
        host.click(R.id.mail_image_view);
        host.waitForScreen(Messages.class);
        expireSession();
        assertFalse(ApplicationController.getInstance().isLoggedOn());
    }

    private void expireSession() {
        // setPackage limits delivery to the app's own receivers; waitForScreen then runs the app
        // until Login is in front.
        host.app.sendBroadcast(new Intent(IntentAction.EXPIRE_SESSION.getActionClass()).setPackage(host.app.getPackageName()));
        host.waitForScreen(Login.class);
    }

    @Test
    public void replyIsTiedToTheShownMessage() {
        // Waits for the headers, since the reply is sent through the same compose screen as a new
        // message.
        openMessages();
        host.waitFor("message headers", () -> ShadowToast.showedToast("Received message headers from host"));
        host.tap("Dispatch");

        host.click(R.id.messageReplyButton);
        ((Spinner) host.view(R.id.spinner_message_subject)).setSelection(4);
        host.type(R.id.message_body, "Thanks, taking Route 1A instead.");
        host.click(R.id.message_send);

        host.waitFor("reply sent", () -> Host.backOffice.getSentMessages().size() == 1);
        SentMessage sent = Host.backOffice.getSentMessages().get(0);
        // The reply carries a reply id, unlike a new message, whose reply id the other test
        // expects to be null.
        assertEquals("501", sent.replyToId());
        assertEquals("5", sent.headerNumber());
        assertEquals("Thanks, taking Route 1A instead.", sent.body());
    }

    @Test
    public void swipeReturnsToTrips() {
        Activity messages = openMessages();

        // Five events 20 ms apart run from x 900 to 300 at y 400, a 600-pixel right-to-left swipe
        // over 80 ms that must bring Trips to the front.
        long t = SystemClock.uptimeMillis();
        float[] xs = {900, 750, 600, 450, 300};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last UP, and the three between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            messages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], 400, 0));
        }

        host.waitForScreen(Trips.class);
    }

    /** Signs in, waits for the first poll and opens Messages from the mail image. */
    private Activity openMessages() {
        host.signIn("1001", "4321", "101");
        // Waits until the first poll counts exactly one new mail, so the tests that tap Dispatch
        // start from a known unread state.
        host.waitFor("messages polled", () -> ApplicationController.getInstance().getNewMailCount() == 1);
        host.click(R.id.mail_image_view);
        return host.waitForScreen(Messages.class);
    }

    private List<String> notifications() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a null ticker text into "null" instead of throwing, so contains
            // just fails to match.
            texts.add(String.valueOf(n.tickerText));
        }
        return texts;
    }

    private int mailImage() {
        ImageView mail = host.view(R.id.mail_image_view);
        // Gives the resource id the drawable was created from, which the tests compare with
        // R.drawable constants.
        return shadowOf(mail.getDrawable()).getCreatedFromResId();
    }

    /** The subject line of the list row for this subject, or null. */
    private TextView row(String subject) {
        ListView list = host.view(R.id.summaryListView);
        // Only rows laid out as the list's children are searched, so a row scrolled out of view
        // gives null just as a missing subject does.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView top = list.getChildAt(i).findViewById(R.id.toptext);
            if (subject.contentEquals(top.getText())) {
                return top;
            }
        }
        return null;
    }

    private int color(int id) {
        // Resolves the colour resource to the ARGB value that getCurrentTextColor returns, so the
        // two compare with assertEquals.
        return host.app.getResources().getColor(id);
    }
}
