/*
 * Builds MessageAdapter rows directly from hand-made Message objects. It reads back each row's
 * date text, top text colour and frame background. Host supplies the application, which is wrapped
 * in Theme_Night so that colour and drawable resources resolve under that theme. The last selected
 * message number held in ApplicationController decides which row gets the highlight background.
 */
package com.melrelio.pocketnet.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.melrelio.pocketnet.Host;
import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.MessagesResponse.Message;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageAdapterTest {

    private Host host;
    private Context context;

    @Before
    public void start() {
        host = new Host();
        // Colours and drawables are read through this same themed context, so expected and shown
        // values resolve alike.
        context = new ContextThemeWrapper(host.app, R.style.Theme_Night);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The date is the sender's wall-clock time, whatever its offset; one that can't be read shows as sent. */
    @Test
    public void rowShowsTheDateInTheSendersZone() {
        MessageAdapter adapter = adapter(
                message("1", "0", "0", "/Date(1797424800000-0500)/"),
                message("2", "0", "0", "/Date(1797424800000+0530)/"),
                message("3", "0", "0", "/Date(1797424800000)/"),
                message("4", "0", "0", "this morning"));

        // The instant is 12:40 UTC. That is 7:40 AM at -5 h, 6:10 PM at +5:30, and 12:40 PM with
        // no offset.
        assertEquals("12/16/2026 7:40 AM", text(adapter, 0, R.id.subtext));
        assertEquals("12/16/2026 6:10 PM", text(adapter, 1, R.id.subtext));
        assertEquals("12/16/2026 12:40 PM", text(adapter, 2, R.id.subtext));
        // A date that isn't in wire form is shown as the raw string.
        assertEquals("this morning", text(adapter, 3, R.id.subtext));
    }

    /** New messages stand out, read ones differ from the rest, and the one shown is highlighted. */
    @Test
    public void rowMarksNewReadAndSelectedMessages() {
        // The arguments after the id are the new flag and the ack flag. 501 is new and acked, 498
        // is only acked, and 497 is neither; they map to green, yellow and white below.
        MessageAdapter adapter = adapter(
                message("501", "1", "1", "/Date(0)/"),
                message("498", "0", "1", "/Date(0)/"),
                message("497", "0", "0", "/Date(0)/"));
        // 498 is row 1, so only row 1 gets light_blue, and the others get black.
        ApplicationController.getInstance().setLastSelectedMessageNo("498");

        int[] colors = {R.color.green, R.color.yellow, R.color.white};
        for (int i = 0; i < colors.length; i++) {
            // A null convertView and parent make the adapter inflate a fresh row on every call.
            View row = adapter.getView(i, null, null);
            assertEquals("row " + i, context.getColor(colors[i]), ((TextView) row.findViewById(R.id.toptext)).getCurrentTextColor());
            int background = ((ColorDrawable) row.findViewById(R.id.message_row_layout_frame).getBackground()).getColor();
            // Backgrounds are compared as ColorDrawable colours, so both the row frame and the
            // drawable resources must be plain colours.
            assertEquals("row " + i, drawableColor(i == 1 ? R.drawable.light_blue : R.drawable.black), background);
        }
    }

    private int drawableColor(int id) {
        return ((ColorDrawable) context.getDrawable(id)).getColor();
    }

    private MessageAdapter adapter(Message... messages) {
        // The list is copied into an ArrayList because Arrays.asList is fixed-size, and this gives
        // the adapter a resizable list.
        return new MessageAdapter(context, R.layout.message_row, new ArrayList<>(Arrays.asList(messages)));
    }

    private String text(MessageAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    private static Message message(String id, String isNew, String isAck, String date) {
        Message m = new Message();
        m.setMessageId(id);
        m.setSubjectHeader("Subject " + id);
        m.setMessageNew(isNew);
        m.setMessageAck(isAck);
        // The date string is stored as given; the adapter does the parsing when it builds the row.
        m.setMessageDate(date);
        return m;
    }
}
