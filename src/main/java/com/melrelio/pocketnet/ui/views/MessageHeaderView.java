/*
 * Shows one message's header text with a reply button, and runs the compose flow for replies and
 * new messages. setMessageHeader sets the header text and a shared static message id, and
 * clearMessageHeader resets both. Tapping reply collects header strings from the
 * ApplicationController's cached response and opens a dialog with a subject spinner and a body
 * field. On send, the chosen spinner position and the body become SendMessageRequestParameters,
 * broadcast as a SEND_MESSAGE_REQUEST intent. The progress dialog opened by the send stays up
 * until clearProcessingDialog is called or the send fails before the broadcast.
 */
package com.melrelio.pocketnet.ui.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.MessageHeadersResponse;
import com.melrelio.pocketnet.entities.SendMessageRequestParameters;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.activities.Messages;
import com.melrelio.pocketnet.ui.utility.ViewTool;

import java.util.ArrayList;
import java.util.List;

public class MessageHeaderView extends LinearLayout {

    private static final String TAG = MessageHeaderView.class.getCanonicalName();

    private Context context;
    private TextView headerTextView;
    private ImageView replyButton;
    private ProgressDialog processingDialog = null;
    private Dialog messageDialog;

    /**
     * Static, so one value is shared by every MessageHeaderView instance; -1 means no message is
     * set.
     */
    private static int currentMessageId = -1;

    public MessageHeaderView(Context context) {
        super(context);
        inflateView(context);
        this.context = context;
        // Made in code, the view has no inflater to call onFinishInflate, so it is called here.
        onFinishInflate();
    }

