/*
 * Fetches the zones available to a driver with a GET and broadcasts them. The URL comes from the
 * base URL and the driver token. RestClient runs the request, and the response code picks an
 * AvailableZonesResult. Only a SUCCESS code parses the JSON body into an AvailableZones object.
 * Once the request is attempted, the finally block attaches the result to the zones object and
 * queues it as an intent. Listeners therefore get an object either way, empty unless parsing
 * succeeded.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.AvailableZones;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.enums.AvailableZonesResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Objects;

public class AvailableZonesRequest extends PocketNetRequest implements Runnable {

  private static final String TAG = AvailableZonesRequest.class.getCanonicalName();

  private final String driverToken;

  private static final String RESOURCE_NAME = "/Driver/{DriverToken}/AvailableZones";

  // Substitution params
  private static final String SUBSTITUTION_PARAM = "{DriverToken}";

  public AvailableZonesRequest(String driverToken) {
    this.driverToken = driverToken;
  }

  /**
   * Takes only the driver token from the shared parameter object; its other fields are not read.
   */
  public AvailableZonesRequest(PocketNetRequestParameters params) {
    this.driverToken = params.getDriverToken();
  }

  @Override
  public void run() {
    callService();
  }

  public void callService() {

    // A null token throws here, before any request, so no zones intent is queued.
    String populatedResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM, driverToken);

    String url = getBaseUrl() + populatedResourceName;

    callService(url);

  }

  public void callService(String restUrl) {

    // Starts as an empty object so that a non-success code or a failed parse still announces
    // something listeners can read the result from.
    AvailableZones availableZones = new AvailableZones();
    AvailableZonesResult availableZonesResult = AvailableZonesResult.UNKNOWN;

    RestClient client = new RestClient(restUrl);
    initializeCommon(client);

    String response;
    try {
      AppLog.d(TAG, "Calling Service");
      client.Execute(RestClient.RequestMethod.GET);
      response = client.getResponse();
      int responseCode = client.getResponseCode();
      availableZonesResult = AvailableZonesResult.fromCode(responseCode);
      // Only SUCCESS is handled. Every other code, including UNKNOWN for unlisted codes, keeps the
      // empty object alongside the mapped result.
      switch (availableZonesResult) {
        case SUCCESS:
          Gson gson = new Gson();
          // A malformed body or a null parse result, as from an empty body, throws and leaves the
          // empty object in place. Both cases become GENERAL_EXCEPTION.
          availableZones = Objects.requireNonNull(gson.fromJson(response, AvailableZones.class));
          availableZones.setResponseSuccessful(true);
          break;
      }
    } catch (Exception ex) {
      availableZonesResult = AvailableZonesResult.GENERAL_EXCEPTION;
      AppLog.e(TAG, "Caught in callService - " + ex);
    } finally {
      // Set in the finally block, not in the try, so an error result such as GENERAL_EXCEPTION
      // also reaches listeners.
      availableZones.setAvailableZonesResult(availableZonesResult);
      announceZones(availableZones);
    }

    return;
  }

  // Announce zones
  private void announceZones(AvailableZones availableZones) {

    AppLog.d(TAG, "Broadcasting available zones");

    Intent intent = IntentFactory.getIntent(IntentAction.AVAILABLE_ZONES, 
        IntentActionField.AVAILABLE_ZONES_DATA, availableZones);

    IntentQueue.getInstance().offerIntent(intent);
  }

}
