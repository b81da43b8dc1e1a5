/*
 * Fetches one driver's trip summary over HTTP GET and updates the shared ApplicationController
 * state from the reply. callService() puts the driver token into the resource path and passes the
 * full URL to callService(String). That method maps the response code to a ViewTripsResult. On
 * success it parses, stores and announces the trips. When no trips are assigned it resets the trip
 * counts. The finally block always queues a VIEW_TRIPS_SUMMARY intent. run() lets the request run
 * on a worker thread.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.ViewTrips;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.ViewTripsResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;
import com.google.gson.Gson;

import java.util.Objects;

public class TripsRequest extends PocketNetRequest implements Runnable {

	private final static String TAG = TripsRequest.class.getCanonicalName();
	private final static String RESOURCE_NAME = "/ViewTrips/Driver/{DriverToken}/Trips";
	private final static String SUBSTITUTION_PARAM = "{DriverToken}";
	private static ApplicationController applicationController = ApplicationController
			.getInstance();
	private final String driverToken;

	public TripsRequest(PocketNetRequestParameters pocketNetRequestParameters) {
		this.driverToken = pocketNetRequestParameters.getDriverToken();
	}

	public TripsRequest(String driverToken) {
		this.driverToken = driverToken;
	}

	@Override
	public void run() {
		callService();
	}

	public void callService() {
		// Every placeholder occurrence is replaced, so token "abc" gives
		// "/ViewTrips/Driver/abc/Trips".
		String populatedResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM,
				driverToken);

		String url = getBaseUrl() + populatedResourceName;

		callService(url);
	}

	public void callService(String url) {
		// Starts empty and UNKNOWN so the finally block has an object to stamp and announce, even
		// if the request throws or the code maps to another result.
		ViewTrips viewTrips = new ViewTrips();
		ViewTripsResult viewTripsResult = ViewTripsResult.UNKNOWN;
		
		RestClient restClient = new RestClient(url);
		super.initializeCommon(restClient);

		try {
			AppLog.d(TAG, "Calling Service");
			restClient.Execute(RestClient.RequestMethod.GET);
			String response = restClient.getResponse();
			int responseCode = restClient.getResponseCode();
			
			viewTripsResult = ViewTripsResult.fromCode(responseCode);
			
			switch (viewTripsResult) {
			case SUCCESS:
				// An empty body makes Gson return null, which requireNonNull turns into an
				// exception reported as GENERAL_EXCEPTION.
				viewTrips = Objects.requireNonNull(new Gson().fromJson(response, ViewTrips.class));
				viewTrips.setResponseSuccessful(true);
				applicationController.setLastUpdatedTripSummaryTime(PocketNetUtility.getLastUpdated());
				applicationController.persistToFileSystem(ViewTrips.class.getSimpleName(), viewTrips);
				applicationController.announceNewAndUpdatedTrips(viewTrips.getViewTrips());
				int newTripCount = viewTrips.getViewTrips().getNewCount();
				applicationController.setActiveTripCount(newTripCount);
				// The new-trips notification is queued only when the server reports at least one
				// new trip.
				if (newTripCount > 0) {
					notifyNewTrips();
				}
				break;
			case NO_ASSIGNED_TRIPS:
				// Reads the count saved by an earlier successful call, so the warning fires only
				// when trips that were active have disappeared.
				if(applicationController.getActiveTripCount() > 0){
					applicationController.setShowWarningDialogOnNoAssignedTrips(true);
					notifyActiveTripsUndispatched();
				} else {
					applicationController.setShowWarningDialogOnNoAssignedTrips(false);
				}
				applicationController.setLastUpdatedTripSummaryTime(PocketNetUtility.getLastUpdated());
				applicationController.setInactiveTripCount(0);
				applicationController.setActiveTripCount(0);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			viewTripsResult = ViewTripsResult.GENERAL_EXCEPTION;
			AppLog.e(TAG, "Caught in callService - " + e);
		} finally {
			// Runs on every path, so each call queues exactly one summary intent carrying the
			// final result.
			viewTrips.setViewTripsResult(viewTripsResult);
			announceViewTripsResponse(viewTrips);
		}

	}
	
	private void notifyNewTrips() {
		AppLog.d(TAG, "Notifying new trips");
		Intent intent = IntentFactory.getIntent(IntentAction.NEW_TRIPS_NOTIFICATION);
		IntentQueue.getInstance().offerIntent(intent);
	}

	private void notifyActiveTripsUndispatched() {
		AppLog.d(TAG, "Notifying active trips undispatched");
		Intent intent = IntentFactory.getIntent(IntentAction.NEW_TRIPS_UNDISPATCHED_NOTIFICATION);
		IntentQueue.getInstance().offerIntent(intent);
	}

	private void announceViewTripsResponse(ViewTrips viewTrips) {
		AppLog.d(TAG, "Broadcasting trips");
		AppLog.d(TAG, viewTrips.getViewTripsResult().name());
		// The ViewTrips object travels in the intent under TRIP_SUMMARY_DATA for listeners to
		// read.
		Intent intent = IntentFactory.getIntent(IntentAction.VIEW_TRIPS_SUMMARY, IntentActionField.TRIP_SUMMARY_DATA,
				viewTrips);
		IntentQueue.getInstance().offerIntent(intent);
	}
}
