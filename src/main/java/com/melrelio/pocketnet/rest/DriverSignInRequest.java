/*
 * Signs a driver in and broadcasts the outcome. run() calls callService, which appends the sign-in
 * path to the inherited base URL, applies the common client setup and sends driver id, password
 * and vehicle number as one JSON string in the Driver query parameter. The mapped response code
 * picks the branch: SUCCESS parses the body, marks the session logged on and stores the sign-in in
 * the ApplicationController, while any other code clears session data. The finally block then
 * queues a LOGON_RESPONSE intent carrying the DriverSignIn with its result.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.DriverSignIn;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.enums.DriverSignInResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONObject;

public class DriverSignInRequest extends PocketNetRequest implements Runnable {
	
	private static final String RESOURCE_NAME = "/DriverSignIn";
	
	private final static  String TAG = DriverSignInRequest.class.getCanonicalName();
	private static ApplicationController applicationController = ApplicationController.getInstance();
	private final String driverId;
	private final String driverPassword;
	private final String vehicleId;
	
	/**
	 * Takes the driver id from getDriverName(), not from an id getter, and keeps the password and
	 * vehicle id as given.
	 */
	public DriverSignInRequest(PocketNetRequestParameters pocketNetRequestParameters) {
		this.driverId = pocketNetRequestParameters.getDriverName();
		this.driverPassword = pocketNetRequestParameters.getDriverPassword();
		this.vehicleId = pocketNetRequestParameters.getVehicleId();
	}
	
	public DriverSignInRequest(String driverId, String driverPassword, String vehicleId) {
		this.driverId = driverId;
		this.driverPassword = driverPassword;
		this.vehicleId = vehicleId;
	}

	@Override
	public void run() {
		callService();
	}
	
	private void callService() {
		callService(getBaseUrl() + RESOURCE_NAME);
	}

    private void callService(String resourceName) {
    	
    	// Default instance that is broadcast when the call fails; only its result field gets
    	// filled in.
    	DriverSignIn driverSignIn = new DriverSignIn();
    	DriverSignInResult driverSignInResult = DriverSignInResult.UNKNOWN;
    	 
    	RestClient restClient = new RestClient(resourceName);
    	
    	// The shared setup from the base class runs before any parameter is added.
    	initializeCommon(restClient);
    	
    	String qs = createQueryString();
    	// Example: id D1, password p and vehicle 7 give the value
    	// {"DriverID":"D1","DriverPassword":"p","VehicleNo":"7"}, with key order left to
    	// JSONObject.
    	restClient.AddParam("Driver", qs);
    	
       	try {
           	AppLog.d(TAG, "Calling Service");

           	restClient.Execute(RestClient.RequestMethod.GET);
           	
           	String response = restClient.getResponse();
           	
           	driverSignInResult = DriverSignInResult.fromCode(restClient.getResponseCode());
           	
           	switch(driverSignInResult) {
           		case SUCCESS:
           			Gson gson = new Gson();
           			driverSignIn = Objects.requireNonNull(gson.fromJson(response, DriverSignIn.class));
           			driverSignIn.setResponseSuccessful(true);
           			// The logged-on flag is set before the sign-in is stored, and both happen only
           			// for SUCCESS.
           			applicationController.setLoggedOn(true);
           			applicationController.setDriverSignIn(driverSignIn);
           			break;
                default:
                	// Any non-success status code clears session state; an exception goes to the
                	// catch instead and leaves session data untouched.
                	applicationController.clearSessionData();
                	break;
           	}
    	} catch (Exception e) {
            driverSignInResult = DriverSignInResult.GENERAL_EXCEPTION;
        	AppLog.e(TAG, "Caught in callService - " + e);
    	} finally {
    		driverSignIn.setDriverSignInResult(driverSignInResult);
			announceSignInResponse(driverSignIn);
    	}
	}

	/**
	 * Builds the JSON carried in the query string; if adding a field throws, the error is logged
	 * and the fields added so far are still returned.
	 */
	private String createQueryString() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("DriverID", driverId);
			jsonObject.put("DriverPassword", driverPassword);
			jsonObject.put("VehicleNo", vehicleId);
		} catch (Exception e) {
        	AppLog.e(TAG, "Caught in createQueryString - " + e);
		}
		
		return jsonObject.toString();
	}
	
    private void announceSignInResponse(DriverSignIn driverSignIn) {
        AppLog.d(TAG, "Broadcasting sign in response");
        // Reads the result that the finally block set just before calling this method.
        AppLog.d(TAG, driverSignIn.getDriverSignInResult().name());
        
        Intent intent = IntentFactory.getIntent(
        		IntentAction.LOGON_RESPONSE, 
        		IntentActionField.LOGON_RESPONSE_DATA, 
				driverSignIn);
        
        IntentQueue.getInstance().offerIntent(intent);
    }
}
