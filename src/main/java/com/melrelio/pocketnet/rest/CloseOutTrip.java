/*
 * Closes out a trip on the server by sending its payment details in a PUT to the trip's close-out
 * resource, then reports the outcome. callService puts the driver token and reservation number
 * into the path. The URL overload adds a JSON payload, built by createQueryString, as the
 * CloseOutTrip parameter. It then runs the request and maps the response code to a CloseOutResult.
 * The finally block queues that result as an intent after either outcome, and the response body is
 * only logged.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.CloseOutParameters;
import com.melrelio.pocketnet.enums.CloseOutResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;

import org.json.JSONObject;

public class CloseOutTrip extends PocketNetRequest implements Runnable {

    private static final String TAG = CloseOutTrip.class.getCanonicalName();

    private static final String RESOURCE_NAME = "/Driver/{DriverToken}/Trip/{ResNo}/CloseOut";

    // Substitution params
    private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
    private static final String SUBSTITUTION_PARAM_1 = "{ResNo}";

    private final CloseOutParameters closeOutParams;

    public CloseOutTrip(CloseOutParameters params) {
        this.closeOutParams = params;
    }

    @Override
    public void run() {
        callService();
    }

    public void callService() {

        // A null token or reservation number throws here, before any request is made or any result
        // is announced.
        String populatedResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM_0, closeOutParams.getDriverToken())
                .replace(SUBSTITUTION_PARAM_1, closeOutParams.getResNo());

        String url = getBaseUrl() + populatedResourceName;
        callService(url);
    }

    public void callService(String restUrl) {

        CloseOutResult sendCloseOutResult = CloseOutResult.UNKNOWN;

        RestClient client = new RestClient(restUrl);
        initializeCommon(client);

        // Create and add query string
        String queryString = createQueryString();
        AppLog.d(TAG, "CloseOut QS: " + queryString);
        // The value sent is JSON text rather than a URL query string; it is built outside the try,
        // but createQueryString catches its own errors.
        client.AddParam("CloseOutTrip", queryString);

        String response;
        try {
            AppLog.d(TAG, "Calling Service");
            client.Execute(RestClient.RequestMethod.PUT);
            response = client.getResponse();
            AppLog.d(TAG, "Service Response: " + response);
            int responseCode = client.getResponseCode();
            sendCloseOutResult = CloseOutResult.fromCode(responseCode);
        } catch (Exception ex) {
            // Request or response failures become GENERAL_EXCEPTION and are not rethrown, so the
            // caller sees them only through the queued intent.
            sendCloseOutResult = CloseOutResult.GENERAL_EXCEPTION;
            AppLog.e(TAG, "Caught in callService - " + ex);
        } finally {
            announceCloseOutResponse(sendCloseOutResult);
        }

    }

    /**
     * Builds the payment payload from the parameters, with the approval status fixed to "Approved"
     * and the voucher number empty. On an exception, the fields put so far are kept and the
     * partial object is returned, so the request is still sent.
     */
    private String createQueryString() {
        JSONObject json = new JSONObject();

        try {
            // In org.json, putting a null value removes the key, so a missing payment value is
            // left out of the payload rather than sent as null.
            json.put("PaymentGatewayTxnNumber", closeOutParams.getTransactionId());
            json.put("PaymentGatewayAuthCode", closeOutParams.getAuthCode());
            json.put("PaxCreditCardMethod", closeOutParams.getCcType());
            json.put("PaxLast5Digits", closeOutParams.getLastFiveDigits());
            json.put("PaxCreditCardApprovalStatus", "Approved");
            json.put("VoucherNumber", "");
        } catch (Exception ex) {
            AppLog.e(TAG, "Caught in createQueryString - " + ex);
        }

        return json.toString();
    }

    private void announceCloseOutResponse(CloseOutResult sendCloseOutResult) {

        AppLog.d(TAG, "Broadcasting close-out response");

        Intent intent = IntentFactory.getIntent(IntentAction.CLOSE_OUT_TRIP_RESPONSE,
                IntentActionField.CLOSE_OUT_TRIP_RESPONSE_DATA,
                sendCloseOutResult);

        IntentQueue.getInstance().offerIntent(intent);
    }

}
