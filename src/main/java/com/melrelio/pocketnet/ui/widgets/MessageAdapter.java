/*
 * Builds one list row per message, reusing a recycled row view when one is passed in and otherwise
 * inflating the layout resource given to the constructor. The header text gets a style based on
 * the message's state and shows its subject. The row background is highlighted when the message id
 * matches the selection held by Messages. The subtitle shows the message date converted by
 * PocketNetUtility.fromJson, or the raw date text if that conversion throws.
 */
package com.melrelio.pocketnet.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.entities.MessagesResponse;
import com.melrelio.pocketnet.ui.activities.Messages;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<MessagesResponse.Message> {

    private Context context;
    /**
     * The list given to the constructor; getView reads rows from it by position.
     */
    private ArrayList<MessagesResponse.Message> items;
    private int resourceId;

    public MessageAdapter(Context context, int textViewResourceId, ArrayList<MessagesResponse.Message> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the parent's layout params are not applied to the new
            // row's root.
            v = vi.inflate(resourceId, null);
        }

        MessagesResponse.Message m = items.get(position);

        if (m != null) {
            TextView topText = (TextView) v.findViewById(R.id.toptext);
            TextView subText = (TextView) v.findViewById(R.id.subtext);
            LinearLayout messageRowLayout = (LinearLayout) v.findViewById(R.id.message_row_layout_frame);

            if (topText != null) {

                // New is checked first, so a message that is both new and acknowledged gets the
                // new style; a message that is neither gets the completed style.
                if (m.isMessageNew()) {
                    topText.setTextAppearance(v.getContext(), R.style.trip_summary_header_text_new);
                } else if (m.isMessageAck()) {
                    topText.setTextAppearance(v.getContext(), R.style.trip_summary_header_text_updated);
                } else {
                    topText.setTextAppearance(v.getContext(), R.style.trip_summary_header_text_completed);
                }
                topText.setText(m.getSubjectHeader());
            }

            if (messageRowLayout != null) {
                // The background is set only while a message is selected; with no selection the
                // row keeps whatever background it already has.
                if(Messages.getCurrentlSelectedMessage() != null) {
                    if (Messages.getCurrentlSelectedMessage().equals(m.getMessageId())) {
                        messageRowLayout.setBackgroundResource(R.drawable.light_blue);
                    } else {
                        messageRowLayout.setBackgroundResource(R.drawable.black);
                    }
                }
            }

            if (subText != null) {
                // Any exception from fromJson, for example on a date string it cannot parse, falls
                // back to showing the unconverted date.
                try {
                    subText.setText(PocketNetUtility.fromJson(m.getMessageDate()));
                } catch (Exception e) {
                    subText.setText(m.getMessageDate());
                }

            }
        }
        return v;
    }
}
