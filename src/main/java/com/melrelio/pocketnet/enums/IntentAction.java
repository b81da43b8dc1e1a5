/*
 * Pairs each intent action string with an integer code and keeps two static lookup tables, so
 * either form can be turned back into its constant. The codes fall in three bands: 100–132,
 * 200–209 and 304–325. Codes such as 204, 205 and 210–303 have no constant. Both tables are filled
 * once, when the class is initialized. The two toMdaAction overloads read them and return null,
 * not a default, when the input has no match.
 */
package com.melrelio.pocketnet.enums;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum IntentAction {
	/**
	 * Each code and each action string must stay unique across the constants. Both lookup tables
	 * are keyed on them, so a repeated key would leave one constant unreachable through that
	 * lookup.
	 */
	LOGON_REQUEST("com.melrelio.common.android.action.LOGON_REQUEST", 100),
	LOGOFF_REQUEST("com.melrelio.common.android.action.LOGOFF_REQUEST", 101),
	PREFERENCES_PERSISTED("com.melrelio.pocketnet.action.PREFERENCES_PERSISTED", 102),
	TRIP_DETAIL_REQUEST("com.melrelio.pocketnet.action.TRIP_DETAIL_REQUEST", 103),
	ON_JOB_STATUS_SELECTED("com.melrelio.pocketnet.action.ON_JOB_STATUS_SELECTED", 104),
	BEGIN_PAYMENT("com.melrelio.pocketnet.action.BEGIN_PAYMENT", 105),
	CANCEL_PAYMENT("com.melrelio.pocketnet.action.CANCEL_PAYMENT", 106),

	INITIALIZATION_REQUEST("com.melrelio.common.android.action.INITIALIZATION_REQUEST", 107),
	VIEW_TRIPS_REQUEST("com.melrelio.common.android.action.VIEW_TRIPS_REQUEST", 108),
	STATUS_TYPES_REQUEST("com.melrelio.common.android.action.STATUS_TYPES_REQUEST", 109),
	STATUS_UPDATE_REQUEST("com.melrelio.common.android.action.STATUS_UPDATE_REQUEST", 110),
	FLIGHT_STATUS_REQUEST("com.melrelio.common.android.action.FLIGHT_STATUS_REQUEST", 111),
	ENABLE_TRIP_SUMMARY_POLLER("com.melrelio.common.android.action.ENABLE_TRIP_SUMMARY_POLLER", 112),
	DISABLE_TRIP_SUMMARY_POLLER("com.melrelio.common.android.action.DISABLE_TRIP_SUMMARY_POLLER", 113),
	AVAILABLE_ZONES_REQUEST("com.melrelio.common.android.action.AVAILABLE_ZONES_REQUEST", 114),
	BOOKIN_ZONE_REQUEST("com.melrelio.common.android.action.BOOKIN_ZONE_REQUEST", 115),
	QUEUE_POSITION_REQUEST("com.melrelio.common.android.action.QUEUE_POSITION_REQUEST", 116),
	MESSAGES_REQUEST("com.melrelio.common.android.action.MESSAGES_REQUEST", 117),
	ENABLE_MESSAGES_POLLER("com.melrelio.common.android.action.ENABLE_MESSAGES_POLLER", 118),
	DISABLE_MESSAGES_POLLER("com.melrelio.common.android.action.DISABLE_MESSAGES_POLLER", 119),
	MESSAGE_HEADERS_REQUEST("com.melrelio.common.android.action.MESSAGE_HEADERS_REQUEST", 120),
	SEND_MESSAGE_REQUEST("com.melrelio.common.android.action.SEND_MESSAGE_REQUEST", 121),
	ACK_MESSAGE_REQUEST("com.melrelio.common.android.action.ACK_MESSAGE_REQUEST", 122),
	SEND_RIDE_COST("com.melrelio.common.android.action.SEND_RIDE_COST", 123),

	RESTART_IO_HUB("com.melrelio.common.android.action.RESTART_IO_HUB", 124),
	DISABLE_IO_HUB("com.melrelio.common.android.action.DISABLE_IO_HUB", 125),
	PRINT_REQUEST("com.melrelio.common.android.action.PRINT_REQUEST", 126),
	SEND_GRATUITY("com.melrelio.common.android.action.SEND_GRATUITY", 127),
	TRIP_COMPLETE("com.melrelio.common.android.action.TRIP_COMPLETE", 128),
	CLOSE_OUT_TRIP("com.melrelio.common.android.action.CLOSE_OUT_TRIP", 129),

	ENABLE_HUB_VPN("com.melrelio.common.android.action.ENABLE_HUB_VPN", 130),
	DISABLE_HUB_VPN("com.melrelio.common.android.action.DISABLE_HUB_VPN", 131),
	SEND_SIGNATURE_CAPTURE("com.melrelio.common.android.action.SEND_SIGNATURE_CAPTURE", 132),
	
	LOGON_RESPONSE("com.melrelio.common.android.action.LOGON_RESPONSE", 200),
	LOGOFF_RESPONSE("com.melrelio.common.android.action.LOGOFF_RESPONSE", 201),
	AUTHORIZATION_RESPONSE("com.melrelio.common.android.action.AUTHORIZATION_RESPONSE", 202),
	INITIALIZATION_RESPONSE("com.melrelio.common.android.action.INITIALIZATION_RESPONSE", 203),
	STATUS_UPDATE_RESPONSE("com.melrelio.common.android.action.STATUS_UPDATE_RESPONSE", 206),
	PRINT_REQUEST_RESPONSE("com.melrelio.common.android.action.PRINT_REQUEST_RESPONSE", 207),
	HUB_VPN_ADDRESS_RESPONSE("com.melrelio.common.android.action.HUB_VPN_ADDRESS_RESPONSE", 208),
	MODEM_SIGNAL_RESPONSE("com.melrelio.common.android.action.MODEM_SIGNAL_RESPONSE", 209),
	
	IO_HUB_CONNECTED("com.melrelio.pocketnet.action.IO_HUB_CONNECTED", 304),
	IO_HUB_DISCONNECTED("com.melrelio.pocketnet.action.IO_HUB_DISCONNECTED", 305),
	VIEW_TRIPS_SUMMARY("com.melrelio.pocketnet.action.VIEW_TRIPS_SUMMARY", 306),
	VIEW_TRIP_DETAILS("com.melrelio.pocketnet.action.VIEW_TRIP_DETAILS", 307),
	STATUS_TYPES("com.melrelio.pocketnet.action.STATUS_TYPES", 308),
	FLIGHT_STATUS("com.melrelio.pocketnet.action.FLIGHT_STATUS", 309),
	AVAILABLE_ZONES("com.melrelio.pocketnet.action.AVAILABLE_ZONES", 310),
	BOOKIN_ZONE_RESPONSE("com.melrelio.pocketnet.action.BOOKIN_ZONE_RESPONSE", 311),
	QUEUE_POSITION_RESPONSE("com.melrelio.pocketnet.action.QUEUE_POSITION_RESPONSE", 312),
	MESSAGES_RESPONSE("com.melrelio.pocketnet.action.MESSAGES_RESPONSE", 313),
	MESSAGE_HEADERS_RESPONSE("com.melrelio.pocketnet.action.MESSAGE_HEADERS_RESPONSE", 314),
	SEND_MESSAGE_RESPONSE("com.melrelio.pocketnet.action.SEND_MESSAGE_RESPONSE", 315),
	ACK_MESSAGE_RESPONSE("com.melrelio.pocketnet.action.ACK_MESSAGE_RESPONSE", 316),
	EXPIRE_SESSION("com.melrelio.pocketnet.action.EXPIRE_SESSION", 317),
	SEND_RIDE_COST_RESPONSE("com.melrelio.pocketnet.action.SEND_RIDE_COST_RESPONSE", 318),
	SEND_GRATUITY_RESPONSE("com.melrelio.pocketnet.action.SEND_GRATUITY_RESPONSE", 319),
	SEND_SIGNATURE_CAPTURE_RESPONSE("com.melrelio.pocketnet.action.SEND_SIGNATURE_CAPTURE_RESPONSE", 320),
	HUB_AUTHORIZING("com.melrelio.pocketnet.action.HUB_AUTHORIZING", 321),
	CLOSE_OUT_TRIP_RESPONSE("com.melrelio.pocketnet.action.CLOSE_OUT_TRIP_RESPONSE", 322),
	NEW_TRIPS_NOTIFICATION("com.melrelio.pocketnet.action.NEW_TRIPS_NOTIFICATION", 323),
	NEW_MAIL_NOTIFICATION("com.melrelio.pocketnet.action.NEW_MAIL_NOTIFICATION", 324),
	NEW_TRIPS_UNDISPATCHED_NOTIFICATION("com.melrelio.pocketnet.action.NEW_TRIPS_UNDISPATCHED_NOTIFICATION", 325);
	
	/**
	 * Key in actionClassMap, matched exactly, case included.
	 */
	private final String actionClass;
	/**
	 * Key in actionCodeMap, returned unchanged by getActionCode.
	 */
	private final int actionCode;

	// code to enumeration mapping 
	private static SparseArray<IntentAction> actionCodeMap = new SparseArray<IntentAction>(); 
	// class to enumeration map
	private static Map<String, IntentAction> actionClassMap = new HashMap<String, IntentAction>();
	
	// create code and class maps
	static {
		// This runs after every constant exists and after both map fields are assigned, because
		// enum constants are initialized first and static initializers then run in source order.
		// Moving this block above the map declarations would make the puts fail on null maps.
		// values() yields declaration order, so if a key were repeated the later constant would
		// win.
		for (IntentAction mdaAction : IntentAction.values()) {
			actionCodeMap.put(mdaAction.getActionCode(), mdaAction);
			actionClassMap.put(mdaAction.getActionClass(), mdaAction);
		}
	}
	

	/**
	 * Stores both values as given; the lookup tables are built afterwards from the getters.
	 */
	IntentAction(String actionClass, int actionCode) {
		this.actionClass = actionClass;
		this.actionCode = actionCode;
	}

	public String getActionClass() {
		return actionClass;
	}

	public int getActionCode() {
		return actionCode;
	}
	
	
	/**
	 * Looks the code up in the SparseArray, whose get returns null for an absent key. For example,
	 * 206 gives STATUS_UPDATE_RESPONSE while 204 gives null, so callers must handle null.
	 */
	public static IntentAction toMdaAction(int actionCode) {
		return actionCodeMap.get(actionCode);
	}
	
	/**
	 * An exact, case-sensitive HashMap lookup on the full action string. An unmatched string, or
	 * null, yields null, since HashMap accepts a null key.
	 */
	public static IntentAction toMdaAction(String actionClass) {
		return actionClassMap.get(actionClass);
	}
	
}
