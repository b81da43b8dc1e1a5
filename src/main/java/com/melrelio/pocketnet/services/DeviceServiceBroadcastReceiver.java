/*
 * Receives broadcast actions and turns each into work for a DeviceService, a message on the I/O
 * hub socket, or a status-bar notification. register must run first: it builds the IntentFilter
 * listing every handled action, registers this receiver, and forces the disconnected hub
 * notification. onReceive maps the action string to an IntentAction and dispatches it.
 * Service-bound cases unpack a Serializable extra and call the matching service method. Print,
 * payment, trip-complete and VPN cases format a TaxiLinqMsg string and send it through
 * SocketClient. All notifications use the one SERVICE_NOTIFICATION id, so each replaces the last,
 * and the static connected flag keeps the hub state visible through the icon.
 */
package com.melrelio.pocketnet.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.CloseOutParameters;
import com.melrelio.pocketnet.entities.ConfigRequestParameters;
import com.melrelio.pocketnet.entities.FlightStatusRequestParameters;
import com.melrelio.pocketnet.entities.GetTripDetails;
import com.melrelio.pocketnet.entities.GratuityRequestParameters;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.PrintRequest;
import com.melrelio.pocketnet.entities.RideCostInfoParameters;
import com.melrelio.pocketnet.entities.SendMessageRequestParameters;
import com.melrelio.pocketnet.entities.SignatureCaptureRequestParameters;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.sockets.SocketClient;
import com.melrelio.pocketnet.sockets.TaxiLinqMsg;

