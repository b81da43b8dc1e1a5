/*
 * Sends a driver message to the server and broadcasts the result code. callService() substitutes
 * the driver token into the resource path. callService(String) then sends a PUT carrying the
 * message as JSON text in a single Message parameter and maps the HTTP status to a
 * SendMessageResult. A finally block announces that result on the IntentQueue, and the response
 * body is only logged.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.SendMessageRequestParameters;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.SendMessageResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;

import org.json.JSONObject;

public class SendMessage extends PocketNetRequest implements Runnable
{
	private static final String TAG = SendMessage.class.getCanonicalName();
	private static final String RESOURCE_NAME = "/SendMessage/Driver/{DriverToken}/Messages";
	private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
	
	private final SendMessageRequestParameters sendMessageReqeustParams;
	
	public SendMessage(SendMessageRequestParameters sendMessageReqeustParams)
	{
	    this.sendMessageReqeustParams = sendMessageReqeustParams;
	}
	
	@Override
	public void run()
	{
	    callService();
	}
	
	public void callService()
	{
	    String populatedResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM_0,
                    sendMessageReqeustParams.getDriverToken());
	    callService(getBaseUrl() + populatedResourceName);
	}
	
	public void callService(String restUrl)
	{
	    SendMessageResult sendMessageResult = SendMessageResult.UNKNOWN;
	    RestClient client = new RestClient(restUrl);
            initializeCommon(client);
            
            String queryString = createQueryString();
            AppLog.d(TAG, "SendMessage QS: " + queryString);
            // PUT carries params in the query string, so the JSON text travels URL-encoded in the
            // URL after "?Message=".
            client.AddParam("Message", queryString);
            
            try
            {
                AppLog.d(TAG, "Calling Service");

                client.Execute(RestClient.RequestMethod.PUT);
                String response = client.getResponse();
                AppLog.d(TAG, "Service Response: " + response);
                // No body is parsed here; the status code alone sets the result.
                sendMessageResult = SendMessageResult.fromCode(client.getResponseCode());
            }
            catch (Exception e)
            {
                // Any exception from Execute replaces the result, and the finally block still
                // announces GENERAL_EXCEPTION.
                sendMessageResult = SendMessageResult.GENERAL_EXCEPTION;
                AppLog.e(TAG, "Caught in callService - " + e);
            }
            finally
            {
                announceSendMessageResponse(sendMessageResult);
            }
	}
	
	private String createQueryString()
	{
	    JSONObject json = new JSONObject();
	    
	    try
            {
                json.put("HeaderNumber", this.sendMessageReqeustParams.getHeaderNumber());
                json.put("MessageBody", this.sendMessageReqeustParams.getMessageBody());
                
                // Leaves the MessageID key out entirely when there is no id.
                if (this.sendMessageReqeustParams.getMessageId() != null)
                {
                    json.put("MessageID", this.sendMessageReqeustParams.getMessageId());
                }
            }
            catch(Exception e)
            {
                AppLog.e(TAG, "Caught in createQueryString - " + e);
            }

            return json.toString();
	}
	
	private void announceSendMessageResponse(SendMessageResult sendMessageResult)
        {
            AppLog.d(TAG, "Broadcasting send message response");

            Intent intent = IntentFactory.getIntent(IntentAction.SEND_MESSAGE_RESPONSE,
                    IntentActionField.SEND_MESSAGE_RESPONSE_DATA, sendMessageResult);

            IntentQueue.getInstance().offerIntent(intent);
        }
}
