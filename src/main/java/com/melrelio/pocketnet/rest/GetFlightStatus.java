/*
 * Looks up a flight's status for a driver token and broadcasts the result. callService() puts the
 * token into the path and appends it to the inherited base URL. The overload sends the
 * arrive/depart flag, airline, flight number, date and airport as one JSON string in the
 * FlightDetails query parameter. On SUCCESS the body becomes a FlightStatus tagged with the
 * request's arrive/depart value, and no ApplicationController state is changed. The finally block
 * queues a FLIGHT_STATUS intent with the object and its result.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.FlightStatus;
import com.melrelio.pocketnet.entities.FlightStatusRequestParameters;
import com.melrelio.pocketnet.enums.GetFlightStatusResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONObject;

public class GetFlightStatus extends PocketNetRequest implements Runnable {
	private final static  String TAG = GetFlightStatus.class.getCanonicalName();
	
	private static final String RESOURCE_NAME = "/Driver/{DriverToken}/FlightStatus";
	private static final String SUBSTITUTION_PARAM = "{DriverToken}";

	private final String driverToken;
	/**
	 * Kept whole because both the query string and the success branch read from it after
	 * construction.
	 */
	private final FlightStatusRequestParameters flightStatusParams;
	
	public GetFlightStatus(FlightStatusRequestParameters flightStatusRequestParameters) {
		this.driverToken = flightStatusRequestParameters.getDriverToken();
		this.flightStatusParams = flightStatusRequestParameters;
	}
	
	@Override
	public void run() {
		callService();
	}

	public void callService() {
		// Example: token abc gives /Driver/abc/FlightStatus. A null token makes replace throw
		// here, outside the try, so nothing is broadcast.
		String fqResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM, driverToken);
		callService(getBaseUrl() + fqResourceName);
	}
	
    /**
     * Public, so a caller can run the request against any URL directly; it still broadcasts
     * through the same intent queue.
     */
    public void callService(String resourceName) {
    	
    	// Empty result that is broadcast when the status code is not SUCCESS or an exception is
    	// caught.
    	FlightStatus flightStatus = new FlightStatus();
    	GetFlightStatusResult getFlightStatusResults = GetFlightStatusResult.UNKNOWN;
    	 
    	RestClient restClient = new RestClient(resourceName);
    	
    	initializeCommon(restClient);
    	
    	String qs = createQueryString();
    	AppLog.d(TAG, "FLIGHT STATUS QS: " + qs);
    	
    	restClient.AddParam("FlightDetails", qs);
    	
       	try {
           	AppLog.d(TAG, "Calling Service");

           	restClient.Execute(RestClient.RequestMethod.GET);
           	
           	String response = restClient.getResponse();
           	
           	getFlightStatusResults = GetFlightStatusResult.fromCode(restClient.getResponseCode());
           	
           	switch(getFlightStatusResults) {
           		case SUCCESS:
           			Gson gson = new Gson();
           			flightStatus = Objects.requireNonNull(gson.fromJson(response, FlightStatus.class));
           			flightStatus.setResponseSuccessful(true);
           			// The arrive/depart value comes from the request rather than the response
           			// body, and it is set after parsing because Gson creates a new object.
           			flightStatus.setArriveDepartFlag(flightStatusParams.getArriveDepart());
           			break;
                default:
                	break;
           	}
    	} catch (Exception e) {
            getFlightStatusResults = GetFlightStatusResult.GENERAL_EXCEPTION;
        	AppLog.e(TAG, "Caught in callService - " + e);
    	} finally {
    		flightStatus.setGetFlightStatusResults(getFlightStatusResults);
			announceFlightStatus(flightStatus);
    	}
	}

	/**
	 * Builds the FlightDetails JSON from the five request values; if adding a field throws, the
	 * error is logged and the fields added so far are returned.
	 */
	private String createQueryString() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("ArriveDepart", flightStatusParams.getArriveDepart());
			jsonObject.put("AirlineCode", flightStatusParams.getAirlineCode());
			jsonObject.put("FlightNumber", flightStatusParams.getFlightNumber());
			jsonObject.put("FlightDate", flightStatusParams.getFlightDate());
			jsonObject.put("AirportCode", flightStatusParams.getAirportCode());
		} catch (Exception e) {
        	AppLog.e(TAG, "Caught in createQueryString - " + e);
		}
		
		return jsonObject.toString();
	}

    private void announceFlightStatus(FlightStatus flightStatus) {
		AppLog.d(TAG, "Broadcasting flight status");
		
		Intent intent = IntentFactory.getIntent(
				IntentAction.FLIGHT_STATUS, 
				IntentActionField.FLIGHT_STATUS_DATA,
				flightStatus);
		
		IntentQueue.getInstance().offerIntent(intent);
    }
}
