/*
 * Fetches a driver's list of status types with a GET and parses a successful reply into a
 * StatusTypes object. The parsed object is stored in the ApplicationController singleton and
 * persisted to the file system, then an intent with the result is queued. Either constructor
 * records only the driver token, which run() places in the resource path before delegating to
 * callService(String). The announced object carries a GetStatusTypesResult on every path. When the
 * request does not succeed, that object is the blank StatusTypes created at the start.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.StatusTypes;
import com.melrelio.pocketnet.enums.GetStatusTypesResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

public class StatusTypesRequest extends PocketNetRequest implements Runnable {

    private final static String RESOURCE_NAME = "/GetStatusTypes/Driver/{DriverToken}";
    private final static String SUBSTITUTION_PARAM = "{DriverToken}";
    private final String driverToken;

    private final static String TAG = StatusTypesRequest.class.getCanonicalName();
    /**
     * A static reference taken once when the class is initialised; every instance writes parsed
     * status types through it.
     */
    private static ApplicationController applicationController = ApplicationController.getInstance();

    public StatusTypesRequest(PocketNetRequestParameters pocketNetRequestParameters) {
        this.driverToken = pocketNetRequestParameters.getDriverToken();
    }

    public StatusTypesRequest(String driverToken) {
        this.driverToken = driverToken;
    }

    @Override
    public void run() {
        this.callService();
    }

    public void callService() {
        // Example: token "T1" becomes "/GetStatusTypes/Driver/T1", appended to the base URL.
        String resourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM, this.driverToken);
        this.callService(this.getBaseUrl() + resourceName);
    }

    public void callService(String serviceUrl) {
        // Blank default, so the finally block has an object to tag and broadcast even when the
        // request or parsing fails.
        StatusTypes statusTypes = new StatusTypes();
        GetStatusTypesResult getStatusTypesResult = GetStatusTypesResult.UNKNOWN;

        RestClient client = new RestClient(serviceUrl);
        this.initializeCommon(client);

        try {
            AppLog.d(TAG, "Calling Service");
            client.Execute(RestClient.RequestMethod.GET);
            String response = client.getResponse();
            getStatusTypesResult = GetStatusTypesResult.fromCode(client.getResponseCode());

            switch (getStatusTypesResult) {
                case SUCCESS:
                    Gson gson = new Gson();
                    // requireNonNull sends a body that Gson maps to null into the catch, rather
                    // than caching and announcing null.
                    statusTypes = Objects.requireNonNull(gson.fromJson(response, StatusTypes.class));
                    statusTypes.setResponseSuccessful(true);
                    // The in-memory copy is set before persisting. If persistToFileSystem throws,
                    // the controller already holds the new types and the announced object is the
                    // parsed one, but its result becomes GENERAL_EXCEPTION.
                    applicationController.setStatusTypes(statusTypes);
                    applicationController.persistToFileSystem(StatusTypes.class.getSimpleName(), statusTypes);
                // SUCCESS has no break and falls into default, which just breaks; every other code
                // leaves the blank object in place.
                default:
                    break;
            }
        } catch (Exception e) {
            getStatusTypesResult = GetStatusTypesResult.GENERAL_EXCEPTION;
            AppLog.e(TAG, "Caught in callService - " + e);
        } finally {
            statusTypes.setGetStatusTypesResult(getStatusTypesResult);
            announceStatusTypes(statusTypes);
        }

        return;
    }

    private void announceStatusTypes(StatusTypes statusTypes) {
        AppLog.d(TAG, "Broadcasting status types");
        // The result is non-null here because callService sets it in the finally block before
        // calling this method.
        AppLog.d(TAG, statusTypes.getGetStatusTypesResult().name());

        Intent currentActivityIntent = IntentFactory.getIntent(
                IntentAction.STATUS_TYPES,
                IntentActionField.STATUS_TYPES_DATA,
                statusTypes);

        IntentQueue.getInstance().offerIntent(currentActivityIntent);
    }
}
