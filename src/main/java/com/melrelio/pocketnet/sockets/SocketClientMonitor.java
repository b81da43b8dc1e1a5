package com.melrelio.pocketnet.sockets;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Monitors the socket client connection to determine, 
 * when the connection has dropped. A socket drop is determined
 * by checking the last update time in the socket client and
 * determining if a timeout has occurred.
 * 
 */
public class SocketClientMonitor implements Runnable {

	private static final String TAG = SocketClientMonitor.class.getCanonicalName();
	
	private static final int NUM_DISCONNECTS_BEFORE_RESTART = 3;
	private static final long MAX_HEARTBEAT_MS = 15000; // in milliseconds
	
	private AtomicInteger numDisconnects;
	
	public SocketClientMonitor() {
		this.numDisconnects = new AtomicInteger(0);
	}
	
	/**
	 * Sends an intent on every run: IO_HUB_DISCONNECTED when no data has arrived for more than 15
	 * s, otherwise IO_HUB_CONNECTED. A fresh result resets the stale count.
	 */
	public void run() {
		try {
			// Verify that the socket is still connected.
			// If the time between checks is too long, restart the socket client
			long currentTime = System.currentTimeMillis();

			if( currentTime - SocketClient.getLastUpdateTimeMillis() > MAX_HEARTBEAT_MS) {
				// Notify any interested system components
				this.sendDisconnectedMessage();
				numDisconnects.getAndIncrement(); 
				this.attemptSocketRestart();
			} else {
				// Notify any interested system components
				this.sendConnectedMessage();
				numDisconnects.set(0);
			}
		} catch (Exception e) {
    		AppLog.e(TAG, "SocketConnectTest exception: " + e);
	    } catch (Throwable e) {
    		AppLog.e(TAG, "SocketConnectTest failure: " + e);
	    }	
	}

	private void sendDisconnectedMessage() {
		Intent intent = IntentFactory.getIntent(IntentAction.IO_HUB_DISCONNECTED);
		IntentQueue.getInstance().offerIntent(intent);
	}
	
	private void sendConnectedMessage() {
		Intent intent = IntentFactory.getIntent(IntentAction.IO_HUB_CONNECTED);
		IntentQueue.getInstance().offerIntent(intent);		
	}
	
	/**
	 * The count must exceed 3, so the restart request goes out on the fourth stale check in a row.
	 * Counts 1 to 3 do nothing; count 4 sends RESTART_IO_HUB and resets to 0.
	 */
	private void attemptSocketRestart() {
		try {
			// After n number of tries, attempt to restart the socket app by
			// issuing an explicit app restart request
			if (numDisconnects.get() > NUM_DISCONNECTS_BEFORE_RESTART) {
				AppLog.d(TAG, "Exceeded allowable disconnects, attempting socket client restart");
	    		numDisconnects.set(0);

	    		// Send an explicit restart intent
	    		Intent intent = IntentFactory.getIntent(IntentAction.RESTART_IO_HUB);
	    		IntentQueue.getInstance().offerIntent(intent);	
	    	}
		} catch (Exception e) {
	   		AppLog.e(TAG, "Caught in restartSocketClinet - " + e);
		}
    }
}
