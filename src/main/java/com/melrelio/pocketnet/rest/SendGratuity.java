/*
 * Reports a gratuity for one trip to the server and broadcasts the outcome. run, or callService(),
 * fills the driver token and reservation number into the resource path and appends it to the base
 * URL from PocketNetRequest. callService(String) then sends a PUT whose single Charges parameter
 * is a JSON object holding the gratuity and the invoice total. Once the request is attempted, a
 * finally block puts a SendGratuityResponse carrying the result on the IntentQueue, whether the
 * call succeeded, failed or threw.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.GratuityRequestParameters;
import com.melrelio.pocketnet.entities.SendGratuityResponse;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.SendGratuityResult;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

import org.json.JSONObject;

public class SendGratuity extends PocketNetRequest implements Runnable
{
	private static final String TAG = SendGratuity.class.getCanonicalName();
	private static final String RESOURCE_NAME = "/Driver/{DriverToken}/Trip/{ResNo}/Gratuity";
	private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
	private static final String SUBSTITUTION_PARAM_1 = "{ResNo}";
	
	private final GratuityRequestParameters gratuityRequestParams;
	
	public SendGratuity(GratuityRequestParameters gratuityRequestParams)
	{
	    this.gratuityRequestParams = gratuityRequestParams;
	}
	
	@Override
	public void run()
	{
	    callService();
	}
	
	public void callService()
	{
	    // String.replace substitutes every occurrence of each placeholder. A null token or
	    // reservation number throws NullPointerException here, before anything is announced.
	    String populatedResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM_0,
                    gratuityRequestParams.getDriverToken()).replace(SUBSTITUTION_PARAM_1, gratuityRequestParams.getResNo());
	    callService(getBaseUrl() + populatedResourceName);
	}
	
	public void callService(String restUrl)
	{
	    SendGratuityResponse sendGratuityResponse = new SendGratuityResponse();
	    SendGratuityResult sendGratuityResult = SendGratuityResult.UNKNOWN;
	    RestClient client = new RestClient(restUrl);
            initializeCommon(client);
            
            // PUT carries params in the query string, so with GratuityBilled 5 and InvoiceTotal 40
            // the URL ends in "?Charges=" followed by the URL-encoded text of a JSON object
            // holding those two keys.
            String queryString = createQueryString();
            AppLog.d(TAG, "SendGratuity QS: " + queryString);
            client.AddParam("Charges", queryString);
            
            try
            {
                AppLog.d(TAG, "Calling Service");

                client.Execute(RestClient.RequestMethod.PUT);
                String response = client.getResponse();
                // The HTTP status code alone picks the result. Only SUCCESS and SUCCESS_ACCEPTED
                // parse the body.
                sendGratuityResult = SendGratuityResult.fromCode(client.getResponseCode());
                
                switch(sendGratuityResult)
                {
                case SUCCESS:
                case SUCCESS_ACCEPTED:
                {
                    // requireNonNull turns a null parse result, as Gson gives for an empty or null
                    // body, into an exception, so the catch reports GENERAL_EXCEPTION.
                    sendGratuityResponse = Objects.requireNonNull(new Gson().fromJson(response, SendGratuityResponse.class));
                    sendGratuityResponse.setResponseSuccessful(true);
                    break;
                }
                default:
                    break;
                }
            }
            catch (Exception e)
            {
                // Any exception replaces the result set so far, while the announced response
                // object stays the empty one created at the start.
                sendGratuityResult = SendGratuityResult.GENERAL_EXCEPTION;
                AppLog.e(TAG, "Caught in callService - " + e);
            }
            finally
            {
                sendGratuityResponse.setSendGratuityResult(sendGratuityResult);
                announceGratuityResponse(sendGratuityResponse);
            }
	}
	
	private String createQueryString()
	{
	    JSONObject json = new JSONObject();
	    
	    try
            {
                // A failed put is logged and the JSON built so far is still returned, so the
                // request goes out without that key.
                json.put("GratuityBilled", this.gratuityRequestParams.getAdditionalGratuity());
                json.put("InvoiceTotal", this.gratuityRequestParams.getInvoiceTotal());
            }
            catch(Exception e)
            {
                AppLog.e(TAG, "Caught in createQueryString - " + e);
            }

            return json.toString();
	}
	
	private void announceGratuityResponse(SendGratuityResponse sendGratuityResult)
        {
            AppLog.d(TAG, "Broadcasting gratuity response");

            Intent intent = IntentFactory.getIntent(IntentAction.SEND_GRATUITY_RESPONSE,
                    IntentActionField.GRATUITY_RESPONSE_DATA, sendGratuityResult);

            IntentQueue.getInstance().offerIntent(intent);
        }
}
