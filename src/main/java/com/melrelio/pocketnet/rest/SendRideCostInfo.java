/*
 * Sends a driver's toll and parking charges for one trip to the server as a PUT, then broadcasts
 * the outcome to the app. run() builds the URL from the driver token and reservation number and
 * passes it to callService(String), which can also be called directly with a full URL. The charges
 * are turned into a JSON string and sent as the "Charges" parameter. On a success code the reply
 * body is parsed into a SendRideCostResponse. The finally block stores the result code on the
 * response and queues it as an intent on every path, including failures.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.RideCostInfoParameters;
import com.melrelio.pocketnet.entities.SendRideCostResponse;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.SendRideCostInfoResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONObject;

public class SendRideCostInfo extends PocketNetRequest implements Runnable {

    /**
     * Placeholders in braces are swapped in by callService() with plain String.replace, so the
     * values are inserted as given, without URL encoding.
     */
    private static final String RESOURCE_NAME = "/Driver/{DriverToken}/Trip/{ResNo}/RideCost";

    private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
    private static final String SUBSTITUTION_PARAM_1 = "{ResNo}";

    /**
     * Supplies the token and reservation number for the path and the toll and parking amounts for
     * the JSON body.
     */
    private final RideCostInfoParameters rideCostInfoParams;

    private static final String TAG = SendRideCostInfo.class.getCanonicalName();

    public SendRideCostInfo(RideCostInfoParameters rideCostInfoParameters) {
        rideCostInfoParams = rideCostInfoParameters;
    }

    @Override
    public void run() {
        this.callService();
    }

    public void callService() {
        // Example: token "T1" and ResNo "42" give "/Driver/T1/Trip/42/RideCost", which is appended
        // to the base URL; a null getter value makes replace throw before any request is made.
        String resourceName = RESOURCE_NAME
            .replace(SUBSTITUTION_PARAM_0, rideCostInfoParams.getDriverToken())
            .replace(SUBSTITUTION_PARAM_1, rideCostInfoParams.getResNo());
        this.callService(this.getBaseUrl() + resourceName);
    }

    public void callService(String serviceUrl) {
        // Starts as UNKNOWN with a blank response, so there is still something to tag and
        // broadcast if Execute throws before the status code is read.
        SendRideCostInfoResult sendRideCostInfoResult = SendRideCostInfoResult.UNKNOWN;
        SendRideCostResponse sendRideCostResponse = new SendRideCostResponse();
        RestClient client = new RestClient(serviceUrl);
        this.initializeCommon(client);

        // Built before the try; a JSON error inside createQueryString is only logged there, and
        // whatever object was built is still sent.
        String jsonRideCostInfo = createQueryString();
        AppLog.d(TAG, "SendRideCostInfo QS: " + jsonRideCostInfo);
        client.AddParam("Charges", jsonRideCostInfo);

        try {
            AppLog.d(TAG, "Calling Service");
            client.Execute(RestClient.RequestMethod.PUT);
            String response = client.getResponse();
            AppLog.d(TAG, "Service Response: " + response);
            // The HTTP status code is mapped to an enum; only SUCCESS and SUCCESS_ACCEPTED lead to
            // parsing, and any other code keeps the blank response with just the result set on it.
            sendRideCostInfoResult = SendRideCostInfoResult.fromCode(client.getResponseCode());

            switch (sendRideCostInfoResult) {
                case SUCCESS:
                case SUCCESS_ACCEPTED:
                    Gson gson = new Gson();
                    // requireNonNull turns a body that Gson maps to null into an exception, which
                    // the catch reports as GENERAL_EXCEPTION instead of announcing null.
                    sendRideCostResponse = Objects.requireNonNull(gson.fromJson(response, SendRideCostResponse.class));
                    sendRideCostResponse.setResponseSuccessful(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            sendRideCostInfoResult = SendRideCostInfoResult.GENERAL_EXCEPTION;
            AppLog.e(TAG, "Caught in callService - " + e);
        } finally {
            // Runs after success, a non-success code or a caught exception alike, so the listener
            // always receives a response carrying the result code.
            sendRideCostResponse.setSendRideCostInfoResult(sendRideCostInfoResult);
            announceRideCostResponse(sendRideCostResponse);
        }

        return;
    }

    private String createQueryString() {
        JSONObject jsonObject = new JSONObject();

        try {
            // If one put throws, keys added before it stay in the object and the rest are missing
            // from the string sent.
            jsonObject.put("DriverTolls", rideCostInfoParams.getDriverTolls());
            jsonObject.put("DriverParking", rideCostInfoParams.getDriverParking());
        } catch (Exception e) {
            AppLog.e(TAG, "Caught in createQueryString - " + e);
        }

        return jsonObject.toString();
    }

    private void announceRideCostResponse(SendRideCostResponse sendRideCostResult) {
        AppLog.d(TAG, "Broadcasting ride cost response");

        // The response object is attached under the RIDE_COST_RESPONSE_DATA field of an intent
        // with the SEND_RIDE_COST_RESPONSE action, then offered to the shared IntentQueue
        // singleton.
        Intent currentActivityIntent = IntentFactory.getIntent(
                IntentAction.SEND_RIDE_COST_RESPONSE,
                IntentActionField.RIDE_COST_RESPONSE_DATA,
                sendRideCostResult);

        IntentQueue.getInstance().offerIntent(currentActivityIntent);
    }
}
