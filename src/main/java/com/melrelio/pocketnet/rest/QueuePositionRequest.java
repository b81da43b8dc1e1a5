/*
 * Fetches the driver's position in a zone queue with an HTTP GET on a path built from the driver
 * token and the zone area. callService() fills in the path and prefixes the base URL, then
 * callService(String) sends the request with the common headers. On SUCCESS it parses the JSON
 * body. The finally block always stamps the result and queues a QUEUE_POSITION_RESPONSE broadcast.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.QueuePositionResponse;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.QueuePositionResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

public class QueuePositionRequest extends PocketNetRequest implements Runnable {
	private static final String TAG = QueuePositionRequest.class
			.getCanonicalName();

	/**
	 * Token "abc" and zone "north" give "/Driver/abc/Zone/north"; both values are inserted as-is
	 * by String.replace.
	 */
	private static final String RESOURCE_NAME = "/Driver/{DriverToken}/Zone/{ZoneArea}";
	private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
	private static final String SUBSTITUTION_PARAM_1 = "{ZoneArea}";

	private final String driverToken;
	private final String zoneArea;

	public QueuePositionRequest(String driverToken, String zoneArea) {
		this.driverToken = driverToken;
		this.zoneArea = zoneArea;
	}
	
	/**
	 * Takes the token and zone from a shared parameter object instead of separate strings.
	 */
	public QueuePositionRequest(PocketNetRequestParameters parameters) {
		this.driverToken = parameters.getDriverToken();
		this.zoneArea = parameters.getZoneArea();
	}


	@Override
	public void run() {
		callService();
	}

	/**
	 * Replaces the token first, then the zone, and appends the result to the configured base URL.
	 */
	public void callService() {
		// Replace the parameter placeholders with the actual values
		String populatedResourceName = RESOURCE_NAME.replace(
				SUBSTITUTION_PARAM_0, driverToken).replace(SUBSTITUTION_PARAM_1,
				zoneArea);

		String urlAddon = getBaseUrl() + populatedResourceName;

		callService(urlAddon);
	}

	public void callService(String urlAddon) {
		
		// Starts as an empty response so failures still have something to announce.
		QueuePositionResponse queuePositionResponse = new QueuePositionResponse();
		QueuePositionResult queuePositionResult = QueuePositionResult.UNKNOWN;

		RestClient client = new RestClient(urlAddon);
			
		initializeCommon(client);
		
		try {
			AppLog.d(TAG, "Calling Service");
			
			client.Execute(RestClient.RequestMethod.GET);

			String response = client.getResponse();

			// The status code alone selects the outcome; the body is used only on SUCCESS.
			queuePositionResult = QueuePositionResult.fromCode(client.getResponseCode());

			
			switch (queuePositionResult) {
			
			case SUCCESS:

				// An empty body parses to null, and requireNonNull turns that into an exception
				// handled by the catch below.
				queuePositionResponse = Objects.requireNonNull(new Gson().fromJson(response,
						QueuePositionResponse.class));
				queuePositionResponse.setResponseSuccessful(true);
					
				break;

			// Non-success results are announced with an empty response carrying only the result.
			default:
				break;
			}
		} catch (Exception ex) {
			// Any exception thrown by the call or by parsing overrides the result code.
			queuePositionResult = QueuePositionResult.GENERAL_EXCEPTION;
			AppLog.e(TAG, "Caught in callService - " + ex);
		} finally {
			// Runs on every path, so each call queues one announcement.
			queuePositionResponse.setQueuePositionResult(queuePositionResult);
			
			announceQueuePositionResponse(queuePositionResponse);
		}

	}

	/**
	 * Wraps the response as the Intent's data field and queues it for broadcast.
	 */
	private void announceQueuePositionResponse(QueuePositionResponse queuePositionResponse) {
		AppLog.d(TAG, "Broadcasting queue position result");

		Intent i = IntentFactory.getIntent(
				IntentAction.QUEUE_POSITION_RESPONSE,
				IntentActionField.QUEUE_POSITION_RESPONSE_DATA,
				queuePositionResponse);

		// Queue the Intent that will be broadcasted
		IntentQueue.getInstance().offerIntent(i);
	}

}
