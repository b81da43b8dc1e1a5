package com.melrelio.pocketnet.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.melrelio.pocketnet.R;
import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.CloseOutParameters;
import com.melrelio.pocketnet.entities.ConfigRequestParameters;
import com.melrelio.pocketnet.entities.FlightStatusRequestParameters;
import com.melrelio.pocketnet.entities.GratuityRequestParameters;
import com.melrelio.pocketnet.entities.PocketNetRequestParameters;
import com.melrelio.pocketnet.entities.RideCostInfoParameters;
import com.melrelio.pocketnet.entities.SendMessageRequestParameters;
import com.melrelio.pocketnet.entities.SignatureCaptureRequestParameters;
import com.melrelio.pocketnet.rest.AckMessage;
import com.melrelio.pocketnet.rest.AvailableZonesRequest;
import com.melrelio.pocketnet.rest.BookInZoneRequest;
import com.melrelio.pocketnet.rest.CloseOutTrip;
import com.melrelio.pocketnet.rest.ConfigRequest;
import com.melrelio.pocketnet.rest.DriverSignInRequest;
import com.melrelio.pocketnet.rest.DriverSignOutRequest;
import com.melrelio.pocketnet.rest.GetFlightStatus;
import com.melrelio.pocketnet.rest.MessageHeadersRequest;
import com.melrelio.pocketnet.rest.MessagesRequest;
import com.melrelio.pocketnet.rest.QueuePositionRequest;
import com.melrelio.pocketnet.rest.SendGratuity;
import com.melrelio.pocketnet.rest.SendMessage;
import com.melrelio.pocketnet.rest.SendRideCostInfo;
import com.melrelio.pocketnet.rest.SendSignatureCapture;
import com.melrelio.pocketnet.rest.SendStatusUpdate;
import com.melrelio.pocketnet.rest.StatusTypesRequest;
import com.melrelio.pocketnet.rest.TripDetailsRequest;
import com.melrelio.pocketnet.rest.TripsRequest;
import com.melrelio.pocketnet.sockets.SocketClient;
import com.melrelio.pocketnet.sockets.SocketClientMonitor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Long-running service that owns the worker executors: a shared pool for one-off REST calls,
 * single-thread schedulers for trip and message polling, the IO hub socket with its monitor, and
 * the intent broadcast pump. It also starts and stops the HostPump singleton.
 */
public class DeviceService extends Service {	
	private static final String TAG = DeviceService.class.getCanonicalName();
	private static final int REST_CALL_THREAD_POOL_SIZE = 15;
	private static final int SOCKET_CLIENT_MONITORING_INTERVAL_SEC = 5;

	/**
	 * Static so getNotificationManager can be reached without a service instance. It stays null
	 * until onCreate has run.
	 */
	private static NotificationManager mNM;
	private ExecutorService restCallExecutor;
	private ExecutorService ioHubExecutor;
	private ScheduledExecutorService socketMonitorExecutor;
	private SocketClient socketClient;
	private ScheduledExecutorService scheduledTripsRequestor;
	private ScheduledExecutorService scheduledMessagesRequestor;
	private int currentTripSummaryUpdateIntervalSec;
	private int currentMessagesUpdateIntervalSec;
	private DeviceServiceBroadcastReceiver broadcastReceiver;
	private ScheduledExecutorService broadcastPump;
	
	SharedPreferences prefs; 
	
	int mValue = 0;

	public static NotificationManager getNotificationManager() {
		return mNM;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keep this Service running until explicitly stopped; if its process
		// is killed, it should be restarted
		return START_STICKY;
	}

