/*
 * Uploads captured signature bytes for closing out one trip as a raw-byte POST, then queues an
 * intent that carries only the result enum. run() builds the URL from the driver token and
 * reservation number and delegates to callService(String), which can also be called with a full
 * URL. No form parameters are added. The bytes from the parameters object are handed to the client
 * before Execute.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.SignatureCaptureRequestParameters;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.SendSignatureCaptureResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;

public class SendSignatureCapture extends PocketNetRequest implements Runnable {

    /**
     * Example: token "T1" and ResNo "42" yield "/Driver/T1/Trip/42/CloseOutSignatureCapture",
     * appended to the base URL.
     */
    private static final String RESOURCE_NAME = "/Driver/{DriverToken}/Trip/{ResNo}/CloseOutSignatureCapture";

    private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
    private static final String SUBSTITUTION_PARAM_1 = "{ResNo}";

    private final SignatureCaptureRequestParameters signatureCaptureRequestParams;

    private static final String TAG = SendSignatureCapture.class.getCanonicalName();

    public SendSignatureCapture(SignatureCaptureRequestParameters signatureCaptureRequestParameters) {
        signatureCaptureRequestParams = signatureCaptureRequestParameters;
    }

    @Override
    public void run() {
        this.callService();
    }

    public void callService() {
        String resourceName = RESOURCE_NAME
            .replace(SUBSTITUTION_PARAM_0, signatureCaptureRequestParams.getDriverToken())
            .replace(SUBSTITUTION_PARAM_1, signatureCaptureRequestParams.getResNo());
        this.callService(this.getBaseUrl() + resourceName);
    }

    public void callService(String serviceUrl) {
        // If anything in the try throws, this stays UNKNOWN, because the catch only logs; this
        // class never reports GENERAL_EXCEPTION.
        SendSignatureCaptureResult sendSignatureCaptureResult = SendSignatureCaptureResult.UNKNOWN;
        RestClient client = new RestClient(serviceUrl);
        // Called here with a second argument of false, unlike the other requests, which use the
        // one-argument form.
        this.initializeCommon(client, false);

        try {
            AppLog.d(TAG, "Calling Service");
            // The bytes are attached before Execute, which sends them using the POST_BYTES method.
            client.setBytesToSend(signatureCaptureRequestParams.getSignatureBytes());
            client.Execute(RestClient.RequestMethod.POST_BYTES);
            String response = client.getResponse();
            AppLog.d(TAG, "Service Response: " + response);
            // The reply body is only logged; the outcome depends solely on the mapped HTTP status
            // code.
            sendSignatureCaptureResult = SendSignatureCaptureResult.fromCode(client.getResponseCode());
        } catch (Exception e) {
            AppLog.e(TAG, "Caught in callService - " + e);
        } finally {
            // Runs even after an exception, so each call queues one result intent.
            announceSignatureCaptureResponse(sendSignatureCaptureResult);
        }

        return;
    }

    private void announceSignatureCaptureResponse(SendSignatureCaptureResult sendSignatureCaptureResult) {
        AppLog.d(TAG, "Broadcasting signature capture result");

        Intent currentActivityIntent = IntentFactory.getIntent(
                IntentAction.SEND_SIGNATURE_CAPTURE_RESPONSE,
                IntentActionField.SIGNATURE_CAPTURE_RESPONSE_DATA,
                sendSignatureCaptureResult);

        IntentQueue.getInstance().offerIntent(currentActivityIntent);
    }
}
