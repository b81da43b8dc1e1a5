package com.melrelio.pocketnet.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.AvailableZones;
import com.melrelio.pocketnet.entities.BookInZoneResponse;
import com.melrelio.pocketnet.entities.FlightStatus;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.entities.QueuePositionResponse;
import com.melrelio.pocketnet.entities.SendRideCostResponse;
import com.melrelio.pocketnet.entities.StatusTypes;
import com.melrelio.pocketnet.entities.ViewTrips;
import com.melrelio.pocketnet.enums.GetTripDetailsResult;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.SendStatusUpdateResult;
import com.melrelio.pocketnet.enums.ViewTripsResult;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;
import com.melrelio.pocketnet.ui.utility.ViewTool;

/**
 * Receives host responses for one Trips activity and routes each to that activity's views. It must
 * be registered and unregistered against the same Context it was created for.
 */
public class TripsBroadcastReceiver extends BroadcastReceiver {
	
	private static String TAG = TripsBroadcastReceiver.class.getCanonicalName();
	private static ApplicationController applicationController = ApplicationController.getInstance();
	
	private Trips tripsActivity;
	/**
	 * Static, so it is shared by every instance and outlives the activity. Outside code sets it to
	 * true, and handleTripDetails always clears it after handling any trip-details broadcast.
	 */
	private static boolean beginTripComplete;
	
	public TripsBroadcastReceiver(Trips tripsActivity) {
    	this.tripsActivity = tripsActivity;
    }
	