    /**
     * Used for XML inflation, where the framework calls onFinishInflate itself after construction,
     * which binds the child views.
     */
    public MessageHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflateView(context);
        this.context = context;
    }

    /**
     * Attaches the layout's children directly to this LinearLayout because attachToRoot is true. A
     * failure is only printed, and the findViewById calls in onFinishInflate would then return
     * null.
     */
    private void inflateView(Context context) {
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.message_header_view, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the shared id, blanks the text and hides the reply button.
     */
    public void clearMessageHeader() {
        currentMessageId = -1;
        headerTextView.setText("");
        replyButton.setVisibility(GONE);
    }

    public void setMessageHeader(int messageId, String messageHeader) {
        currentMessageId = messageId;
        headerTextView.setText(messageHeader);
        // Only a non-negative id shows the button. A call with -1 leaves the button's visibility
        // as it was, so clearMessageHeader is what hides it again.
        if ( messageId > -1 ) {
            replyButton.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerTextView = (TextView) findViewById(R.id.messageHeaderTextView);

        replyButton = (ImageView) findViewById(R.id.messageReplyButton);
        replyButton.setVisibility(View.GONE);

        // The reply dialog opens only when at least one header string exists. getMessageHeaders
        // returns an empty list, not null, when nothing is cached, so the null check and the size
        // check both fall through to the alert.
        replyButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                List<CharSequence> headers = getMessageHeaders();
                if ( headers != null && headers.size() > 0 ) {
                    displayReplyDialog(headers);
                } else {
                    ViewTool.showAlertDialog(context, "Cannot send reply at this time",
                            "Unable to build message response headers", ViewTool.DialogIcon.ALERT);
                }
            }
        });
    }

    private void displayReplyDialog(List<CharSequence> headers) {
        displayMessageDialog(context, headers, true);
    }

    /**
     * Builds a fresh Dialog on each call and keeps it in messageDialog so the button listeners can
     * cancel it. The spinner lists the given headers in order. Its selected position, not its
     * text, is what sendMessage receives and looks up by index in ApplicationController.
     */
    public void displayMessageDialog(Context context, List<CharSequence> headers, final boolean isReply) {
        try {
            messageDialog = new Dialog(context);
            messageDialog.setContentView(R.layout.message_create);
            if ( isReply ) {
                // The title reuses whatever the header view currently shows; for example, header
                // text Pickup delay gives Reply to Pickup delay.
                messageDialog.setTitle("Reply to " + headerTextView.getText());
            } else {
                messageDialog.setTitle("New Message");
            }
            messageDialog.setCancelable(true);
            messageDialog.setCanceledOnTouchOutside(true);

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, headers);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            final Spinner spinner = (Spinner) messageDialog.findViewById(R.id.spinner_message_subject);
            spinner.setAdapter(adapter);
            final EditText msg = (EditText) messageDialog.findViewById((R.id.message_body));

            Button cancelButton = (Button) messageDialog.findViewById(R.id.message_cancel);
            Button sendButton = (Button) messageDialog.findViewById(R.id.message_send);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.cancel();
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The body is sent as typed, with no empty check. The compose dialog is closed
                    // only after sendMessage has opened its progress dialog.
                    int spinnerIdx = spinner.getSelectedItemPosition();
                    sendMessage(spinnerIdx, msg.getText().toString(), isReply);
                    messageDialog.cancel();
                }
            });

            messageDialog.show();
        } catch (Exception e) {
            AppLog.e(TAG, "Caught in displayMessageDialog - " + e);
            e.printStackTrace();
        }
    }

    /**
     * Walks the cached response and collects each non-null header text in order, logging and
     * skipping null texts. When the response or its header list is missing, it returns an empty
     * list, never null.
     */
    public List<CharSequence> getMessageHeaders() {
        MessageHeadersResponse messageHeadersResponse = ApplicationController.getInstance().getMessageHeaders();
        List<CharSequence> headerStrings = new ArrayList<CharSequence>();
        if ( messageHeadersResponse != null ) {
            List<MessageHeadersResponse.MessageHeader> headers = messageHeadersResponse.getMessageHeadersList().getMessageHeaders();
            if ( headers != null ) {
                for ( MessageHeadersResponse.MessageHeader header : headers ) {
                    String headerText = header.getHeaderText();
                    if ( headerText != null ) {
                        headerStrings.add(headerText);
                    } else {
                        AppLog.d(TAG, "Header text is null");
                    }
                }
            } else {
                AppLog.d(TAG, "Headers are null");
            }
        } else {
            AppLog.d(TAG, "MessageHeaderResponse is null");
        }

        return headerStrings;
    }

    /**
     * The progress dialog stays open after the broadcast. Only clearProcessingDialog, a header
     * that can no longer be found or an exception in this method closes it.
     */
    private void sendMessage(int headerIdx, String msg, boolean isReply) {
        // The selected message id is used both in the reply's progress text and as the reply's
        // message id.
        String currentMsgId = Messages.getCurrentlSelectedMessage();
        String dialogText;
        if ( isReply ) {
            dialogText = "Sending reply for Message " + currentMsgId;
        } else {
            dialogText = "Sending message";
        }
        processingDialog = ProgressDialog.show(context, "",
                dialogText, true);
        processingDialog.show();
        try {
            MessageHeadersResponse.MessageHeader header = ApplicationController.getInstance().getMessageHeaderFromIdx(headerIdx);
            if ( header != null ) {
                SendMessageRequestParameters params = new SendMessageRequestParameters();
                // A null anywhere along this chain throws. The catch below then closes the
                // progress dialog and logs the error.
                params.setDriverToken(ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getDriverToken());
                params.setHeaderNumber(header.getHeaderNumber());
                params.setMessageBody(msg);
                // A new message carries a null message id, while a reply carries the selected one.
                if ( !isReply ) {
                    currentMsgId = null;
                }
                params.setMessageId(currentMsgId);
                Intent intent = IntentFactory.getIntent(IntentAction.SEND_MESSAGE_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA, params);
                // The request is handed off by broadcast, and no result is awaited here.
                context.sendBroadcast(intent);
            } else {
                processingDialog.cancel();
                ViewTool.showAlertDialog(context, "Cannot send message at this time",
                        "Unable to build message response headers", ViewTool.DialogIcon.ALERT);
            }
        } catch (Exception e) {
            if ( processingDialog != null ) {
                processingDialog.cancel();
            }
            AppLog.e(TAG, "Caught in sendMessage - " + e);
        }
    }

    /**
     * Cancels only the dialog from the latest sendMessage, since each send replaces this field.
     */
    public void clearProcessingDialog() {
        if ( processingDialog != null ) {
            processingDialog.cancel();
        }
    }

    public ImageView getReplyButton() {
        return replyButton;
    }
}
