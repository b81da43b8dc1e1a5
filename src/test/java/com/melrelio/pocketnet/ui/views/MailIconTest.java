/*
 * Parses a poll answer with Gson and puts its new-message count into ApplicationController. It
 * then asks the action bar in the messages layout to refresh its mail image and checks which
 * drawable that image shows. The count travels from MessagesResponse through the app singleton to
 * setMailIcon, which reads it there rather than taking an argument.
 */
package com.melrelio.pocketnet.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.MessagesResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailIconTest {

    /** Only messages flagged "1" count as new; the action bar has images up to 10, then 10+. */
    @Test
    public void mailImageShowsTheNewMessagesOfThePoll() {
        // No activity is used: the layout is inflated from the application context wrapped in
        // Theme_Night.
        View screen = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Night))
                .inflate(R.layout.messages, null);
        ActionBarView bar = screen.findViewById(R.id.action_bar_view);
        ImageView mail = screen.findViewById(R.id.mail_image_view);

        // Each pair gives a new-message count and the expected image. 0 gives plain mail, 10 still
        // has its own image, and 11 gives the 10-plus one.
        int[][] cases = {{0, R.drawable.mail}, {10, R.drawable.mail_10}, {11, R.drawable.mail_10_plus}};
        for (int[] c : cases) {
            // poll(11) yields 13 messages, and getNewMessageCount must return 11 because the two
            // fixed entries don't count.
            ApplicationController.getInstance().setNewMailCount(poll(c[0]).getMessageList().getNewMessageCount());
            bar.setMailIcon();
            assertEquals("new messages: " + c[0], c[1], shadowOf(mail.getDrawable()).getCreatedFromResId());
        }
    }

    /** A poll's answer with this many new messages, one read one and one without the flag. */
    private static MessagesResponse poll(int newOnes) {
        // There are two fixed entries. One has the new flag "0" and is acknowledged. The other
        // carries only an id and no flags. Neither may count as new.
        StringBuilder list = new StringBuilder("{\"ISMessageNew\":\"0\",\"ISMessageAck\":\"1\"},{\"MessageID\":\"7\"}");
        for (int i = 0; i < newOnes; i++) {
            // Each added entry is flagged new and not yet acknowledged.
            list.append(",{\"ISMessageNew\":\"1\",\"ISMessageAck\":\"0\"}");
        }
        // The list is wrapped as Messages.Message[...] so its keys match the JSON names
        // MessagesResponse reads.
        return new Gson().fromJson("{\"Messages\":{\"Message\":[" + list + "]}}", MessagesResponse.class);
    }
}