public class DeviceServiceBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Target of every service-bound request; it is fixed at construction, so one receiver always
	 * forwards to the same DeviceService instance.
	 */
	private final DeviceService service;
	/**
	 * Tag for the error logs written by onReceive and the notification helpers.
	 */
	private final static String TAG = DeviceServiceBroadcastReceiver.class.getCanonicalName(); 
	/**
	 * Static, so the last hub state is shared by every instance of this receiver. Starting at true
	 * makes the first ioHubConnected(false) call from register count as a change: true != false,
	 * so the disconnected notification is posted and this flag becomes false.
	 */
	private static boolean connected = true;
	
	public DeviceServiceBroadcastReceiver(final DeviceService service) {
		this.service = service;
	}
	
	/**
	 * Only actions added to this filter ever reach onReceive, so a new case in the switch also
	 * needs a matching addAction line here.
	 */
	public void register(Context context) {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(IntentAction.INITIALIZATION_REQUEST.getActionClass());
		filter.addAction(IntentAction.LOGON_REQUEST.getActionClass());
		filter.addAction(IntentAction.LOGOFF_REQUEST.getActionClass());
		filter.addAction(IntentAction.ENABLE_TRIP_SUMMARY_POLLER.getActionClass());
		filter.addAction(IntentAction.DISABLE_TRIP_SUMMARY_POLLER.getActionClass());
		filter.addAction(IntentAction.ENABLE_MESSAGES_POLLER.getActionClass());
		filter.addAction(IntentAction.DISABLE_MESSAGES_POLLER.getActionClass());
		filter.addAction(IntentAction.RESTART_IO_HUB.getActionClass());
		filter.addAction(IntentAction.DISABLE_IO_HUB.getActionClass());
		filter.addAction(IntentAction.VIEW_TRIPS_REQUEST.getActionClass());
		filter.addAction(IntentAction.TRIP_DETAIL_REQUEST.getActionClass());
		filter.addAction(IntentAction.STATUS_TYPES_REQUEST.getActionClass());
		filter.addAction(IntentAction.STATUS_UPDATE_REQUEST.getActionClass());
		filter.addAction(IntentAction.LOGOFF_REQUEST.getActionClass());
		filter.addAction(IntentAction.FLIGHT_STATUS_REQUEST.getActionClass());
		filter.addAction(IntentAction.AVAILABLE_ZONES_REQUEST.getActionClass());
		filter.addAction(IntentAction.BOOKIN_ZONE_REQUEST.getActionClass());
		filter.addAction(IntentAction.QUEUE_POSITION_REQUEST.getActionClass());
		filter.addAction(IntentAction.MESSAGES_REQUEST.getActionClass());
		filter.addAction(IntentAction.MESSAGE_HEADERS_REQUEST.getActionClass());
		filter.addAction(IntentAction.SEND_MESSAGE_REQUEST.getActionClass());
		filter.addAction(IntentAction.ACK_MESSAGE_REQUEST.getActionClass());
		filter.addAction(IntentAction.SEND_RIDE_COST.getActionClass());
		filter.addAction(IntentAction.SEND_GRATUITY.getActionClass());
		filter.addAction(IntentAction.PREFERENCES_PERSISTED.getActionClass());
		filter.addAction(IntentAction.PRINT_REQUEST.getActionClass());
		filter.addAction(IntentAction.AUTHORIZATION_RESPONSE.getActionClass());
		filter.addAction(IntentAction.BEGIN_PAYMENT.getActionClass());
		filter.addAction(IntentAction.CANCEL_PAYMENT.getActionClass());
		filter.addAction(IntentAction.TRIP_COMPLETE.getActionClass());
		filter.addAction(IntentAction.CLOSE_OUT_TRIP.getActionClass());
		filter.addAction(IntentAction.IO_HUB_CONNECTED.getActionClass());
		filter.addAction(IntentAction.IO_HUB_DISCONNECTED.getActionClass());
		filter.addAction(IntentAction.ENABLE_HUB_VPN.getActionClass());
		filter.addAction(IntentAction.DISABLE_HUB_VPN.getActionClass());
		filter.addAction(IntentAction.SEND_SIGNATURE_CAPTURE.getActionClass());
		filter.addAction(IntentAction.NEW_MAIL_NOTIFICATION.getActionClass());
		filter.addAction(IntentAction.NEW_TRIPS_NOTIFICATION.getActionClass());
		filter.addAction(IntentAction.NEW_TRIPS_UNDISPATCHED_NOTIFICATION.getActionClass());
		
		// RECEIVER_NOT_EXPORTED only exists from API 33. With it, broadcasts from other apps
		// are not delivered to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			context.registerReceiver(this, filter);
		}

		/*
		 * start out marked as disconnected and show that state until the
		 * I/O hub reports it is connected.
		 */
		ioHubConnected(context, null, false);

	}

	/**
	 * Runs once per broadcast that matched the filter; the work is done synchronously inside this
	 * call.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// Every branch below switches on this enum, so the action strings registered in
			// register and the constants handled here must come from the same IntentAction values.
			final IntentAction actionClass = IntentAction.toMdaAction(intent.getAction());
			AppLog.d("UI->SERVICE", "Received Action: " + actionClass.name());
			// Most cases delegate to a small helper that reads the intent's extra; the hub
			// lifecycle cases call the service directly, and the notification cases read their
			// counts from ApplicationController rather than from the intent.
			switch (actionClass) {
			case LOGON_REQUEST:
				doLogonRequest(intent);
				break;
			case LOGOFF_REQUEST:
				doLogoffRequest(intent);
				break;
			case PREFERENCES_PERSISTED:
				doPreferencesChanged();
				break;
			case TRIP_DETAIL_REQUEST:
				doGetTripDetails(intent);
				break;
			case BEGIN_PAYMENT:
				doBeginPayment(intent);
				break;
			case CANCEL_PAYMENT:
				doCancelPayment(intent);
				break;

			case INITIALIZATION_REQUEST:
				doInitializationRequest(intent);
				break;

			case VIEW_TRIPS_REQUEST:
				doTripsRequest(intent);
				break;

			case STATUS_TYPES_REQUEST:
				doGetStatusCodes(intent);
				break;

			case STATUS_UPDATE_REQUEST:
				doStatusUpdate(intent);
				break;

			case FLIGHT_STATUS_REQUEST:
				doFlightStatusRequest(intent);
				break;
				
			case ENABLE_TRIP_SUMMARY_POLLER:
				enableTripPoller(intent);
				break;

			case DISABLE_TRIP_SUMMARY_POLLER:
				disableTripPoller(intent);
				break;

			case AVAILABLE_ZONES_REQUEST:
				doZonesRequest(intent);
				break;

			case BOOKIN_ZONE_REQUEST:
				doBookinZoneRequest(intent);
				break;

			case QUEUE_POSITION_REQUEST:
				doQueuePositionRequest(intent);
				break;
			case MESSAGES_REQUEST:
				doMessagesRequest(intent);
				break;
			case ENABLE_MESSAGES_POLLER:
				enableMessagesPoller(intent);
				break;
			case DISABLE_MESSAGES_POLLER:
				disableMessagesPoller(intent);
				break;
			case MESSAGE_HEADERS_REQUEST:
				doMessageHeadersRequest(intent);
				break;
				
			case SEND_MESSAGE_REQUEST:
				doSendMessageRequest(intent);
				break;
				
			case ACK_MESSAGE_REQUEST:
				doAckMessageRequest(intent);
				break;
				case SEND_RIDE_COST:
				doSendRideCost(intent);
				break;

			// Restarting and stopping the hub carry no payload, so they go straight to the service
			// without reading the intent.
			case RESTART_IO_HUB:
				service.restartIoHub();
				break;

			case DISABLE_IO_HUB:
				service.stopIoHub();
				break;

			case PRINT_REQUEST:
				doPrintRequest(intent);
				break;

			case SEND_GRATUITY:
				doSendGratuity(intent);
				break;

			case TRIP_COMPLETE:
				doTripComplete(intent);
				break;

			case CLOSE_OUT_TRIP:
				doCloseOutTrip(intent);
				break;

			case ENABLE_HUB_VPN:
				enableVpn(intent);

				break;
			case DISABLE_HUB_VPN:
				disableVpn(intent);

				break;
			case SEND_SIGNATURE_CAPTURE:

				doSendSignatureCapture(intent);
				break;

			// Both hub-state broadcasts share one handler; the boolean picks the icon and text,
			// and repeated broadcasts of the same state change nothing.
			case IO_HUB_CONNECTED:
				ioHubConnected(context, intent, true);
				break;

			case IO_HUB_DISCONNECTED:
			ioHubConnected(context, intent, false);
				break;

			// These notification actions carry no data of their own; the helpers look up the
			// current trip or mail count when the broadcast arrives.
			case NEW_TRIPS_NOTIFICATION:
				notifyNewTrips(context);
				break;

			case NEW_MAIL_NOTIFICATION:
				notifyNewMessages(context);
				break;

			case NEW_TRIPS_UNDISPATCHED_NOTIFICATION:
				notifyNewTripsUndispatched(context);
				break;

			case AUTHORIZATION_RESPONSE:

				break;

			default:
				break;
			}
		} catch (Exception e) {
			// Any exception from mapping or dispatch, for example a ClassCastException when an
			// extra holds the wrong type, is logged here and not rethrown, so one bad broadcast is
			// dropped while the receiver keeps handling later ones.
			e.printStackTrace();
			AppLog.e(TAG, "Could not process Message " + e);
		}
	}

	/**
	 * Posts the silent hub status notification only when the state really changes. For example,
	 * two IO_HUB_CONNECTED broadcasts in a row post once. The intent parameter is not read, which
	 * is why register can pass null.
	 */
	private void ioHubConnected(Context context, Intent intent, boolean deviceConnected) {

		// only notify when state changes.
		if (connected != deviceConnected) {
			
			// clear previous notification
			DeviceService.getNotificationManager().cancelAll();
			// The flag is updated before the notification is built, so isConnected already reports
			// the new state to the trip and mail notifications that may replace this one.
			connected = deviceConnected;

			final int icon;
			final CharSequence tickerText;

			// These are the same two icons the trip and mail notifications choose through
			// isConnected, so the hub state stays visible after they take over the shared
			// notification id.
			if (deviceConnected) {
				icon = R.drawable.service_logo;
				tickerText = "I/O Hub Connected";
			} else {
				icon = R.drawable.service_logo_disconnected;
				tickerText = "I/O Hub Disconnected";
			}
			
			// don't play sound, just change icon and show status in status bar
			final Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

			// The PendingIntent to launch our activity if the user selects this
			// notification
			final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,
					DeviceService.Controller.class), 0);

			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(context, tickerText, tickerText, contentIntent);

			// Send the notification.
			DeviceService.getNotificationManager().notify(ApplicationController.SERVICE_NOTIFICATION, notification);
		}
	}

	/**
	 * Unlike the trip and mail notifications, this one is posted without any count check. Its text
	 * comes from a string resource, and the default sound is attached.
	 */
	private void notifyNewTripsUndispatched(Context context) {

		try {
			// clear previous notification
			DeviceService.getNotificationManager().cancelAll();
			// The text is read through ApplicationController's resources rather than through the
			// context passed in.
			final CharSequence message = ApplicationController.getInstance().getResources()
					.getText(R.string.undispatched_trips_warning);

			// This notification replaces the hub status one under the shared SERVICE_NOTIFICATION
			// id, so the icon carries the current connection state instead.
			final int icon = isConnected() ? R.drawable.service_logo : R.drawable.service_logo_disconnected;

			final Notification notification = new Notification(icon, message, System.currentTimeMillis());

			// The default notification ringtone makes this alert audible, unlike the silent hub
			// status change.
			final Uri notificationURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notification.sound = notificationURI;

			// The PendingIntent to launch our activity if the user selects this
			// notification
			final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,
					DeviceService.Controller.class), 0);

			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(context, message, message, contentIntent);

			// Send the notification.
			DeviceService.getNotificationManager().notify(ApplicationController.SERVICE_NOTIFICATION, notification);

		} catch (Exception e) {
			AppLog.e(TAG, "Caught in notifyNewTrips - " + e);
		}
	}

	/**
	 * The count comes from ApplicationController at the time of the broadcast, not from the
	 * intent. It decides whether anything is shown and how the text is worded.
	 */
	private void notifyNewTrips(Context context) {

		try {
			final int tripCount = ApplicationController.getInstance().getActiveTripCount();
			// At zero or a negative count nothing is cancelled or posted, so whatever notification
			// is on screen stays there.
			if (tripCount > 0) { // sanity check
				
				// clear previous notification
				DeviceService.getNotificationManager().cancelAll();

				final CharSequence message;

				// Chooses singular or plural wording: a count of 1 gives "1 new trip", and a count
				// of 3 gives "3 new trips".
				if (tripCount == 1) {
					message = new StringBuilder().append(tripCount).append(" new trip").toString();
				} else {
					message = new StringBuilder().append(tripCount).append(" new trips").toString();
				}

				// The hub state is kept visible, because this notification replaces the status one
				// under the shared id.
				final int icon = isConnected() ? R.drawable.service_logo : R.drawable.service_logo_disconnected;

				final Notification notification = new Notification(icon, message, System.currentTimeMillis());

				final Uri notificationURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notification.sound = notificationURI;

				// The PendingIntent to launch our activity if the user selects this
				// notification
				final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,
						DeviceService.Controller.class), 0);

				// Set the info for the views that show in the notification panel.
				notification.setLatestEventInfo(context, message, message, contentIntent);
				
				// Send the notification.
				DeviceService.getNotificationManager().notify(ApplicationController.SERVICE_NOTIFICATION, notification);

			}
		} catch (Exception e) {
			AppLog.e(TAG, "Caught in notifyNewTrips - " + e);
		}
	}

	/**
	 * Follows the same flow as notifyNewTrips but is driven by getNewMailCount; for example, 2
	 * unread gives "2 new messages" with the default sound.
	 */
	private void notifyNewMessages(Context context) {

		try {
			final int newMailCount = ApplicationController.getInstance().getNewMailCount();

			// With no new mail the current notification is left unchanged, including the hub
			// status icon.
			if (newMailCount > 0) { // sanity check

				// clear previous notification
				DeviceService.getNotificationManager().cancelAll();

				final CharSequence message;

				// Example: a count of 1 gives "1 new message", and any larger count takes the
				// plural form.
				if (newMailCount == 1) {
					message = new StringBuilder().append(newMailCount).append(" new message").toString();
				} else {
					message = new StringBuilder().append(newMailCount).append(" new messages").toString();
				}

				final int icon = isConnected() ? R.drawable.service_logo : R.drawable.service_logo_disconnected;
				
				final Notification notification = new Notification(icon, message, System.currentTimeMillis());

				final Uri notificationURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notification.sound = notificationURI;

				// The PendingIntent to launch our activity if the user selects this
				// notification
				final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,
						DeviceService.Controller.class), 0);

				// Set the info for the views that show in the notification panel.
				notification.setLatestEventInfo(context, message, message, contentIntent);

				// Send the notification.
				DeviceService.getNotificationManager().notify(ApplicationController.SERVICE_NOTIFICATION, notification);

			}
		} catch (Exception e) {
			AppLog.e(TAG, "Caught in notifyNewTrips - " + e);
		}
	}

	/**
	 * A preferences save makes the same service call as ENABLE_TRIP_SUMMARY_POLLER, restarting the
	 * trip summary requester.
	 */
	private void doPreferencesChanged() {

		service.restartTripSummaryRequestor();

	}

	/**
	 * Initialization is the only service request whose payload is read from
	 * INITIALIZATION_REQUEST_DATA. Android returns null when an extra is absent, and that null is
	 * passed to the service unchanged.
	 */
	private void doInitializationRequest(Intent intent) {
		final ConfigRequestParameters parameters = (ConfigRequestParameters) intent
				.getSerializableExtra(IntentActionField.INITIALIZATION_REQUEST_DATA.getFieldName());
		service.initializationRequest(parameters);
	}

	/**
	 * Logon and most of the following helpers read POCKETNET_REQUEST_DATA. The cast fixes which
	 * type the sender must store under that key for each action.
	 */
	private void doLogonRequest(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.loginRequest(parameters);
	}

	/**
	 * Logoff reads the same key and type as logon; only the service method called differs.
	 */
	private void doLogoffRequest(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());

		service.logoffRequest(parameters);

	}

	private void doTripsRequest(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.tripsRequest(parameters);

	}

	private void doGetTripDetails(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.tripDetailsRequest(parameters);

	}

	private void doGetStatusCodes(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.statusTypesRequest(parameters);

	}

	private void doStatusUpdate(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.statusTypeUpdate(parameters);

	}

	/**
	 * Uses the shared POCKETNET_REQUEST_DATA key, but the sender must store a
	 * FlightStatusRequestParameters there. Any other type fails the cast, and the broadcast is
	 * dropped by the catch in onReceive.
	 */
	private void doFlightStatusRequest(Intent intent) {
		final FlightStatusRequestParameters parameters = (FlightStatusRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.getFlightStatus(parameters);
	}

	private void doZonesRequest(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.zonesRequest(parameters);
	}

	private void doBookinZoneRequest(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.bookInZoneRequest(parameters);
	}

	private void doQueuePositionRequest(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.queuePositionRequest(parameters);
	}

	private void doMessagesRequest(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.messagesRequest(parameters);

	}

	private void doMessageHeadersRequest(Intent intent) {
		final PocketNetRequestParameters parameters = (PocketNetRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.messageHeadersRequest(parameters);
		
	}

	/**
	 * Both send and acknowledge expect SendMessageRequestParameters under the shared key and
	 * differ only in the service call.
	 */
	private void doSendMessageRequest(Intent intent) {
		final SendMessageRequestParameters parameters = (SendMessageRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.sendMessageRequest(parameters);
		
	}

	private void doAckMessageRequest(Intent intent) {
		final SendMessageRequestParameters parameters = (SendMessageRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.ackMessageRequest(parameters);
		
	}

	/**
	 * Ride cost, gratuity, signature capture and close-out each expect their own parameter class
	 * under the shared POCKETNET_REQUEST_DATA key.
	 */
	private void doSendRideCost(Intent intent) {
		final RideCostInfoParameters parameters = (RideCostInfoParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());		
		service.sendRideCostRequest(parameters);
	}
	
	
	private void doSendGratuity(Intent intent) {
		final GratuityRequestParameters parameters = (GratuityRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.sendGratuityRequest(parameters);
		
	}

	
	private void doSendSignatureCapture(Intent intent) {
		final SignatureCaptureRequestParameters parameters = (SignatureCaptureRequestParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.sendSignatureCapture(parameters);
		
	}

	
	private void doCloseOutTrip(Intent intent) {
		final CloseOutParameters parameters = (CloseOutParameters) intent
				.getSerializableExtra(IntentActionField.POCKETNET_REQUEST_DATA.getFieldName());
		service.sendCloseOutTrip(parameters);
		
	}

	
	/**
	 * The intent is not read; enabling the trip poller is the same service call as a preferences
	 * change.
	 */
	private void enableTripPoller(Intent intent) {
		service.restartTripSummaryRequestor();

	}

	private void disableTripPoller(Intent intent) {

		service.stopTripSummaryRequestor();

	}

	/**
	 * The messages poller is toggled through its own pair of service calls and is independent of
	 * the trip summary requester.
	 */
	private void enableMessagesPoller(Intent intent) {
		service.restartMessagesRequestor();

	}
	private void disableMessagesPoller(Intent intent) {
		service.stopMessagesRequestor();
	}

	/**
	 * Bypasses the service: the lines and logo flag are formatted by TaxiLinqMsg and written
	 * straight to the hub socket. Without a PrintRequest extra, nothing is sent.
	 */
	private void doPrintRequest(Intent intent) {
		final PrintRequest data = (PrintRequest) intent
				.getSerializableExtra(IntentActionField.PRINT_REQUEST_DATA.getFieldName());

		if (data != null) {
			final String msg = TaxiLinqMsg.print(data.getLines(), data.isPrintLogo());
			SocketClient.sendMsgOnSocket(msg);
		}

	}

	/**
	 * Reads the trip from TRIP_DETAIL_DATA and sends only its invoice total, as a double, to the
	 * hub. If the trip is missing, nothing is sent.
	 */
	private void doBeginPayment(Intent intent) {
		final GetTripDetails.Trip trip = (GetTripDetails.Trip) intent
				.getSerializableExtra(IntentActionField.TRIP_DETAIL_DATA.getFieldName());

		if (trip != null) {
			final String msg = TaxiLinqMsg.beginPmt(trip.getInvoiceTotalAsDouble());
			SocketClient.sendMsgOnSocket(msg);
		}

	}

	/**
	 * Cancel payment, trip complete and the VPN toggles carry no payload. Each sends a fixed
	 * TaxiLinqMsg message over the socket and ignores the intent.
	 */
	private void doCancelPayment(Intent intent) {

		final String msg = TaxiLinqMsg.cancelPmt();
		SocketClient.sendMsgOnSocket(msg);

	}

	private void doTripComplete(Intent intent) {
		final String msg = TaxiLinqMsg.tripComplete();
		SocketClient.sendMsgOnSocket(msg);

	}

	private void enableVpn(Intent intent) {
		final String msg = TaxiLinqMsg.startVpn();
		SocketClient.sendMsgOnSocket(msg);

	}

	private void disableVpn(Intent intent) {

		final String msg = TaxiLinqMsg.stopVpn();
		SocketClient.sendMsgOnSocket(msg);
	}

	/**
	 * Static accessor so other classes can read the last hub state. It holds true until register
	 * runs, then follows the IO_HUB_CONNECTED and IO_HUB_DISCONNECTED broadcasts.
	 */
	public static boolean isConnected() {
		return connected;
	}
}