	@Override
	public void onCreate() {	
		AppLog.d(TAG, "Device Services Started.");
		// Must be set before showNotification, which posts through mNM.
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Display a notification about us starting. We put an icon in the
		// status bar.
		showNotification(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// A fixed pool of 15 threads: up to 15 REST calls run at once, and further ones wait in
		// the pool's unbounded queue.
		if (restCallExecutor == null) {
			restCallExecutor = Executors
					.newFixedThreadPool(REST_CALL_THREAD_POOL_SIZE);
		}

		broadcastReceiver = new DeviceServiceBroadcastReceiver(this);
		broadcastReceiver.register(this);

		broadcastPump = Executors.newSingleThreadScheduledExecutor();
		IntentBroadcaster broadcaster = new IntentBroadcaster(this);
		// Runs the broadcaster at once and then every 100 ms. At a fixed rate, a run that overruns
		// is followed by late runs started back to back; runs never overlap.
		broadcastPump.scheduleAtFixedRate(broadcaster, 0,	100, TimeUnit.MILLISECONDS);
		
		HostPump.getInstance().start();
	}

	@Override
	public void onDestroy() {
		// Cancel the persistent notification.
		mNM.cancel(R.string.remote_service_started);

		// Tell the user we stopped.
		Toast.makeText(this, R.string.remote_service_stopped,
				Toast.LENGTH_SHORT).show();

		// Each shutdown helper does nothing when its executor was never created, so these calls
		// also hold when the driver never logged on.
		shutdownTripSummaryRequestor();
		shutdownMessagesRequestor();
		shutdownIoHubExecutor();
		// Called again here because shutdownIoHubExecutor skips the monitor entirely when
		// ioHubExecutor is null.
		stopSocketClientMonitor();
		
		HostPump.getInstance().stop();

		// The intent broadcast pump started in onCreate stops with the service.
		broadcastPump.shutdownNow();

		if (restCallExecutor != null) {
			// Interrupts running REST calls and drops queued ones. Any request method called
			// afterwards is rejected by the pool, and its catch block only logs that.
			restCallExecutor.shutdownNow();
		}
	}

	/**
	 * Binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Restart the tripSummaryRequestor using the new update frequency from prefs
	 */
	public void restartTripSummaryRequestor() {
		// Polling reads the driver token from the sign-in, so it is only started while logged on.
		if ( ApplicationController.getInstance().isLoggedOn() ) {
			Integer currentValueInPrefs = getTripUpdateFrequencySecFromPrefs();
			// Null means the pref could not be parsed. The running requestor is then left as it
			// is, because the shutdown below is never reached.
			if (currentValueInPrefs != null) {
				try {
					// Shut down before starting, since start always creates a new executor and
					// overwrites the field; the old one would otherwise keep polling.
					shutdownTripSummaryRequestor();
					startTripSummaryRequestor(currentValueInPrefs);

				} catch (Exception e) {
					AppLog.e(TAG, "Problem when restarting tripSummaryRequestor - " + e.getMessage());
				}				
			}
		}
		else {
			AppLog.d(TAG, "Cannot restart trip summary requestor unless logged on");
		}
	}

	/**
	 * Restart the messagesRequester using the new update frequency from prefs
	 */
	public void restartMessagesRequestor() {
		if ( ApplicationController.getInstance().isLoggedOn() ) {
			Integer currentValueInPrefs = getMessagesUpdateFrequencySecFromPrefs();
			if (currentValueInPrefs != null) {
				try {
					// Same shutdown-then-start order as the trip requestor.
					shutdownMessagesRequestor();
					startMessagesRequestor(currentValueInPrefs);

				} catch (Exception e) {
					AppLog.e(TAG, "Problem when restarting messageSummaryRequestor - " + e.getMessage());
				}						
			}
		}
		else {
			AppLog.d(TAG, "Cannot restart message summary requestor unless logged on");
		}
	}

	/**
	 * Restart the IO Hub based on the new settings in prefs
	 */
	public void restartIoHub() {
		if ( ApplicationController.getInstance().isLoggedOn() ) {
			try {
				// stopIoHub also stops the socket monitor and enableIoHub starts a fresh one, so
				// at most one monitor runs.
				stopIoHub();
				enableIoHub();

			} catch (Exception e) {
				AppLog.e(TAG, "Problem when restarting IO Hub - " + e.getMessage());
			}
		}
		else {
			AppLog.d(TAG, "Cannot restart IO Hub thread unless logged on");
		}
	}

	/**
	 * Halt the tripSummaryRequestor 
	 */
	public void stopTripSummaryRequestor() {
		shutdownTripSummaryRequestor();
	}

	/**
	 * Halt the messagesRequestor 
	 */
	public void stopMessagesRequestor() {
		shutdownMessagesRequestor();
	}

	/**
	 * Halt the IO Hub 
	 */
	public void stopIoHub() {
		shutdownIoHubExecutor();
	}	

	/**
	 * Start a REST config request in a thread
	 */	
	public void initializationRequest(ConfigRequestParameters parameters) {
		// Each request method queues a new request object on the shared pool and returns at once;
		// no result comes back here. Failures in construction or queueing, including rejection
		// after onDestroy, are only logged.
		try {
			ConfigRequest configRequest = new ConfigRequest(parameters);
			restCallExecutor.execute(configRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in configRequest - " + e.getMessage());
		}
	}	

	/**
	 * Start a REST signIn request in a thread
	 * @param parameters
	 */
	public void loginRequest(PocketNetRequestParameters parameters) {
		try {
			DriverSignInRequest driverSignInRequest = new DriverSignInRequest(parameters);
			restCallExecutor.execute(driverSignInRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in loginRequest - " + e.getMessage());
		}
	}

	/**
	 * Start a REST signOut request in a thread
	 * @param parameters
	 */
	public void logoffRequest(PocketNetRequestParameters parameters) {
		try {
			DriverSignOutRequest driverSignOutRequest = new DriverSignOutRequest(parameters);
			restCallExecutor.execute(driverSignOutRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in logoutRequest - " + e.getMessage());
		}
	}

	/**
	 * Start a REST trips request in a thread
	 * @param parameters
	 */
	public void tripsRequest(PocketNetRequestParameters parameters) {
		try {
			TripsRequest viewTripsRequest = new TripsRequest(parameters);
			restCallExecutor.execute(viewTripsRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in tripsRequest - " + e.getMessage());
		}
	}	
	
	/**
	 * Start a REST trip details request in a thread
	 * @param parameters
	 */
	public void tripDetailsRequest(PocketNetRequestParameters parameters) {
		try {
			TripDetailsRequest tripDetialsRequest = new TripDetailsRequest(parameters);
			restCallExecutor.execute(tripDetialsRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in tripsRequest - " + e.getMessage());
		}
	}	

	/**
	 * Start a REST status type request in a thread
	 * @param parameters
	 */
	public void statusTypesRequest(PocketNetRequestParameters parameters) {
		try {
			StatusTypesRequest statusTypesRequest = new StatusTypesRequest(parameters);
			restCallExecutor.execute(statusTypesRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in statusTypesRequest - " + e.getMessage());
		}
	}

	/**
	 * Start a REST status type update request in a thread
	 * @param parameters
	 */
	public void statusTypeUpdate(PocketNetRequestParameters parameters) {
		try {
			SendStatusUpdate sendStatusUpdate = new SendStatusUpdate(parameters);
			restCallExecutor.execute(sendStatusUpdate);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in statusTypeUpdate - " + e.getMessage());
		}
	}	

	/**
	 * Start a REST get flight status request in a thread
	 * @param parameters
	 */
	public void getFlightStatus(FlightStatusRequestParameters parameters) {
		try {
			GetFlightStatus getFlightStatus = new GetFlightStatus(parameters);
			restCallExecutor.execute(getFlightStatus);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in getFlightStatus - " + e.getMessage());
		}
	}
	
	/**
	 * Start a REST zones request in a thread
	 * @param parameters
	 */
	public void zonesRequest(PocketNetRequestParameters parameters) {
		try {
			AvailableZonesRequest zonesRequest = new AvailableZonesRequest(parameters);
			restCallExecutor.execute(zonesRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in zonesRequest - " + e.getMessage());
		}
	}	
	
	/**
	 * Start a REST bookIn request in a thread
	 * @param parameters
	 */
	public void bookInZoneRequest(PocketNetRequestParameters parameters) {
		try {
			BookInZoneRequest bookInRequest = new BookInZoneRequest(parameters);
			restCallExecutor.execute(bookInRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in bookInZoneRequest - " + e.getMessage());
		}
	}	
	
	/**
	 * Start a REST current queue position request in a thread
	 * @param parameters
	 */
	public void queuePositionRequest(PocketNetRequestParameters parameters) {
		try {
			QueuePositionRequest queuePositionRequest = new QueuePositionRequest(parameters);
			restCallExecutor.execute(queuePositionRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in queuePositionRequest - " + e.getMessage());
		}
	}		
	/**
	 * Start a REST messages request in a thread
	 * @param parameters
	 */
	public void messagesRequest(PocketNetRequestParameters parameters) {
		try {
			MessagesRequest messagesRequest = new MessagesRequest(parameters);
			restCallExecutor.execute(messagesRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in messagesRequest - " + e.getMessage());
		}
	}	

	/**
	 * Start a REST message headers request in a thread
	 * @param parameters
	 */
	public void messageHeadersRequest(PocketNetRequestParameters parameters) {
		try {
			MessageHeadersRequest messageHeadersRequest = new MessageHeadersRequest(parameters);
			restCallExecutor.execute(messageHeadersRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in messageHeadersRequest - " + e.getMessage());
		}
	}	

	/**
	 * Start a REST send message request in a thread
	 * @param parameters
	 */
	public void sendMessageRequest(SendMessageRequestParameters parameters) {
		try {
			SendMessage sendMessageRequest = new SendMessage(parameters);
			restCallExecutor.execute(sendMessageRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in sendMessageRequest - " + e.getMessage());
		}
	}
	
	/**
	 * Start a REST send ack message request in a thread
	 * @param parameters
	 */
	public void ackMessageRequest(SendMessageRequestParameters parameters) {
		try {
			AckMessage ackMessageRequest = new AckMessage(parameters);
			restCallExecutor.execute(ackMessageRequest);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in ackMessageRequest - " + e.getMessage());
		}
	}	

	/**
	 * Start a REST send ride cost request in a thread
	 * @param parameters
	 */
	public void sendRideCostRequest(RideCostInfoParameters parameters) {
		try {
			SendRideCostInfo sendRideCostInfo = new SendRideCostInfo(parameters);
			restCallExecutor.execute(sendRideCostInfo);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in sendRideCostRequest - " + e.getMessage());
		}
	}	

	/**
	 * Start a REST send gratuity request in a thread
	 * @param parameters
	 */
	public void sendGratuityRequest(GratuityRequestParameters parameters) {
		try {
			SendGratuity sendGratuity = new SendGratuity(parameters);
			restCallExecutor.execute(sendGratuity);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in sendGratuityRequest - " + e.getMessage());
		}
	}	
	
	/**
	 * Start a REST send signature capture request in a thread
	 * @param parameters
	 */
	public void sendSignatureCapture(SignatureCaptureRequestParameters parameters) {
		try {
			SendSignatureCapture sendSignatureCapture = new SendSignatureCapture(parameters);
			restCallExecutor.execute(sendSignatureCapture);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in sendSignatureCapture - " + e.getMessage());
		}
	}	

	/**
	 * Start a REST send close out trip request in a thread
	 * @param parameters
	 */
	public void sendCloseOutTrip(CloseOutParameters parameters) {
		try {
			CloseOutTrip closeOutTrip = new CloseOutTrip(parameters);
			restCallExecutor.execute(closeOutTrip);

		} catch (Exception e) {
			e.printStackTrace();	
			AppLog.e(TAG, "Caught in sendCloseOutTrip - " + e.getMessage());
		}
	}	
	
	/**
	 * Trip polling interval in seconds. It is 30 when the pref is unset, and null when the stored
	 * string is not a whole number, e.g. "30s". Callers treat null as "leave polling unchanged".
	 */
	public Integer getTripUpdateFrequencySecFromPrefs() {
		Integer updateFreqSec = null;
		try {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( this.getApplicationContext() );
			String updateFrequency = sharedPrefs.getString("PREF_UPDATE_TRIPS_FREQUENCY", "30");			
			updateFreqSec = Integer.parseInt(updateFrequency);
		}
		catch (Exception e) {
			AppLog.e(TAG, "Cuaght in getJobUpdateFrequencySecFromPrefs - " + e.getMessage());
		}
		return updateFreqSec;
	}
	
	/**
	 * Message polling interval in seconds, with the same default of 30 and the same null on an
	 * unparseable value.
	 */
	public Integer getMessagesUpdateFrequencySecFromPrefs() {
		Integer updateFreqSec = null;
		try {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( this.getApplicationContext() );
			String updateFrequency = sharedPrefs.getString("PREF_UPDATE_MESSAGES_FREQUENCY", "30");			
			updateFreqSec = Integer.parseInt(updateFrequency);
		}
		catch (Exception e) {
			AppLog.e(TAG, "Cuaght in getMessagesUpdateFrequencySecFromPrefs - " + e.getMessage());
		}
		return updateFreqSec;
	}

	/**
	 * Show a notification while this service is running.
	 */
	private void showNotification(boolean isConnected) {
		// Use the same text for the ticker and the expanded notification
		CharSequence text = getText(R.string.remote_service_started);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.service_logo,
				text, System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, DeviceService.Controller.class), 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this,
				getText(R.string.remote_service_label), text, contentIntent);

		// Send the notification.
		// We use a string id because it is a unique number. We use it later to
		// cancel.
		mNM.notify(R.string.remote_service_started, notification);
	}

	/**
	 * Start a new thread that will poll for trip summaries
	 */
	private void startTripSummaryRequestor(Integer checkIntervalSec) {
		try {
			if ( checkIntervalSec != null) {
				// The interval is recorded before scheduling, so the getter reports it even if a
				// later step in this block throws.
				setCurrentTripSummaryUpdateIntervalSec( checkIntervalSec );
				AppLog.d(TAG, "Starting tripSummaryRequestor with " + checkIntervalSec + " sec interval");
				scheduledTripsRequestor = Executors.newSingleThreadScheduledExecutor();
				// The driver token is read once here and reused by every poll, so a new token only
				// takes effect after a restart. An exception from here on is logged below, and no
				// polling is scheduled.
				TripsRequest viewTripsRequest = new TripsRequest( ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getDriverToken() );
				// The first poll runs at once, and each next one starts checkIntervalSec after the
				// previous one ends; with 30, that is 30 s plus the call's own duration. A delay
				// of 0 or less makes this throw IllegalArgumentException. If one poll throws, the
				// executor suppresses all later polls.
				scheduledTripsRequestor.scheduleWithFixedDelay( viewTripsRequest, 0, checkIntervalSec, TimeUnit.SECONDS);
			}
			else {
				AppLog.w(TAG, "Did not start trip summary requestor, interval is null");
			}
		}
		catch (Exception e) {
			AppLog.e(TAG, "Problem when starting tripSummaryRequestor - " + e.getMessage());
		}
	}

	/**
	 * Safely shutdown tripSummaryRequestor 
	 */
	private void shutdownTripSummaryRequestor(){
		if ( scheduledTripsRequestor != null) {
			try {			
				AppLog.w(TAG, "Shutting down tripSummaryRequestor");
				// Interrupts a poll in progress. The field keeps the shut-down executor until
				// start replaces it.
				scheduledTripsRequestor.shutdownNow();
			}
			catch (Exception e) {
				AppLog.e(TAG, "Could not properly shutdown the scheduledTripsRequestor - " + e.getMessage());
			}
		}
	}

	/**
	 * Start a new thread that will poll for Messages
	 */
	private void startMessagesRequestor(Integer checkIntervalSec) {
		try {
			if ( checkIntervalSec != null ) {
				setCurrentMessagesUpdateIntervalSec( checkIntervalSec );
				AppLog.d(TAG, "Starting messageRequestor with " + checkIntervalSec + " sec interval");
				scheduledMessagesRequestor = Executors.newSingleThreadScheduledExecutor();
				// As with trips, the token is captured once per start.
				MessagesRequest messagesRequest = new MessagesRequest( ApplicationController.getInstance().getDriverSignIn().getDriverSignInData().getDriverToken() );
				scheduledMessagesRequestor.scheduleWithFixedDelay( messagesRequest, 0, checkIntervalSec, TimeUnit.SECONDS);
			}
			else {
				AppLog.w(TAG, "Did not start messages requestor, interval is null");
			}
		}
		catch (Exception e) {
			AppLog.e(TAG, "Problem when starting scheduledMessagesRequestor - " + e.getMessage());
		}
	}

	/**
	 * Safely shutdown scheduledMessagesRequestor
	 */
	private void shutdownMessagesRequestor(){
		if ( scheduledMessagesRequestor != null) {
			try {			
				scheduledMessagesRequestor.shutdownNow();
			}
			catch (Exception e) {
				AppLog.e(TAG, "Could not properly shutdown the scheduledMessagesRequestor - " + e.getMessage());
			}
		}
	}

	/**
	 * Start a new thread to attempt to connect to the IO Hub.
	 */
	private void enableIoHub() {
		try {			

			// Hub connectivity defaults to enabled when the pref is unset.
			boolean enableHubComm = prefs.getBoolean("PREF_ENABLE_HUB_CONNECTIVITY", true);
			if ( enableHubComm ) {

				try {

					String defaultHost = getResources().getString(R.string.default_hub_ip);
					String defaultPort = getResources().getString(R.string.default_hub_port);

					String host 	= prefs.getString("PREF_HUB_IP",defaultHost);
					String port 	= prefs.getString("PREF_HUB_PORT",defaultPort);
					// A non-numeric port throws here, before any executor or socket is created,
					// and the inner catch logs it.
					Integer portNum = Integer.valueOf(port);

					// A fresh single-thread executor is made on each enable; the SocketClient
					// runnable occupies its one thread.
					ioHubExecutor = Executors.newSingleThreadExecutor();
					socketClient = new SocketClient(host, portNum);
					ioHubExecutor.execute(socketClient);

					startSocketClientMonitor();

				}
				catch (Exception e) {
					AppLog.e(TAG, "Caught setting port in enableIoHub - " + e);
				}
			}
			else {
				AppLog.w(TAG, "Cannot enable the IO Hub thread, it is disabled in preferences");
			}
		}
		catch (Exception e) {
			AppLog.e(TAG, "Caught in enableIoHub - " + e);
		}
	}

	/**
	 * Safely shutdown ioHubExecutor
	 */
	private void shutdownIoHubExecutor(){
		if ( ioHubExecutor != null) {
			try {
				AppLog.d(TAG, "Shutting down ioHubExecutor");
				ioHubExecutor.shutdownNow();

				if ( socketClient != null ) {
					socketClient.shutdown();
				}

				stopSocketClientMonitor();
			}
			catch (Exception e) {
				AppLog.e(TAG, "Could not properly shutdown the ioHubExecutor - " + e.getMessage());
			}
		}
	}

	/**
	 * Start a new thread that is charged with monitoring the SocketClient
	 */
	private void startSocketClientMonitor() {
		try {	
			AppLog.d(TAG, "Starting SocketClientMonitor");
			socketMonitorExecutor = Executors.newSingleThreadScheduledExecutor();
			// Runs a new SocketClientMonitor at once and then 5 seconds after each run ends.
			socketMonitorExecutor.scheduleWithFixedDelay( new SocketClientMonitor(), 0, SOCKET_CLIENT_MONITORING_INTERVAL_SEC, TimeUnit.SECONDS);
		}
		catch (Exception e) {
			AppLog.e(TAG, "Could not start socket client monitor - " + e);
		}
	}

	/**
	 * Stop the SocketClientMonitor
	 */
	private void stopSocketClientMonitor() {
		try {
			if ( socketMonitorExecutor != null) {
				// shutdownNow on an executor that is already shut down has no effect, so repeated
				// stops cause no harm.
				socketMonitorExecutor.shutdownNow();
				AppLog.d(TAG, "SocketClinetMonitor terminated");
			}
		}
		catch (Exception e) {
			AppLog.e(TAG, "Could not stop socket client monitor - " + e);
		}
	}

	//Getters and Setters

	public int getCurrentTripSummaryUpdateIntervalSec() {
		return currentTripSummaryUpdateIntervalSec;
	}

	public void setCurrentTripSummaryUpdateIntervalSec(
			int currentTripSummaryUpdateIntervalSec) {
		this.currentTripSummaryUpdateIntervalSec = currentTripSummaryUpdateIntervalSec;
	}

	public int getCurrentMessagesUpdateIntervalSec() {
		return currentMessagesUpdateIntervalSec;
	}

	public void setCurrentMessagesUpdateIntervalSec(
			int currentMessagesUpdateIntervalSec) {
		this.currentMessagesUpdateIntervalSec = currentMessagesUpdateIntervalSec;
	}

	//Inner Classes

	/**
	 * The activity launched from the service notification.
	 */
	public static class Controller extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.remote_service_controller);
		}
	}
}
