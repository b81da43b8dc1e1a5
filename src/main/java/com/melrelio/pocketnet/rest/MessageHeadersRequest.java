/*
 * Fetches the message headers for a driver token and publishes them. callService() fills the token
 * into the path and appends it to the inherited base URL. The overload issues a GET and maps the
 * status code to a MessageHeadersResult. On SUCCESS it parses the body, stores it in the
 * ApplicationController and persists it to the file system. The finally block then attaches the
 * result and queues a MESSAGE_HEADERS_RESPONSE intent.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.MessageHeadersResponse;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.MessageHeadersResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

public class MessageHeadersRequest extends PocketNetRequest implements Runnable {
	
	private static final String RESOURCE_NAME = "/GetMessageHeaders/Driver/{DriverToken}/Messages";
	private static final String SUBSTITUTION_PARAM = "{DriverToken}";
	
	private final static  String TAG = MessageHeadersRequest.class.getCanonicalName();
	/**
	 * Fetched once when the class loads and shared by all instances.
	 */
	private static ApplicationController applicationController = ApplicationController.getInstance();	
	
	private final String driverToken;
	
	public MessageHeadersRequest(PocketNetRequestParameters pocketNetRequestParameters) {
		this.driverToken = pocketNetRequestParameters.getDriverToken();
	}
	
	public MessageHeadersRequest(String driverToken) {
		this.driverToken = driverToken;
	}

	@Override
	public void run() {
		callService();
	}
	
	public void callService() {
		// Example: token abc gives /GetMessageHeaders/Driver/abc/Messages. A null token throws
		// from replace before any request or broadcast.
		String fqResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM, driverToken);
		callService(getBaseUrl() + fqResourceName);
	}

    public void callService(String resourceName) {
    	
    	// Default that goes to listeners when no headers are parsed; only its result gets set.
    	MessageHeadersResponse messageHeadersResponse = new MessageHeadersResponse();
    	MessageHeadersResult messageHeadersResult = MessageHeadersResult.UNKNOWN;
    	 
    	RestClient restClient = new RestClient(resourceName);
    	
    	initializeCommon(restClient);
    	
       	try {
           	AppLog.d(TAG, "Calling Service");

           	restClient.Execute(RestClient.RequestMethod.GET);
           	
           	String response = restClient.getResponse();
           	
           	messageHeadersResult = MessageHeadersResult.fromCode(restClient.getResponseCode());
           	
           	switch(messageHeadersResult) {
           		case SUCCESS:
           			Gson gson = new Gson();
           			// A null parse result throws here and is reported as GENERAL_EXCEPTION with
           			// the empty default object.
           			messageHeadersResponse = Objects.requireNonNull(gson.fromJson(response, MessageHeadersResponse.class));
           			messageHeadersResponse.setResponseSuccessful(true);
           			// The controller is updated before persisting, so if persisting throws the
           			// controller already holds the new headers while the broadcast reports
           			// GENERAL_EXCEPTION.
           			applicationController.setMessageHeaders(messageHeadersResponse);
           			applicationController.persistToFileSystem(MessageHeadersResponse.class.getSimpleName(), messageHeadersResponse);
           			break;
                default:
                	break;
           	}
    	} catch (Exception e) {
            messageHeadersResult = MessageHeadersResult.GENERAL_EXCEPTION;
        	AppLog.e(TAG, "Caught in callService - " + e);
    	} finally {
    		// The result is attached here so every outcome inside the try reaches listeners with a
    		// result set.
    		messageHeadersResponse.setMessageHeadersResult(messageHeadersResult);
			announceMessageHeadersResponse(messageHeadersResponse);
    	}
	}

    private void announceMessageHeadersResponse(MessageHeadersResponse messageHeadersResponse) {
        AppLog.d(TAG, "Broadcasting message headers result");
        
        Intent intent = IntentFactory.getIntent(
        		IntentAction.MESSAGE_HEADERS_RESPONSE, 
        		IntentActionField.MESSAGE_HEADERS_RESPONSE_DATA, 
        		messageHeadersResponse);
        
        IntentQueue.getInstance().offerIntent(intent);
    }	
}
