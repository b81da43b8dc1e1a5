/*
 * Base class for REST requests that fills a RestClient with a fixed set of headers describing the
 * device, the app version, location fields and the hub, and resolves the base URL from app
 * configuration. Subclasses call initializeCommon before executing and prefix their resource path
 * with getBaseUrl(). A reflection helper prints an object's fields for debugging.
 */
package com.melrelio.pocketnet.rest;

import android.os.Build;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;

import java.lang.reflect.Field;

public class PocketNetRequest {
	private static final String TAG = PocketNetRequest.class.getCanonicalName();

	// Initialize common headers
	public void initializeCommon(RestClient client) {
		// Defaults to sending the Content-type header.
		initializeCommon(client, true);
	}
	
	// Initialize common headers
	public void initializeCommon(RestClient client, boolean assignContentType) {
		
		client.AddHeader("User-Agent", "Mozilla/5.0");
		client.AddHeader("Accept", "application/json");

		// Passing false leaves out only Content-type; all other headers are always added.
		if (assignContentType) {
			client.AddHeader("Content-type", "text/json");
		}
		
		client.AddHeader("IMEI", getDeviceId());
		client.AddHeader("DeviceModel", Build.MODEL);
		client.AddHeader("DeviceVersion", String.valueOf(Build.VERSION.SDK_INT));
		client.AddHeader("AppVersion", getAppVersion());
		// Location headers are sent as fixed "0" values; only GPSReadingDate varies, as the
		// current epoch time in milliseconds.
		client.AddHeader("Latitude", "0");
		client.AddHeader("Longitude", "0");
		client.AddHeader("Speed", "0");
		client.AddHeader("Heading", "0");
		client.AddHeader("OdometerReading", "0");
		client.AddHeader("GPSReadingDate", String.valueOf(System.currentTimeMillis()));
		client.AddHeader("GPSAvailable", "0");
		
		String macAddress = ApplicationController.getInstance().getHubMacAddress();
		
		// A null hub address is sent as "0" so the header always has a value.
		if (macAddress == null) {
			macAddress = "0";
		}
		
		client.AddHeader("HubID", macAddress);
	}

	/**
	 * Returns Build.SERIAL, "Unknown" when it is null, or null if reading it throws.
	 */
	private String getDeviceId() {
		String deviceId = null;

		try {
			deviceId = Build.SERIAL;

			if (deviceId == null) {
				deviceId = "Unknown";
			}

		} catch (Exception ex) {
			AppLog.e(TAG, "Could not get deviceId - " + ex);
		}

		return deviceId;
	}

	public String getBaseUrl() {
		String baseUrl = null;

		// Any exception in this lookup chain is logged, and null is returned.
		try {
			baseUrl = ApplicationController.getInstance()
					.getTabletConfiguration().getBaseUrl();
		} catch (Exception ex) {
			AppLog.e(TAG, "Could not get baseUrl - " + ex);
		}

		return baseUrl;
	}
	
	public String getAppVersion() {
		return ApplicationController.getInstance().getAppVersion();
	}

	public static void dumpFields(Object object) {
		// getDeclaredFields covers only the object's own class, not inherited fields;
		// setAccessible lets private values be read.
		Field[] fields = object.getClass().getDeclaredFields();
		for (Field f : fields) {
			try {
				f.setAccessible(true);
				System.out.println(f.getName() + " = " + f.get(object));
			} catch (Exception ex) {
				// A failure on one field is printed, and the loop continues with the rest.
				ex.printStackTrace();
			}
		}
		System.out.println("");
	}


}
