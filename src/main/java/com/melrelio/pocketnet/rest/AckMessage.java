/*
 * Sends a message acknowledgement to the server as a PUT on the driver's messages resource and
 * reports the outcome to the rest of the app. run lets the request be handed to a thread or
 * executor. callService builds the URL from the base URL and the driver token, and the URL
 * overload then performs the request and maps the response code to an AckMessageResult. In a
 * finally block it queues an intent carrying that result. The response body is only logged, never
 * parsed.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.SendMessageRequestParameters;
import com.melrelio.pocketnet.enums.AckMessageResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;

public class AckMessage extends PocketNetRequest implements Runnable {

  private static final String TAG = AckMessage.class.getCanonicalName();

  private static final String RESOURCE_NAME = "/Driver/{DriverToken}/Messages";

  // Substitution params
  private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
  
  private final SendMessageRequestParameters sendMessageReqeustParams;
  
  public AckMessage(SendMessageRequestParameters params) {
    this.sendMessageReqeustParams = params;
  }

  @Override
  public void run() {
    callService();
  }

  public void callService() {

    // A null driver token makes String.replace throw here, before the request, so no result is
    // announced.
    String populatedResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM_0, sendMessageReqeustParams.getDriverToken());

    String url = getBaseUrl() + populatedResourceName;

    callService(url);

  }

  public void callService(String restUrl) {

    AckMessageResult ackMessageResult = AckMessageResult.UNKNOWN;

    RestClient client = new RestClient(restUrl);
    initializeCommon(client);

    client.AddParam("MessageID", sendMessageReqeustParams.getMessageId());
    
    String response;
    try {
      AppLog.d(TAG, "Calling Service");
      client.Execute(RestClient.RequestMethod.PUT);
      response = client.getResponse();
      AppLog.d(TAG, "Service Response: " + response);
      int responseCode = client.getResponseCode();
      ackMessageResult = AckMessageResult.fromCode(responseCode);
    } catch (Exception ex) {
      // Any failure while executing or reading the response becomes GENERAL_EXCEPTION instead of
      // propagating, so callers learn of errors only through the queued intent.
      ackMessageResult = AckMessageResult.GENERAL_EXCEPTION;
      AppLog.e(TAG, "Caught in callService - " + ex);
    } finally {
      // Runs on both paths, so once the request has been attempted one intent is always queued.
      announceAckMessageResponse(ackMessageResult);
    }

  }

  // Announce ack message response
  private void announceAckMessageResponse(AckMessageResult ackMessageResult) { 

    AppLog.d(TAG, "Broadcasting ack message response");
    
    Intent intent = IntentFactory.getIntent(IntentAction.ACK_MESSAGE_RESPONSE, 
        IntentActionField.SEND_MESSAGE_RESPONSE_DATA,
        ackMessageResult);

    IntentQueue.getInstance().offerIntent(intent);

  }



}
