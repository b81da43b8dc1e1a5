/*
 * Fetches the tablet configuration over HTTP with basic authentication and publishes the outcome.
 * run() drives callService, which builds a RestClient for the fixed absolute URL and maps the
 * response code to a ConfigTabletResult. On SUCCESS it parses the body, writes it to disk and
 * stores it in the shared ApplicationController. The finally block then stamps the result on a
 * DriverTabletConfiguration and queues an INITIALIZATION_RESPONSE intent, so success, a failure
 * code and a caught exception each end in one queued reply.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.ConfigRequestParameters;
import com.melrelio.pocketnet.entities.DriverTabletConfiguration;
import com.melrelio.pocketnet.enums.ConfigTabletResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

public class ConfigRequest extends PocketNetRequest implements Runnable {
	
	/**
	 * Full URL used as is; unlike the other requests here it is not joined to getBaseUrl().
	 */
	private static final String RESOURCE_NAME = "https://config-api.example/tabletconfig";
	
	@SuppressWarnings("unused")
	private final static  String TAG = ConfigRequest.class.getCanonicalName();
	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static ApplicationController applicationController = ApplicationController.getInstance();	
	
	/**
	 * Credentials are copied from the parameters at construction and sent as the basic-auth key
	 * and value.
	 */
	private final String key;
	private final String value;
	
	public ConfigRequest(ConfigRequestParameters configRequestParameters) {
		this.key = configRequestParameters.getKey();
		this.value = configRequestParameters.getValue();
	}
	
	@Override
	public void run() {
		callService(RESOURCE_NAME);
	}

    private void callService(String resourceName) {
    	
    	// Starts as an empty configuration so the finally block has an object to stamp and
    	// broadcast even when the call fails or no body is parsed.
    	DriverTabletConfiguration driverTabletConfiguration = new DriverTabletConfiguration();
    	ConfigTabletResult configTabletResult = ConfigTabletResult.UNKNOWN;
    	
   		RestClient restClient = new RestClient(resourceName);    		
    	
       	try {
           	AppLog.d(TAG, "Calling Service");

           	restClient.setBasicAuthKey(key);
           	restClient.setBasicAuthValue(value);
           	restClient.Execute(RestClient.RequestMethod.GET_W_BASIC);
           	
           	String response = restClient.getResponse();
           	
           	// Only the HTTP status decides the outcome; the body read above is used only when the
           	// mapped result is SUCCESS.
           	configTabletResult = ConfigTabletResult.fromCode(restClient.getResponseCode());
           	AppLog.d(TAG, "Config Response: " + configTabletResult.name());
           	
           	switch(configTabletResult) {
           		case SUCCESS:
           			Gson gson = new Gson();
           			// A body that Gson turns into null makes requireNonNull throw, so the catch
           			// reports GENERAL_EXCEPTION and the empty default object is broadcast.
           			driverTabletConfiguration = Objects.requireNonNull(gson.fromJson(response, DriverTabletConfiguration.class));
           			driverTabletConfiguration.setResponseSuccessful(true);
           			// Persisting comes before handing the object to the controller, so if
           			// persisting throws the controller is not given it, while the parsed object is
           			// still broadcast with GENERAL_EXCEPTION.
           			applicationController.persistToFileSystem(DriverTabletConfiguration.class.getSimpleName(), driverTabletConfiguration);
           			applicationController.setTabletConfiguration(driverTabletConfiguration);
           			break;
                default:
           	}
    	} catch (Exception e) {
            configTabletResult = ConfigTabletResult.GENERAL_EXCEPTION;
        	AppLog.e(TAG, "Caught in callService - " + e);
    	} finally {
    		// The result is set here rather than in each branch so that success, failure codes and
    		// exceptions all reach listeners with a result attached.
    		driverTabletConfiguration.setConfigTabletResult(configTabletResult);
			announceInitializationResponse(driverTabletConfiguration);
    	}
    }

    private void announceInitializationResponse(DriverTabletConfiguration driverTabletConfiguration) {
        AppLog.d(TAG, "Broadcasting config response");
        
        Intent intent = IntentFactory.getIntent(
        		IntentAction.INITIALIZATION_RESPONSE, 
        		IntentActionField.INITIALIZATION_RESPONSE_DATA, 
        		driverTabletConfiguration);
        
        IntentQueue.getInstance().offerIntent(intent);
    }	
}
