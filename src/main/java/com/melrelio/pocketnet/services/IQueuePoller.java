package com.melrelio.pocketnet.services;

import android.content.Intent;

/**
 * Implementers define what to do with an intent that has come from one of the queues
 * containing unprocessed data from the device.
 */
public interface IQueuePoller {
	/**
	 * Any exception thrown here is left for the caller to handle.
	 */
	public void handleIntent(Intent intent) throws Exception;
}
