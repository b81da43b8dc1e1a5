/*
 * Retrieves the details of one trip for a driver with a GET and queues them as a GetTripDetails
 * object tagged with a GetTripDetailsResult. The token and reservation number come from either a
 * parameters object or two strings. run() places them in the resource path and hands the full URL
 * to callService(String). Only a SUCCESS code leads to parsing. Other codes announce the blank
 * object with their mapped result, while exceptions, including a body Gson maps to null, announce
 * it with GENERAL_EXCEPTION.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.enums.GetTripDetailsResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

public class TripDetailsRequest extends PocketNetRequest implements Runnable {

    private static final String RESOURCE_NAME = "/GetTripDetails/Driver/{DriverToken}/Trip/{ResNo}";

    private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
    private static final String SUBSTITUTION_PARAM_1 = "{ResNo}";

    private final String driverToken;
    private final String resNo;

    private static final String TAG = TripDetailsRequest.class.getCanonicalName();

    public TripDetailsRequest(PocketNetRequestParameters pocketNetRequestParameters) {
        this.driverToken = pocketNetRequestParameters.getDriverToken();
        this.resNo = pocketNetRequestParameters.getResNo();
    }

    public TripDetailsRequest(String driverToken, String resNo) {
        this.driverToken = driverToken;
        this.resNo = resNo;
    }

    @Override
    public void run() {
        this.callService();
    }

    public void callService() {
        // Example: token "T1" and ResNo "42" give "/GetTripDetails/Driver/T1/Trip/42", appended to
        // the base URL.
        String resourceName = RESOURCE_NAME
            .replace(SUBSTITUTION_PARAM_0, this.driverToken)
            .replace(SUBSTITUTION_PARAM_1, this.resNo);
        this.callService(this.getBaseUrl() + resourceName);
    }

    public void callService(String serviceUrl) {
        // Blank default, so the finally block never works on null when Execute or parsing throws.
        GetTripDetails tripDetails = new GetTripDetails();
        GetTripDetailsResult getTripDetailsResult = GetTripDetailsResult.UNKNOWN;
        RestClient client = new RestClient(serviceUrl);
        this.initializeCommon(client);

        try {
            AppLog.d(TAG, "Calling Service");
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            getTripDetailsResult = GetTripDetailsResult.fromCode(client.getResponseCode());

            switch (getTripDetailsResult) {
                case SUCCESS:
                    Gson gson = new Gson();
                    // The blank object is replaced only once parsing returns non-null, and
                    // setResponseSuccessful then marks it as parsed from a successful reply.
                    tripDetails = Objects.requireNonNull(gson.fromJson(response, GetTripDetails.class));
                    tripDetails.setResponseSuccessful(true);
                default:
                    break;
            }
        } catch (Exception e) {
            getTripDetailsResult = GetTripDetailsResult.GENERAL_EXCEPTION;
            AppLog.e(TAG, "Caught in callService - " + e);
        } finally {
            // The result is set on whichever object is current at this point, then the intent is
            // queued on every path.
            tripDetails.setGetTripDetailsResult(getTripDetailsResult);
            announceTripDetails(tripDetails);
        }

        return;
    }

    private void announceTripDetails(GetTripDetails tripDetails) {
        AppLog.d(TAG, "Broadcasting trip details");
        // Never null here, since the finally block sets the result before this method runs.
        AppLog.d(TAG, tripDetails.getGetTripDetailsResult().name());

        Intent currentActivityIntent = IntentFactory.getIntent(
                IntentAction.VIEW_TRIP_DETAILS,
                IntentActionField.TRIP_DETAIL_DATA,
                tripDetails);

        IntentQueue.getInstance().offerIntent(currentActivityIntent);
    }
}
