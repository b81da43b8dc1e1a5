/*
 * Shows a list of messages and the body of the selected one, and lets the user acknowledge and
 * send messages while also hosting zone and signal views. Each onResume either sends a logged-off
 * user to Login or, in a fixed order, builds the list adapter, registers a
 * MessagesBroadcastReceiver, fills the list from the cached MessagesResponse, requests message
 * headers if none are held and restores the last selected message; onPause unregisters the
 * receiver. Requests go out as broadcasts built by IntentFactory, and replies come back as
 * broadcasts that the receiver routes to the list, the action bar, the zone view or the session.
 * The messages list is shared by the receiver, the adapter and the click handlers, while the
 * controller's message map and last-selected number carry the selection across resumes.
 */
package com.melrelio.pocketnet.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.AvailableZones;
import com.melrelio.pocketnet.entities.BookInZoneResponse;
import com.melrelio.pocketnet.entities.MessagesResponse;
import com.melrelio.pocketnet.entities.MessagesResponse.Message;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.QueuePositionResponse;
import com.melrelio.pocketnet.entities.SendMessageRequestParameters;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.MessagesResult;
import com.melrelio.pocketnet.enums.SendMessageResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.ui.utility.GestureFilter;
import com.melrelio.pocketnet.ui.utility.ViewTool;
import com.melrelio.pocketnet.ui.views.ActionBarView;
import com.melrelio.pocketnet.ui.views.MessageHeaderView;
import com.melrelio.pocketnet.ui.views.ZoneView;
import com.melrelio.pocketnet.ui.widgets.MessageAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Messages extends Activity implements GestureFilter.SimpleGestureListener {
  private static String TAG = Trips.class.getCanonicalName();
  /**
   * Static and assigned only in bindComponents, so both the static getter below and every instance
   * use the same controller.
   */
  private static ApplicationController applicationController;

  private ActionBarView actionBarView;
  private TextView summaryHeader;
  private TextView summaryHeader2;
  private TextView detailText;
  private ListView summaryList;
  private MessagesBroadcastReceiver intentReceiver;
  private MessageAdapter messageAdapter;
  /**
   * The same list instance is handed to the adapter, so adding to it and calling
   * notifyDataSetChanged updates the visible rows; full reloads clear it first.
   */
  private ArrayList<Message> messages = new ArrayList<Message>();
  private ImageView addMessageImage;
  private MessageHeaderView messageHeaderView;
  /**
   * Stays -1 until setMessageDetail parses a selected message's id.
   */
  private int currentMessageId = -1;
    private GestureFilter gestureFilter;
    private ZoneView zoneView;


    /***
   * Returns the number of the last selected message.
   */
  public static String getCurrentlSelectedMessage() {
    // Relies on the static controller set in bindComponents, so it must be called only after a
    // Messages instance has run onCreate.
    return applicationController.getLastSelectedMessageNo();
  }

    @Override
  public void onBackPressed() {

    // Back navigation is disabled on this screen
    

  }

  /**
   * Non-static inner class, so besides messagesActivity it also reaches the outer fields such as
   * messages and summaryHeader2 directly.
   */
  public class MessagesBroadcastReceiver extends BroadcastReceiver {
    private final Messages messagesActivity;

    MessagesBroadcastReceiver(Messages messagesActivity) {
      this.messagesActivity = messagesActivity;
    }

    public void onReceive(Context context, Intent intent) {

      // Maps the action string to the enum; actions with no case below fall through the switch and
      // do nothing.
      IntentAction action = IntentAction.toMdaAction(intent.getAction());
      String message;

      switch (action) {

                case MODEM_SIGNAL_RESPONSE:
                    messagesActivity.actionBarView.setModemSignalIcon();


                    break;

                case AVAILABLE_ZONES:

                    AvailableZones zoneData = (AvailableZones) intent.getSerializableExtra(IntentActionField.AVAILABLE_ZONES_DATA.getFieldName());

                    messagesActivity.zoneView.receivedZones(zoneData);
                    break;
            case BOOKIN_ZONE_RESPONSE:
                BookInZoneResponse bookInZoneResponse;
                bookInZoneResponse = (BookInZoneResponse) intent.getSerializableExtra(IntentActionField.BOOKIN_ZONE_RESPONSE_DATA.getFieldName());
                messagesActivity.zoneView.receivedBookInResponse(bookInZoneResponse);

                break;

                case QUEUE_POSITION_RESPONSE:
                    QueuePositionResponse queuePositionResponse = (QueuePositionResponse) intent.getSerializableExtra(IntentActionField.QUEUE_POSITION_RESPONSE_DATA.getFieldName());
                    messagesActivity.zoneView.receivedQueuePositionResponse(queuePositionResponse);
                    break;

        case MESSAGES_RESPONSE:
          MessagesResponse messagesResponse = (MessagesResponse) intent.getSerializableExtra(IntentActionField.MESSAGES_RESPONSE_DATA.getFieldName());

          // A successful response replaces the list outright, by clearing it before adding, and
          // hides the empty-state header.
          if (messagesResponse.isResponseSuccessful()) {
            Toast toast = Toast.makeText(context, "Received Messages from Host", Toast.LENGTH_SHORT);
            toast.show();
            messages.clear();
            addMessagesToArray(messagesResponse);
                        messagesActivity.actionBarView.setMailIcon();
            initializeLastUpdateTime();
            summaryHeader2.setVisibility(View.GONE);

          } else if (messagesResponse.getMessagesResult() == MessagesResult.NO_ASSIGNED_MESSAGES) {
            // With no assigned messages the current list is left untouched, but the last update
            // time is refreshed and the empty-state header is shown.
            initializeLastUpdateTime();
            summaryHeader2.setVisibility(View.VISIBLE);
          } else if (messagesResponse.getMessagesResult() == MessagesResult.INVALID_DRIVER_TOKEN) {
            // An invalid token ends the session instead of showing an error.
            applicationController.closeSession(context);

          } else {
            // Any other result is reported with the result's own description.
            message = "Could not retrieve messages - " + messagesResponse.getMessagesResult().getDesc();
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
          }

          break;

        case MESSAGE_HEADERS_RESPONSE:
          message = "Received message headers from host";
          Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
          toast.show();
          break;

        case SEND_MESSAGE_RESPONSE:
          // The progress dialog is cleared before the result is checked, so success and failure
          // both dismiss it.
          messagesActivity.messageHeaderView.clearProcessingDialog();
          SendMessageResult sendMessageResult = (SendMessageResult) intent.getSerializableExtra(IntentActionField.SEND_MESSAGE_RESPONSE_DATA.getFieldName());

          // Both success codes count as sent.
          if (sendMessageResult == SendMessageResult.SUCCESS || sendMessageResult == SendMessageResult.SUCCESS_ACCEPTED) {
            message = "Message Sent";
            // Reuses the toast variable declared in the MESSAGE_HEADERS_RESPONSE case, which is
            // legal because a declaration inside a switch is scoped to the whole switch block.
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
          } else if (sendMessageResult == SendMessageResult.INVALID_DRIVER_TOKEN) {
            applicationController.closeSession(context);
          } else {
            message = "Message Not Sent - " + sendMessageResult.getDesc();
            // Failures use the long duration so the description stays readable.
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
          }
          break;

        case EXPIRE_SESSION:
          applicationController.closeSession(context);
          break;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bindComponents();
  }

  /**
   * Runs once from onCreate; onResume depends on every field set here, including the static
   * controller.
   */
  private void bindComponents() {
    setContentView(R.layout.messages);
    // The activity is passed as both host and listener, so swipes detected by the filter come back
    // to onSwipe.
    gestureFilter = new GestureFilter(Messages.this,Messages.this);
    actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);
    summaryHeader = (TextView) findViewById(R.id.summaryHeader);
    summaryHeader2 = (TextView) findViewById(R.id.summaryHeader2);

    summaryList = (ListView) findViewById(R.id.summaryListView);
    detailText = (TextView) findViewById(R.id.detailText);
    messageHeaderView = (MessageHeaderView) findViewById(R.id.message_header_view);
    addMessageImage = (ImageView) findViewById(R.id.addMessageButton);
    zoneView = (ZoneView) findViewById(R.id.zone_view);
    applicationController = ApplicationController.getInstance();
    // Long-pressing a list row opens the menu built in onCreateContextMenu.
    registerForContextMenu(summaryList);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {

    super.onResume();

    // A logged-off user is sent to Login; any receiver still held is dropped first so no
    // broadcasts reach this screen.
    if(!applicationController.isLoggedOn()){
      unregisterListener();
      Intent login = new  Intent(getApplicationContext(),Login.class);
      startActivity(login);

    }else {

      // Order matters: initializeComponents creates messageAdapter, which addMessagesToArray needs
      // during the cache load, and the cache load fills the message map that resumePreviousMessage
      // reads.
      initializeComponents();
      initializeReceiver();
      loadMessagesFromCache();
      loadMessageHeaders();
      initializeCurrentZone();
      initializeLastUpdateTime();
      resumePreviousMessage();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with initializeReceiver in onResume, so the receiver is only registered while the
    // screen is in the foreground.
    unregisterListener();
  }

  private void initializeComponents() {
    // Any exception is logged and the remaining setup steps in this block are skipped.
    try {
      actionBarView.setTitleText(getResources().getString(R.string.messages_activity_title));

      // A new adapter is built on each resume but over the same messages list.
      messageAdapter = new MessageAdapter(this, R.layout.message_row, messages);
      summaryList.setAdapter(messageAdapter);
      summaryList.setScrollbarFadingEnabled(false);
      summaryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      messageHeaderView.clearMessageHeader();

      summaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          // The click position indexes messages directly because the adapter is backed by that
          // list.
          Message message = messages.get(position);
          setMessageDetail(message);
          ackMessage(message);
        }
      });

      addMessageImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          List<CharSequence> headers = messageHeaderView.getMessageHeaders();

          // A null or empty header list means no message can be composed, so an alert is shown
          // instead of the dialog.
          if (headers != null && headers.size() > 0) {
            messageHeaderView.displayMessageDialog(Messages.this, headers, false);
          } else {
            ViewTool.showAlertDialog(Messages.this, "Cannot send message at this time", "Unable to build message response headers", ViewTool.DialogIcon.ALERT);
          }
        }


      });
    } catch (Exception e) {
      AppLog.e(TAG, "Caught in initializeComponents - " + e);
    }

  }

  private void initializeReceiver() {

    try {
      // Lists the eight actions the receiver handles; an action left out here never reaches
      // onReceive.
      IntentFilter filter = new IntentFilter();
      filter.addAction(IntentAction.MESSAGES_RESPONSE.getActionClass());
      filter.addAction(IntentAction.MESSAGE_HEADERS_RESPONSE.getActionClass());
      filter.addAction(IntentAction.SEND_MESSAGE_RESPONSE.getActionClass());
            filter.addAction(IntentAction.AVAILABLE_ZONES.getActionClass());
            filter.addAction(IntentAction.BOOKIN_ZONE_RESPONSE.getActionClass());
            filter.addAction(IntentAction.QUEUE_POSITION_RESPONSE.getActionClass());
      filter.addAction(IntentAction.EXPIRE_SESSION.getActionClass());
            filter.addAction(IntentAction.MODEM_SIGNAL_RESPONSE.getActionClass());


      // A fresh receiver is registered on every resume, matched by unregisterListener on pause.
      intentReceiver = new MessagesBroadcastReceiver(this);
      registerReceiver(intentReceiver, filter);
    } catch (Exception e) {
      AppLog.e(TAG, "Caught in initializeReceiver - " + e);
    }

  }

  private void loadMessagesFromCache() {
    // The cache is looked up by the class's simple name; null means nothing has been cached yet.
    MessagesResponse cachedMessageResponse = (MessagesResponse) applicationController.getFromFileSystem(MessagesResponse.class.getSimpleName());

    if (cachedMessageResponse != null) {
      Toast toast = Toast.makeText(getBaseContext(), "Loading messages from cache", Toast.LENGTH_SHORT);
      toast.show();
      messages.clear();
      List<Message> cachedMessages = cachedMessageResponse.getMessageList().getMessages();
      // Logs 0 rather than failing when the cached list is null.
      AppLog.d(TAG, "NUMBER OF MESSAGES IN SUMMARY: " + (cachedMessages == null ? 0 : cachedMessages.size()));

      addMessagesToArray(cachedMessageResponse);
      summaryHeader2.setVisibility(View.GONE);
    } else {
      // With no cache the list is left as it is and the empty-state header is shown.
      summaryHeader2.setVisibility(View.VISIBLE);
    }

  }

  private void loadMessageHeaders() {
    // Headers are requested only while the controller holds none, so they are not fetched again on
    // every resume once held.
    if (applicationController.getMessageHeaders() == null) {
      PocketNetRequestParameters requestParams = new PocketNetRequestParameters();
      requestParams.setDriverToken(ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getDriverToken());
      Intent intent = IntentFactory.getIntent(IntentAction.MESSAGE_HEADERS_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA, requestParams);
      this.sendBroadcast(intent);
    }
  }

    private void initializeCurrentZone() {
        zoneView.setZoneNameAndTime();
    }

  private void initializeLastUpdateTime() {
    String lastUpdateTime = applicationController.getLastUpdatedMessageSummaryTime();

    // Without a recorded update time the header is hidden rather than showing an empty value.
    if (lastUpdateTime == null) {
      summaryHeader.setVisibility(View.GONE);
    } else {
      summaryHeader.setVisibility(View.VISIBLE);
      summaryHeader.setText(lastUpdateTime);
    }
  }

  private void resumePreviousMessage() {
    String lastMessageNo = applicationController.getLastSelectedMessageNo();

    if (lastMessageNo != null) {
      // The map is filled by addMessagesToArray; if the stored number is not in it, no detail is
      // shown.
      Message message = applicationController.getMessageMap().get(lastMessageNo);
      if (message != null) {
        setMessageDetail(message);
      }
    }
  }

  private void setMessageDetail(Message message) {

    String body = message.getMessageBody();
    // The id string must be numeric; for example "42" gives currentMessageId 42, and a non-numeric
    // id makes parseInt throw NumberFormatException.
    currentMessageId = (Integer.parseInt(message.getMessageId()));
    messageHeaderView.setMessageHeader(currentMessageId, message.getSubjectHeader());
    detailText.setText(body);
    // Stored as the original string so resumePreviousMessage can use it as the map key.
    applicationController.setLastSelectedMessageNo(message.getMessageId());
  }

  private void ackMessage(Message message) {
    // Only unacknowledged messages trigger a request; already acknowledged ones are just logged.
    if (!message.isMessageAck()) {
      SendMessageRequestParameters params = new SendMessageRequestParameters();
      params.setDriverToken(ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getDriverToken());
      params.setMessageId(message.getMessageId());
      Intent intent = IntentFactory.getIntent(IntentAction.ACK_MESSAGE_REQUEST, IntentActionField.POCKETNET_REQUEST_DATA, params);
      this.sendBroadcast(intent);
    } else {
      AppLog.d(TAG, "Message Id " + message.getMessageId() + " already ACK'd, no action");
    }
  }

  private void unregisterListener() {
    // The null check lets this run when nothing is registered, such as on pause after the
    // logged-off path, since unregisterReceiver throws IllegalArgumentException for an
    // unregistered receiver.
    if (intentReceiver != null) {
      //Unregister our receiver
      unregisterReceiver(intentReceiver);
      // Clearing the field makes a second call skip unregistering.
      intentReceiver = null;
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle("Message Action");
    // Both items use group 0 and order 0, with item ids 1 for Reply and 2 for Delete.
    menu.add(0, 1, 0, "Reply");
    menu.add(0, 2, 0, "Delete");

  }

  /**
   * Appends each non-null message to the list and stores it in the controller's map by id; a null
   * response or list only logs a warning. The map is never cleared here, so the same id
   * overwrites: ids "7" and "7" give two list rows but one map entry, the later one.
   */
  private void addMessagesToArray(MessagesResponse messagesResponse) {
    if (messagesResponse != null) {
      List<Message> messageList = messagesResponse.getMessageList().getMessages();

      if (messageList != null) {
        Message message;
        for (Iterator<Message> m = messageList.iterator(); m.hasNext(); ) {
          message = m.next();

          if (message != null) {
            messages.add(message);
            applicationController.getMessageMap().put(message.getMessageId(), message);
            // The adapter is notified after each added message, so it must already exist.
            messageAdapter.notifyDataSetChanged();
          }
        }
      } else {
        AppLog.w(TAG, "Messages not added, list is null");
      }
    } else {
      AppLog.w(TAG, "Messages not added, messageResponse is null");
    }
  }



        /**
         * Feeds every touch to the gesture filter before normal dispatch.
         */
        @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        // Pass touch events to the gesture filter
        this.gestureFilter.onTouchEvent(me);
        // Returning the normal dispatch result keeps list clicks and long presses working
        // alongside swipes.
        return super.dispatchTouchEvent(me);
    }
/**
 * Left and right swipes both open the trips screen; other directions are ignored.
 */
@Override
    public void onSwipe(int direction) {

        switch (direction) {

            case GestureFilter.SWIPE_LEFT :
                startJobs();
                break;
            case GestureFilter.SWIPE_RIGHT :
                startJobs();
                break;

            default:
                break;
        }
    }


    /**
     * Starts Trips on top of this activity without finishing it.
     */
    private void startJobs() {
        Intent intent = new  Intent(getApplicationContext(),Trips.class);
        startActivity(intent);

    }

}
