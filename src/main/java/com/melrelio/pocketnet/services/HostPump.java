/*
 * Queues host entities from any thread and sends them, one at a time, to an inventory host on a
 * background schedule. DeviceService calls start when it is created and stop when it is destroyed,
 * and other code adds work through offer. Each scheduled run takes at most one entity from the
 * shared queue, turns it into JSON and POSTs it with basic authentication.
 */
package com.melrelio.pocketnet.services;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.entities.host.HostEntity;
import com.melrelio.pocketnet.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HostPump {
	
	private static final String TAG = HostPump.class.getCanonicalName();
	private static final long PUMP_INTERVAL_MS = 5000;
	
	/**
	 * Unbounded and lock-free, so offer always returns true and producers never block.
	 */
	private final ConcurrentLinkedQueue<HostEntity> queue =	new ConcurrentLinkedQueue<HostEntity>();
	private ScheduledExecutorService pumpService;
	
	private HostPump() {
		pumpService = Executors.newSingleThreadScheduledExecutor();
	}
	
	//SINGLETON
	public static HostPump getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void start() {
		try {
			HostPumpTask task = new HostPumpTask();
			// Fixed delay means the next run begins 5000 ms after the previous send finishes, so
			// three queued entities need at least 10 s beyond the first send.
			pumpService.scheduleWithFixedDelay(task, 0, PUMP_INTERVAL_MS, TimeUnit.MILLISECONDS);
			AppLog.d(TAG, "Host pump service started");
		}
		catch (Exception e) {
			AppLog.e(TAG, "Caught in start - " + e);
		}
	}
	
	public void stop() {
		try {
			if (pumpService != null) {
				// The executor is built only once, in the constructor, so a start after stop is
				// rejected by it and only logged.
				pumpService.shutdownNow();
				AppLog.d(TAG, "Host pump service terminated");
			}
		} catch (Exception e) {
			AppLog.e(TAG, "Caught in stop - " + e);
		}
	}

	public boolean offer(HostEntity entity){
		return queue.offer(entity);
	}
	
	private class HostPumpTask implements Runnable{
		private static final String RESOURCE_NAME = "https://inventory-host.example/tablet/msg";
		private static final String KEY = "BASIC_AUTH_USER";
		private static final String VALUE = "BASIC_AUTH_PASSWORD";

		@Override
		public void run() {
			// The entity is removed before sending, so if the send fails it is not retried.
			HostEntity entity = queue.poll();
			if (entity != null) {		
				sendToHost(entity);
			}

		}
		
		private void sendToHost(HostEntity entity){
			
			// Catching everything here matters because an exception escaping a scheduled task
			// would stop all later runs.
			try {
				// Null fields are written as JSON null rather than left out.
				Gson gson = new GsonBuilder().serializeNulls().create();
				String json = gson.toJson(entity);
	
				RestClient client = new RestClient(RESOURCE_NAME);
				client.setPostBody(json);
				client.setBasicAuthKey(KEY);
				client.setBasicAuthValue(VALUE);
	
				AppLog.d(TAG, "Calling inventory host");
	
				client.Execute(RestClient.RequestMethod.POST_JSON_W_BASIC);
				int response = client.getResponseCode();
				AppLog.d(TAG, "Inventory host responded with code " + response);
	
			} catch (Exception e) {
				AppLog.e(TAG, "Caught sending message to inventory host - " + e);
			}
		}
	}
	
	/**
	 * The holder class is loaded on the first getInstance call, which creates the single instance
	 * lazily and thread-safely.
	 */
	private static class SingletonHolder {
		private static final HostPump INSTANCE = new HostPump();
	}

	
}
