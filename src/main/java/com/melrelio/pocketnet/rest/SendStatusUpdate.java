/*
 * Reports a driver's status change for a trip by sending a JSON string as the "StatusCode"
 * parameter of a PUT, then queues an intent holding only the result enum. The constructor reads
 * the token, reservation number, status code, ETA and message out of the parameters object once.
 * Because of that, later changes to that object do not affect this request. run() builds the URL
 * from the token and reservation number and calls callService(String), which performs the request.
 * The reply body is only logged.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.SendStatusUpdateResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;

import org.json.JSONObject;

public class SendStatusUpdate extends PocketNetRequest implements Runnable {

    /**
     * Example: token "T1" and ResNo "42" give "/Driver/T1/Trips/42/Status", appended to the base
     * URL.
     */
    private static final String RESOURCE_NAME = "/Driver/{DriverToken}/Trips/{ResNo}/Status";

    private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
    private static final String SUBSTITUTION_PARAM_1 = "{ResNo}";

    private final String statusCode;
    private final String driverToken;
    private final String resNo;
    /**
     * eta and olStatusText may be null, in which case their keys are left out of the JSON body.
     */
    private final String eta;
    private final String olStatusText;

    private static final String TAG = SendStatusUpdate.class.getCanonicalName();

    public SendStatusUpdate(PocketNetRequestParameters pocketNetRequestParameters) {
        this.driverToken = pocketNetRequestParameters.getDriverToken();
        this.resNo = pocketNetRequestParameters.getResNo();
        this.statusCode = pocketNetRequestParameters.getStatusCode();
        this.eta = pocketNetRequestParameters.getEta();
        this.olStatusText = pocketNetRequestParameters.getOlStatusText();
    }

    @Override
    public void run() {
        this.callService();
    }

    public void callService() {
        String resourceName = RESOURCE_NAME
            .replace(SUBSTITUTION_PARAM_0, this.driverToken)
            .replace(SUBSTITUTION_PARAM_1, this.resNo);
        this.callService(this.getBaseUrl() + resourceName);
    }

    public void callService(String serviceUrl) {
        SendStatusUpdateResult sendStatusUpdateResult = SendStatusUpdateResult.UNKNOWN;
        RestClient client = new RestClient(serviceUrl);
        this.initializeCommon(client);

        // Built outside the try; an exception there is logged inside createQueryString, and the
        // request still goes out with what was built.
        String jsonStatusCode = createQueryString();
        AppLog.d(TAG, "SendStatusUpdate QS: " + jsonStatusCode);
        client.AddParam("StatusCode", jsonStatusCode);

        try {
            AppLog.d(TAG, "Calling Service");
            client.Execute(RestClient.RequestMethod.PUT);
            String response = client.getResponse();
            AppLog.d(TAG, "Service Response: " + response);
            // No body parsing happens here; the mapped status code is the whole result.
            sendStatusUpdateResult = SendStatusUpdateResult.fromCode(client.getResponseCode());
        } catch (Exception e) {
            sendStatusUpdateResult = SendStatusUpdateResult.GENERAL_EXCEPTION;
            AppLog.e(TAG, "Caught in callService - " + e);
        } finally {
            // Queued on every path, carrying GENERAL_EXCEPTION if Execute or reading the response
            // threw.
            announceStatusUpdateResponse(sendStatusUpdateResult);
        }

        return;
    }

    private String createQueryString() {
        JSONObject jsonObject = new JSONObject();

        try {
            // StatusCode is written on every call; for example, with eta "5" and a null message
            // the string holds StatusCode and ETAMinutes "5" but no OLMessage key.
            jsonObject.put("StatusCode", this.statusCode);

            // Optional fields are added only when non-null, so an absent ETA or message sends no
            // key at all.
            if (null != eta) {
                jsonObject.put("ETAMinutes", eta);
            }

            if(null != olStatusText) {
                jsonObject.put("OLMessage", olStatusText);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Caught in createQueryString - " + e);
        }

        return jsonObject.toString();
    }

    private void announceStatusUpdateResponse(SendStatusUpdateResult sendStatusUpdateResult) {
        AppLog.d(TAG, "Broadcasting status update response");

        Intent currentActivityIntent = IntentFactory.getIntent(
                IntentAction.STATUS_UPDATE_RESPONSE,
                IntentActionField.STATUS_UPDATE_RESPONSE_DATA,
                sendStatusUpdateResult);

        IntentQueue.getInstance().offerIntent(currentActivityIntent);
    }

}
