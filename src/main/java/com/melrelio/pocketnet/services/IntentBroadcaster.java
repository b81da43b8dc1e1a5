/*
 * Takes at most one intent per run from the shared IntentQueue and broadcasts it through the
 * DeviceService given to the constructor. Any exception is logged, not thrown.
 */
package com.melrelio.pocketnet.services;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;

/**
 * Retrieves intents contained in the intent queue, and broadcasts
 * them via the Android Sendbroadcast mechanism.
 *
 */
public class IntentBroadcaster implements Runnable, IQueuePoller {

	private static final String TAG = IntentBroadcaster.class.getCanonicalName();
	private DeviceService service;
	
	public IntentBroadcaster() {}
	
	public IntentBroadcaster(DeviceService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			// takeIntent polls, so on an empty queue it returns null at once instead of waiting.
			Intent intent = IntentQueue.getInstance().takeIntent();
			if (intent != null) {
				this.handleIntent(intent);
			}
		} catch(Exception e) {
			e.printStackTrace();
			AppLog.e(TAG, "Exception in IntentBroadcaster - " + e);
		}
	}

	@Override
	public void handleIntent(Intent intent) {
		// Intents with no package and no component are limited to this app's package, so only its
		// own receivers get them.
		if (intent.getPackage() == null && intent.getComponent() == null) {
			intent.setPackage(this.service.getPackageName());
		}
		this.service.sendBroadcast(intent);		
	}
	
}
