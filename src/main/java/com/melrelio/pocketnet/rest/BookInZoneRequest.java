/*
 * Books a driver into a zone with a PUT on the driver's zone resource, records the booking as the
 * app's current zone and broadcasts the outcome. callService fills the driver token and zone area
 * into the path. The URL overload runs the request, maps the response code to a BookInZoneResult
 * and, for accepted or successful codes, parses the JSON body. The finally block attaches the
 * result to the response object and queues it as an intent, whether the call succeeded, was
 * refused or threw.
 */
package com.melrelio.pocketnet.rest;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.BookInZoneResponse;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.enums.BookInZoneResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Objects;

public class BookInZoneRequest extends PocketNetRequest implements Runnable {

  private static final String TAG = BookInZoneRequest.class.getCanonicalName();

  private static final String RESOURCE_NAME = "/Driver/{DriverToken}/Zone/{ZoneArea}";

  // Substitution params
  private static final String SUBSTITUTION_PARAM_0 = "{DriverToken}";
  private static final String SUBSTITUTION_PARAM_1 = "{ZoneArea}";


  private final String driverToken;
  private final String zoneArea;

  public BookInZoneRequest(String driverToken, String zoneArea) {
    this.driverToken = driverToken;
    this.zoneArea = zoneArea;
  }

  /**
   * Reads only the driver token and zone area from the shared parameter object.
   */
  public BookInZoneRequest(PocketNetRequestParameters params) {
    this.driverToken = params.getDriverToken();
    this.zoneArea = params.getZoneArea();
  }

  @Override
  public void run() {
    callService();
  }

  public void callService() {

    // The token placeholder is replaced first, then the zone area; a null value for either throws
    // here, before any request or announcement.
    String populatedResourceName = RESOURCE_NAME.replace(SUBSTITUTION_PARAM_0, driverToken)
        .replace(SUBSTITUTION_PARAM_1, zoneArea);

    String url = getBaseUrl() + populatedResourceName;

    callService(url);

  }

  public void callService(String restUrl) {

    BookInZoneResponse bookInZoneResponse = new BookInZoneResponse();
    BookInZoneResult bookInZoneResult = BookInZoneResult.UNKNOWN;

    RestClient client = new RestClient(restUrl);
    initializeCommon(client);

    String response;
    try {
      AppLog.d(TAG, "Calling Service");
      client.Execute(RestClient.RequestMethod.PUT);
      response = client.getResponse();
      int responseCode = client.getResponseCode();
      bookInZoneResult = BookInZoneResult.fromCode(responseCode);
      switch (bookInZoneResult) {
        // ACCEPTED falls through to SUCCESS, so both codes are handled as a completed booking.
        case ACCEPTED:
        case SUCCESS:
          Gson gson = new Gson();
          // A malformed body or a null parse result throws here, skipping every step below. The
          // current zone is then left unchanged and the empty response is announced with
          // GENERAL_EXCEPTION.
          bookInZoneResponse = Objects.requireNonNull(gson.fromJson(response, BookInZoneResponse.class)); 
          bookInZoneResponse.setResponseSuccessful(true);
          // Stamps the device's local time when the response was handled, not any time taken from
          // the server.
          bookInZoneResponse.setUpdateDate(new Date());
          // Reached only after a successful parse, so the stored zone always carries the parsed
          // body, the success flag and the update date.
          ApplicationController.getInstance().setCurrentZone(bookInZoneResponse); // Set current zone
          break;
      }

    } catch (Exception ex) {
      bookInZoneResult = BookInZoneResult.GENERAL_EXCEPTION;
      AppLog.e(TAG, "Caught in callService - " + ex);
    } finally {
      bookInZoneResponse.setBookInZoneResult(bookInZoneResult);
      announceBookInZoneResponse(bookInZoneResponse);
    }


    return;
  }

  // Announce book in zone response
  private void announceBookInZoneResponse(BookInZoneResponse bookInZoneResponse) { 

    AppLog.d(TAG, "Broadcasting book in zone result");

    Intent intent = IntentFactory.getIntent(IntentAction.BOOKIN_ZONE_RESPONSE, 
        IntentActionField.BOOKIN_ZONE_RESPONSE_DATA, bookInZoneResponse);

    IntentQueue.getInstance().offerIntent(intent);
  }


}