	/**
	 * Purpose: Register broadcast receiver under the context they were created
	 * @param context
	 */
	public void register(Context context) {
		// Any registration failure is only logged, so the activity keeps running without host
		// updates.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(IntentAction.VIEW_TRIPS_SUMMARY.getActionClass());
			filter.addAction(IntentAction.VIEW_TRIP_DETAILS.getActionClass());
			filter.addAction(IntentAction.STATUS_TYPES.getActionClass());
			filter.addAction(IntentAction.ON_JOB_STATUS_SELECTED.getActionClass());
			filter.addAction(IntentAction.STATUS_UPDATE_RESPONSE.getActionClass());
			filter.addAction(IntentAction.FLIGHT_STATUS.getActionClass());
			filter.addAction(IntentAction.AVAILABLE_ZONES.getActionClass()); 
			filter.addAction(IntentAction.BOOKIN_ZONE_RESPONSE.getActionClass()); 
			filter.addAction(IntentAction.QUEUE_POSITION_RESPONSE.getActionClass());
			filter.addAction(IntentAction.SEND_RIDE_COST_RESPONSE.getActionClass());
			filter.addAction(IntentAction.EXPIRE_SESSION.getActionClass());
			filter.addAction(IntentAction.MODEM_SIGNAL_RESPONSE.getActionClass());			
			// RECEIVER_NOT_EXPORTED only exists from API 33. With it, broadcasts from other apps
			// are not delivered to this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			}
			else {
				context.registerReceiver(this, filter);
			}
		}
		catch (Exception e) {
			AppLog.e(TAG, "Caught in register - " + e);
		}
	}
	
	/**
	 * Purpose: Unregister broadcast receiver from the context they were created
	 * @param context
	 */
	public void unregister(Context context) {
		try {
			// unregisterReceiver throws if this receiver is not registered. The catch makes a
			// second unregister, or one without a register, log instead of crash.
			context.unregisterReceiver(this);
		}
		catch (Exception e) {
			AppLog.e(TAG, "Caught in unregister - " + e);
		}
	}
	
	
	/**
	 * Reads the static flag shared by all instances.
	 */
	public static boolean isBeginTripComplete() {
		return beginTripComplete;
	}

	public static void setBeginTripComplete(boolean beginTripComplete) {
		TripsBroadcastReceiver.beginTripComplete = beginTripComplete;
	}


	/**
	 * Purpose: Handle messages
	 */
	@Override
	public void onReceive(Context context, Intent intent) {	
		IntentAction action = IntentAction.toMdaAction(intent.getAction());
		
		switch(action) {
		
			// The driver selected a job action from the on job options
			case ON_JOB_STATUS_SELECTED: {
				handleJobStatusSelected(context, intent);
				break;
			}
			
			case STATUS_UPDATE_RESPONSE: {
				handleStatusUpdateResponse(context, intent);
				break;
			}
			
			case MODEM_SIGNAL_RESPONSE: {
				// This action carries no data. The icon is refreshed from state held elsewhere.
				tripsActivity.getActionBarView().setModemSignalIcon();
				break;
			}
			
			case VIEW_TRIPS_SUMMARY: {
				handleViewTripsSummary(context, intent);
				break;
			}

			case VIEW_TRIP_DETAILS: {
				handleTripDetails(context, intent);
				break;
			}
			
			case STATUS_TYPES: {
				Toast toast = Toast.makeText(context, "Received status types from host", Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
			
			case FLIGHT_STATUS: {
				handleFlightStatus(context, intent);
				break;
			}
			
			case AVAILABLE_ZONES: {
				handleZonesResponse(context, intent);
				break;
			}
			
			case BOOKIN_ZONE_RESPONSE: {
				handleBookInZoneResponse(context, intent);
				break;
			}
		
			case QUEUE_POSITION_RESPONSE: {
				handleQueuePositionResponse(context, intent);
				break;
			}
			
			case SEND_RIDE_COST_RESPONSE: {
				handleRideCostResponse(context, intent);
				break;
			}
			
			case EXPIRE_SESSION: {
				applicationController.closeSession(tripsActivity);
				break;
			}
			
			// Unmatched actions are ignored.
			default: {
				break;
			}
		}
	} 
	
	/**
	 * Purpose: Update with trips summary information
	 */
	private void handleViewTripsSummary(Context context, Intent intent) {
		ViewTrips viewTrips = (ViewTrips)intent.getSerializableExtra(IntentActionField.TRIP_SUMMARY_DATA.getFieldName());
		if (viewTrips.isResponseSuccessful()) {
			Toast toast = Toast.makeText(context, "Received Trips Summary from Host", Toast.LENGTH_SHORT);
			toast.show();
			
			// Clear trips in the adapter list
			tripsActivity.getTrips().clear();
			
			// Add trips for display to the adapter list
			tripsActivity.addTripSummaryToArray(tripsActivity.getTripsForDisplay(viewTrips));
			// The stored summary time changes only on a successful response. The NO_ASSIGNED_TRIPS
			// path refreshes the display but stores no new time.
			applicationController.setLastUpdatedTripSummaryTime(PocketNetUtility.getLastUpdated());
			
			tripsActivity.initializeLastUpdateTime();
			// The second header is hidden while trips are listed and shown only when the host
			// reports no assigned trips.
			tripsActivity.getSummaryHeader2().setVisibility(View.GONE);
		}
		else {
			if (viewTrips.getViewTripsResult() == ViewTripsResult.NO_ASSIGNED_TRIPS) {
				// Clear trips in the adapter list
				tripsActivity.clearTrips();
				
				// Update the last updated time
				tripsActivity.initializeLastUpdateTime();
				
				// Update the trip2 text field for the available trip
				tripsActivity.getSummaryHeader2().setVisibility(View.VISIBLE);
			}
			
			// Session is invalid, so we clear the session
			else if (viewTrips.getViewTripsResult() == ViewTripsResult.INVALID_DRIVER_TOKEN) {				
				applicationController.closeSession(tripsActivity);
			}
			else {
				Toast toast = Toast.makeText(context, 
						"Could not retrieve trip summary - " + viewTrips.getViewTripsResult().getDesc(), 
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	
	/**
	 * Purpose: Update with trip details information
	 */
	private void handleTripDetails(Context context, Intent intent) {
		try {
			Toast toast = Toast.makeText(context, "Received Trip Details from Host", Toast.LENGTH_SHORT);
			toast.show();
			
        	// Any open dialog is cancelled before details are shown or an error dialog appears.
        	if (tripsActivity.getDialog() != null)
        		tripsActivity.getDialog().cancel();
			
			GetTripDetails tripDetails = (GetTripDetails)intent.getSerializableExtra(IntentActionField.TRIP_DETAIL_DATA.getFieldName());
			if (tripDetails.isResponseSuccessful()) {
				// Retrieve the trip
				GetTripDetails.Trip trip = tripDetails.getGetTripDetails();
				if (trip != null) {
					// Keyed by reservation number. A repeat response for the same reservation
					// replaces the earlier entry.
					applicationController.getTripMap().put(trip.getReservationNumber(), trip);
					
					tripsActivity.dispalyTripDetail(trip);
					
					// If we're in BEGIN process, continue
					if (beginTripComplete)
						startTripComplete(context);
				}
			}
			else {
				if (tripDetails.getGetTripDetailsResult() == GetTripDetailsResult.INVALID_DRIVER_TOKEN) {
					applicationController.closeSession(tripsActivity);
				}
				else {
					ViewTool.showAlertDialog(context,
								"Error retrieving trip details",
								tripDetails.getGetTripDetailsResult().name(),
								ViewTool.DialogIcon.ALERT);
				}
			}
		}
		catch (Exception e) {
			AppLog.e(TAG, "Caught in handleTripDetails " + e);
		}
		finally {
			// Reset beginTripComplete flag so we dont launch trip completion repeatedly
			setBeginTripComplete(false);
		}		
	}
	
	private void handleJobStatusSelected(Context context, Intent intent) {
		try {
			Integer onJobStatus = (Integer)intent.getSerializableExtra(IntentActionField.ON_JOB_STATUS.getFieldName());
			// A missing extra is ignored. Any exception, such as one from an unknown index, is
			// logged and the selection is dropped.
			if (onJobStatus != null) {
				// Get the status type for the selected option
				StatusTypes.StatusType statusType = applicationController.getStatusTypeFromIdx(onJobStatus);
				
				// Fee Edit
				if (statusType.getStatusCodeNumber().equals(StatusTypes.RIDE_COMPLETE_STATUS_CODE_NUMBER)) {
					startFeeEdit(context);
				}
				
				// Status ETA message
				else if (statusType.getStatusCodeNumber().equals(StatusTypes.ETA_STATUS_CODE_NUMBER)) {
					showStatusEtaDialog(context);
				}
				
				// OL Status message
				else if (statusType.getStatusCodeNumber().equals(StatusTypes.ON_LOCATION_STATUS_CODE_NUMBER)) {
					showOLStatusTextDialog(context);
				}
				
				else {
					AppLog.d(TAG, "Received STATUS " + statusType.getStatusCode());
					tripsActivity.getTripDetailFooterView().updateStatusType(statusType.getStatusCode());
				}
			}
		}  
		catch (Exception e) {
			AppLog.e(TAG, "Caught in handleJobStatusSelected " + e);
		}
	}
	
	private void startFeeEdit(Context context) {
		tripsActivity.getTripDetailFooterView().showRideCostDialog();
	}
	
	private void showStatusEtaDialog(Context context) {
		tripsActivity.getTripDetailFooterView().showOnJobETAChoices();
	}
	
	private void showOLStatusTextDialog(Context context) {
		tripsActivity.getTripDetailFooterView().showOLStatusDialog();
	}
	
	
	
	/**
	 * Purpose: Handle the response to a status update
	 */
	private void handleStatusUpdateResponse(Context context, Intent intent) {
		try {
			SendStatusUpdateResult sendStatusUpdateResult = 
					(SendStatusUpdateResult)intent.getSerializableExtra(
							IntentActionField.STATUS_UPDATE_RESPONSE_DATA.getFieldName());
			
			// The status update was successfully sent
			if (sendStatusUpdateResult == SendStatusUpdateResult.SUCCESS ||
					sendStatusUpdateResult == SendStatusUpdateResult.SUCCESS_ACCEPTED) {
				
				Toast toast = Toast.makeText(context, 
						"Received Status Update Response - " + sendStatusUpdateResult.getDesc(), 
						Toast.LENGTH_SHORT);
				toast.show();
				
				// Clear the current trip map so we get fresh details on the next request
				applicationController.getTripMap().clear();
				
				// Request trips from host
				tripsActivity.requestTripsFromHost();
				
				// Resume the previous trip
				tripsActivity.resumePreviousTrip();
			}
			
			// Session is invalid, so we clear the session
			else if (sendStatusUpdateResult == SendStatusUpdateResult.INVALID_DRIVER_TOKEN) {				
				applicationController.closeSession(tripsActivity);
			}
			else {
				ViewTool.showAlertDialog(this.tripsActivity, 
						"Status Update Failed", 
						sendStatusUpdateResult.getDesc(), 
						ViewTool.DialogIcon.ALERT);
				
				// Reset beginTripComplete flag so we dont launch trip completion repeatedly
				setBeginTripComplete(false);
			}
		}
		catch (Exception e) {
			AppLog.e(TAG, "Caught in handleStatusUpdateResponse - " + e);
		}
	}
	
	/**
	 * Purpose: Handle the flight status response
	 */
	private void handleFlightStatus(Context context, Intent intent) {
		// getSerializableExtra returns null when the extra is missing, and the value is passed on
		// unchecked.
		FlightStatus flightStatus = (FlightStatus)intent.getSerializableExtra(
				IntentActionField.FLIGHT_STATUS_DATA.getFieldName());
		
		// Send flight status to the trip detail footer view for processing
		tripsActivity.getTripDetailFooterView().receivedFlightStatus(flightStatus);
	}
	
	/**
	 * Purpose: Handle zone availability response and update the zone view
	 * @param context
	 * @param intent
	 */
	private void handleZonesResponse(Context context, Intent intent) {
		AvailableZones zones = (AvailableZones)intent.getSerializableExtra(
				IntentActionField.AVAILABLE_ZONES_DATA.getFieldName());
		
		tripsActivity.getZoneView().receivedZones(zones);
	}
	
	/**
	 * Purpose: Handle zone book in response and update the zone view
	 * @param context
	 * @param intent
	 */
	private void handleBookInZoneResponse(Context context, Intent intent) {
		BookInZoneResponse bookInZoneResponse = (BookInZoneResponse)intent.getSerializableExtra(
				IntentActionField.BOOKIN_ZONE_RESPONSE_DATA.getFieldName());
		
		tripsActivity.getZoneView().receivedBookInResponse(bookInZoneResponse);
	}
	
	/**
	 * Purpose: Handle queue position response and update the zone view
	 * @param context
	 * @param intent
	 */
	private void handleQueuePositionResponse(Context context, Intent intent) {
		QueuePositionResponse queuePositionResponse = (QueuePositionResponse)intent.getSerializableExtra(
				IntentActionField.QUEUE_POSITION_RESPONSE_DATA.getFieldName());
		
		tripsActivity.getZoneView().receivedQueuePositionResponse(queuePositionResponse);
	}
	
	/**
	 * Purpose: Handle ride cost response and update trip details footer
	 * @param context
	 * @param intent
	 */
	private void handleRideCostResponse(Context context, Intent intent) {
		SendRideCostResponse sendRideCostResponse = (SendRideCostResponse)intent.getSerializableExtra(
				IntentActionField.RIDE_COST_RESPONSE_DATA.getFieldName());
		
		// Pass the response to the trip detail footer view for processing
		tripsActivity.getTripDetailFooterView().receivedRideCostResponse(sendRideCostResponse);
	}
	
	/**
	 * Purpose: Start trip completion activity
	 */
	private void startTripComplete(Context context) {
		GetTripDetails.Trip trip = tripsActivity.getTripDetailFooterView().getCurrentTrip();
		// Nothing starts if the footer has no current trip. The trip goes out under the same
		// TRIP_DETAIL_DATA key used by the details broadcast.
		if (trip != null) {
			Intent intent = new Intent(context, TripCompletion.class);			
			intent.putExtra(IntentActionField.TRIP_DETAIL_DATA.getFieldName(), trip);
			context.startActivity(intent);
		}
	}
}
