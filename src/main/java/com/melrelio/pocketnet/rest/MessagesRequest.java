/*
 * Fetches the driver's message summary with an HTTP GET, picks an outcome from the status code
 * and, on success, parses the JSON body, persists it, records the summary time and new-mail count,
 * and may queue a new-mail notification. callService() builds the URL from the configured base URL
 * and the driver token, then hands it to callService(String), which does the work. run() lets the
 * request execute on a worker thread. On every path, the finally block stamps the result onto a
 * response object and queues one broadcast Intent carrying it.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.MessagesResponse;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.MessagesResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;
import com.google.gson.Gson;

import java.util.Objects;

public class MessagesRequest extends PocketNetRequest implements Runnable {
	private static final String TAG = MessagesRequest.class
			.getCanonicalName();

	/**
	 * The placeholder is swapped literally by String.replace, so token "abc" gives
	 * "/Messages/Driver/abc/Messages".
	 */
	private static final String RESOURCE_NAME = "/Messages/Driver/{DriverToken}/Messages";
	private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";

	/**
	 * Shared singleton fetched once when the class loads and used for persistence and mail-count
	 * state.
	 */
	private static ApplicationController applicationController = ApplicationController.getInstance();

	private final String driverToken;

	public MessagesRequest(PocketNetRequestParameters parameters) {
		driverToken = parameters.getDriverToken();
	}
	
	public MessagesRequest(String driverToken) {
		this.driverToken = driverToken;
	}

	@Override
	public void run() {
		callService();
	}

	public void callService() {
		// Replace the parameter placeholders with the actual values
		String populatedResourceName = RESOURCE_NAME.replace(
				SUBSTITUTION_PARAM_0, driverToken);

		String urlAddon = getBaseUrl() + populatedResourceName;

		callService(urlAddon);
	}

	public void callService(String urlAddon) {
		
		// Starts as an empty response so the finally block can announce something even when the
		// call or parsing fails.
		MessagesResponse messagesResponse = new MessagesResponse();
		MessagesResult messagesResult = MessagesResult.UNKNOWN;

		RestClient client = new RestClient(urlAddon);
			
		// Common headers must be added before Execute sends the request.
		initializeCommon(client);
		
		try {
			AppLog.d(TAG, "Calling Service");
			
			client.Execute(RestClient.RequestMethod.GET);

			String response = client.getResponse();
			
			// The status code, not the body, chooses the branch below; the body is read only on
			// SUCCESS.
			messagesResult = MessagesResult.fromCode(client.getResponseCode());

			AppLog.d(TAG, "Messages Result: " + messagesResult.name());
			
			switch (messagesResult) {
			
			case SUCCESS:
				
				
				// Gson returns null for an empty body, and requireNonNull turns that into an
				// exception, so the catch reports GENERAL_EXCEPTION.
				messagesResponse = Objects.requireNonNull(new Gson().fromJson(response,
						MessagesResponse.class));		

				messagesResponse.setResponseSuccessful(true);
				
				// once we get the messages responses, persist it to the filesystem
				applicationController.persistToFileSystem(MessagesResponse.class.getSimpleName(), messagesResponse);

				// persist the time the last message summary was received.
				applicationController.setLastUpdatedMessageSummaryTime(PocketNetUtility.getLastUpdated());

				int newMessageCount = messagesResponse.getMessageList()
						.getNewMessageCount();

				// The count is stored whether or not it is positive, so a zero clears any earlier
				// new-mail count.
				applicationController.setNewMailCount(newMessageCount);
				
				// Only a positive count queues the notification; zero queues nothing.
				if (newMessageCount > 0) {
					notifyNewMail();
				}
					
				break;

			case NO_ASSIGNED_MESSAGES:
				
				// No messages resets the count to zero and still records the summary time, but
				// nothing is persisted or notified.
				applicationController.setNewMailCount(0);
				applicationController.setLastUpdatedMessageSummaryTime(PocketNetUtility.getLastUpdated());

				break;

			// Any other result is announced with the empty response and only its result set.
			default:
				break;
			}
		} catch (Exception ex) {
			// Any exception in the try block, whether from the call, parsing or persistence,
			// replaces the result.
			messagesResult = MessagesResult.GENERAL_EXCEPTION;
			AppLog.e(TAG, "Caught in callService - " + ex);
		} finally {
			// The finally block runs on every path, so each call queues one MESSAGES_RESPONSE
			// announcement.
			messagesResponse.setMessagesResult(messagesResult);
			
			announceMessagesResponse(messagesResponse);
		}

	}
	
	/**
	 * Queues a payload-free Intent instead of broadcasting it directly.
	 */
	private void notifyNewMail() {
		AppLog.d(TAG, "Notifying new mail");

		Intent i = IntentFactory.getIntent(IntentAction.NEW_MAIL_NOTIFICATION);
		
		// Queue the Intent that will be broadcasted
		IntentQueue.getInstance().offerIntent(i);		
	}	

	/**
	 * Wraps the response, with its result already set, as the Intent's data field.
	 */
	private void announceMessagesResponse(MessagesResponse messagesResponse) {
		AppLog.d(TAG, "Broadcasting messages result");

		Intent i = IntentFactory.getIntent(
				IntentAction.MESSAGES_RESPONSE,
				IntentActionField.MESSAGES_RESPONSE_DATA,
				messagesResponse);

		// Queue the Intent that will be broadcasted
		IntentQueue.getInstance().offerIntent(i);
	}

}
