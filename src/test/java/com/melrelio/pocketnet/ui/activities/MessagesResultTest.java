/*
 * Drives the Messages screen through Host against its backOffice, setting the message poll to 15
 * seconds so that poll answers arrive within the waits. pollResults follows three poll answers in
 * order. A 401 shows "No messages" and the plain mail icon. A message added for the driver shows
 * up and switches the icon to mail_1. A revoked token returns the app to Login with a session
 * alert and logs it off. refusedMessageSaysWhy sends a message that the back office refuses, and
 * checks for the toast and that nothing was stored.
 */
package com.melrelio.pocketnet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.melrelio.pocketnet.Host;
import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.ApplicationController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** How Messages handles what the back office answers to the message poll and to a sent message. */
@RunWith(RobolectricTestRunner.class)
public class MessagesResultTest {

    private Host host;

    @Before
    public void start() {
        host = new Host();
        // A 15-second poll makes sure at least one poll falls inside the 40-second waits below.
        ApplicationController.getInstance().getSharedPreferences().edit()
                .putString(ApplicationController.PREF_UPDATE_MESSAGES_FREQUENCY, "15").commit();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** No messages (401), then one from dispatch (200), then a revoked token (400). */
    @Test
    public void pollResults() {
        host.signIn("1002", "5555", "104");
        host.click(R.id.mail_image_view);
        host.waitForScreen(Messages.class);
        // "Updated on" appears only after a poll answer has been handled, so the checks that
        // follow see that answer.
        host.waitFor("no messages", () -> host.screenText().contains("Updated on"));
        assertTrue(host.screenText().contains("No messages"));
        assertEquals(R.drawable.mail, mailImage());

        Host.backOffice.addMessage("1002", "Dispatch", "Please call the garage.");
        // The message is added after the screen opens, so it appears only on a later poll; 40
        // seconds covers more than two 15-second intervals.
        host.waitFor("first message", () -> host.screenText().contains("Dispatch"), 40000);
        assertFalse(host.screenText(), host.screenText().contains("No messages"));
        assertEquals(R.drawable.mail_1, mailImage());

        Host.backOffice.revokeToken("1002");
        host.waitForScreen(Login.class);
        // A revoked token is noticed only on the next poll, so this wait is long too, and the test
        // ends with the app no longer logged on.
        host.waitFor("session alert", () -> host.screenText().contains("Session Timed Out"), 40000);
        assertFalse(ApplicationController.getInstance().isLoggedOn());
    }

    /** A message the back office refuses (401) says why and is not kept. */
    @Test
    public void refusedMessageSaysWhy() {
        host.signIn("1001", "4321", "101");
        host.click(R.id.mail_image_view);
        host.waitForScreen(Messages.class);
        host.waitFor("message headers", () -> ShadowToast.showedToast("Received message headers from host"));

        host.click(R.id.addMessageButton);
        host.click(R.id.message_send);

        // The toast must give the back office's reason, and the backOffice's list of sent messages
        // must stay empty.
        host.waitFor("refusal", () -> ShadowToast.showedToast("Message Not Sent - The message is invalid or does not exist"));
        assertTrue(Host.backOffice.getSentMessages().isEmpty());
    }

    private int mailImage() {
        ImageView mail = host.view(R.id.mail_image_view);
        // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
        // compared with R.drawable.mail and mail_1.
        return shadowOf(mail.getDrawable()).getCreatedFromResId();
    }
}
