/*
 * Signs a driver out by sending a DELETE to a path that embeds the driver token, then broadcasts
 * the mapped status. callService() substitutes the token into the path and appends it to the
 * inherited base URL. The overload runs the request and maps only the response code. The finally
 * block queues a LOGOFF_RESPONSE intent carrying the DriverSignOutResult enum itself rather than
 * an entity.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.enums.DriverSignOutResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;

public class DriverSignOutRequest extends PocketNetRequest implements Runnable {
	
	private static final String RESOURCE_NAME = "/Driver/{DriverToken}";
	private static final String SUBSTITUTION_PARAM = "{DriverToken}";
	
	private final static  String TAG = DriverSignOutRequest.class.getCanonicalName();
	private final String driverToken;
	
	public DriverSignOutRequest(PocketNetRequestParameters pocketNetRequestParameters) {
		this.driverToken = pocketNetRequestParameters.getDriverToken();
	}
	
	public DriverSignOutRequest(String driverToken) {
		this.driverToken = driverToken;
	}

	@Override
	public void run() {
		callService();
	}

	private void callService() {
		// Example: token abc gives /Driver/abc. A null token makes String.replace throw here,
		// before the try, so no response is broadcast.
		String fqResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM, this.driverToken);
		callService(getBaseUrl() + fqResourceName);
	}
    private void callService(String resourceName) {
    	
    	DriverSignOutResult driverSignOutResult = DriverSignOutResult.UNKNOWN;
    	 
    	RestClient restClient = new RestClient(resourceName);
    	
    	initializeCommon(restClient);
    	
       	try {
           	AppLog.d(TAG, "Calling Service");

           	restClient.Execute(RestClient.RequestMethod.DELETE);
           	
           	// The outcome depends only on the status code; no response body is read for sign-out.
           	driverSignOutResult = DriverSignOutResult.fromCode(restClient.getResponseCode());
    	} catch (Exception e) {
    		driverSignOutResult = DriverSignOutResult.GENERAL_EXCEPTION;
        	AppLog.e(TAG, "Caught in callService - " + e);
    	} finally {
			announceSignOutResponse(driverSignOutResult);
    	}
	}

    private void announceSignOutResponse(DriverSignOutResult driverSignOutResult) {
        // getCode() is logged so the numeric value behind the enum shows in the log.
        AppLog.d(TAG, "Broadcasting sign out response - " + driverSignOutResult.getCode());
        
        Intent intent = IntentFactory.getIntent(
        		IntentAction.LOGOFF_RESPONSE, 
        		IntentActionField.LOGOFF_RESPONSE_DATA, 
        		driverSignOutResult);
        
        IntentQueue.getInstance().offerIntent(intent);   
    }
}
