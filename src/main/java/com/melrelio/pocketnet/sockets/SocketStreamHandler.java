/*
 * Each run takes at most one string from SocketClient's input queue, where each entry is the raw
 * text of one socket read, and routes it to a handler by substring test. Handlers pull out
 * attribute values by taking the text between a key such as MacAddress=" and the next quote. They
 * store results in ApplicationController, pass reports to HostPump, or queue intents for
 * IntentBroadcaster. A message split across two entries is matched piece by piece, and an entry
 * holding two messages reaches only one handler.
 */
package com.melrelio.pocketnet.sockets;

import android.content.Intent;

import com.melrelio.pocketnet.app.AppLog;
import com.melrelio.pocketnet.app.ApplicationController;
import com.melrelio.pocketnet.entities.AuthorizationResponse;
import com.melrelio.pocketnet.entities.ModemSignalHandler;
import com.melrelio.pocketnet.entities.host.ModemSignalReport;
import com.melrelio.pocketnet.entities.host.TabletHubPairing;
import com.melrelio.pocketnet.enums.AuthorizationResponseCode;
import com.melrelio.pocketnet.enums.CreditCardType;
import com.melrelio.pocketnet.enums.IntentAction;
import com.melrelio.pocketnet.enums.IntentActionField;
import com.melrelio.pocketnet.enums.PrintResult;
import com.melrelio.pocketnet.services.HostPump;
import com.melrelio.pocketnet.services.IntentFactory;
import com.melrelio.pocketnet.services.IntentQueue;

import org.apache.commons.lang.StringUtils;

/**
 * Parses messages received by SocketClient, and sends 
 * intents based on message type.
 *
 */
public class SocketStreamHandler implements Runnable {
	
	private static final String TAG = SocketStreamHandler.class.getCanonicalName();

	private volatile boolean altModemSignal;
	
	public void run() {
		// poll does not block; with an empty queue it returns null and this run does nothing.
		String msg = SocketClient.getInputQueue().poll();
		if (msg != null && msg.length() > 0) {
			this.handleMsg(msg);		
		}
	}
	
	/**
	 * Branches are tested in this order and only the first match runs, so a chunk containing both
	 * ACKED and PRINT_DONE is handled only as an acknowledgement.
	 */
	private void handleMsg(String message) {
		if ( StringUtils.contains(message, "ACKED")) {
			this.gotAcked(message);
		} else if ( StringUtils.contains(message, "PRINT_DONE")) {
			this.gotPrintDone(message);
		} else if ( StringUtils.contains(message, "MAC_INFO")) {
			this.gotMacAddress(message);
		} else if (StringUtils.contains(message, "HOST_VPNADDRESS")) {
			this.gotHostVpnAddress(message);
		} else if (StringUtils.contains(message, "PAYMENT_COMPLETE")) {
			this.gotPaymentComplete(message);
		} else if ( StringUtils.contains(message, "EVENT=\"256\"") ) {
			this.goAuthorizing();
		} else if ( StringUtils.contains(message, "MODEM_SIGNAL_DATA") ) {
			this.gotModemSignal(message);
		}	
	}

	private void gotAcked(String message) {
		// substringBetween returns null when the REQID key or its closing quote is missing, and
		// the text null is then logged.
		String requestId = StringUtils.substringBetween(message, "REQID=\"", "\"");
		AppLog.d(TAG, "TAXILINQ => POCKETNET: ACK FOR REQID " + requestId);	
	}
	
	private void gotPrintDone(String message) {
		AppLog.d(TAG, "TAXILINQ => POCKETNET: PRINT_DONE");	

		// Determine what the print result code means, default to unknown 
		PrintResult result = PrintResult.UNKNOWN;    		
		// A missing FailReason gives null, and a non-numeric one such as "x" is rejected by
		// Integer.parseInt. Either way the exception is caught and the response still goes out
		// with PrintResult.UNKNOWN.
		try {
			String printResult = StringUtils.substringBetween(message, "FailReason=\"", "\"");
			result = PrintResult.fromCode(Integer.parseInt(printResult));
		} catch (Exception e) {
			AppLog.e(TAG, "Could not determine print result code");
		}
		
		// PRINT_REQUEST_RESPONSE intent
		Intent intent = IntentFactory.getIntent(IntentAction.PRINT_REQUEST_RESPONSE,
				IntentActionField.PRINT_REQUEST_RESPONSE, result);
		IntentQueue.getInstance().offerIntent( intent );
	}
	
	private void gotMacAddress(String message) {
    	// If MacAddress is absent this is null, and the null is still stored and sent to HostPump.
    	String macAddress = StringUtils.substringBetween(message, "MacAddress=\"", "\"");
		AppLog.d(TAG, "TAXILINQ => POCKETNET: HUB ADDRESS " + macAddress);
		ApplicationController.getInstance().setHubMacAddress( macAddress );
        
		// Pass captured MAC address to host pump
        TabletHubPairing tabletHubPairing = new TabletHubPairing(macAddress);
        HostPump.getInstance().offer(tabletHubPairing);
	}
	
	/**
	 * The key Address=" also occurs inside MacAddress=", and substringBetween takes the first
	 * occurrence. Messages with MAC_INFO are routed to gotMacAddress first, so they never reach
	 * this parse.
	 */
	private void gotHostVpnAddress(String message) {
		// Save Host's VPN address
		String hostVpnAddress = StringUtils.substringBetween(message, "Address=\"", "\"");
		AppLog.d(TAG, "TAXILINQ => POCKETNET: VPN HOST ADDRESS " + hostVpnAddress);	
		ApplicationController.getInstance().setHostVpnAddress( hostVpnAddress );
			
		Intent intent = IntentFactory.getIntent(IntentAction.HUB_VPN_ADDRESS_RESPONSE);
		IntentQueue.getInstance().offerIntent(intent);
	}
	
	private void gotModemSignal(String message) {
    	
		this.altModemSignal = !altModemSignal;
    	// Created before the try so the finally block can always send it. If parsing throws
    	// partway, fields set before the failure keep their values and the rest stay unset.
    	ModemSignalHandler msh = new ModemSignalHandler();
    	
    	AppLog.d(TAG, "TAXILINQ => POCKETNET: MODEM SIGNAL STRENGTH");
    	try { 	
    		// Parse modem signal strength data from event
    		String rawCSQ = StringUtils.substringBetween(message, "RawCSQ=\"", "\"");
    		String signal_dBm = StringUtils.substringBetween(message, "Signal_dBm=\"", "\"");
    		String signalRating = StringUtils.substringBetween(message, "SignalRating=\"", "\"");
    		String signalDescription = StringUtils.substringBetween(message, "SignalRatingDescription=\"", "\"");
    		
    		// Store the modem signal strength for app-wide use
    		msh.setTimestamp( System.currentTimeMillis() );
    		msh.setRawCSQ( rawCSQ );
    		msh.setSignal_dBm( signal_dBm );
    		msh.setSignalRating( signalRating );
    		msh.setSignalRatingDescription( signalDescription );
    		ApplicationController.getInstance().setModemSignalHandler( msh );

    		// Pass modem signal report to host pump
    		HostPump.getInstance().offer(new ModemSignalReport(msh));
    		
    	} catch (Exception e) { 
    		AppLog.d(TAG, "Caught in gotModemSignal: " + e);
    	} finally {
			// Always broadcast the modem signal data, even if parsing failed
			Intent intent = IntentFactory.getIntent(IntentAction.MODEM_SIGNAL_RESPONSE,
					IntentActionField.MODEM_SIGNAL_RESPONSE_DATA, msh);
			IntentQueue.getInstance().offerIntent(intent);
    	}
	}
    
    private void gotPaymentComplete(String message) {
    	// Built outside the try for the same reason as in gotModemSignal. The
    	// AUTHORIZATION_RESPONSE intent is sent even if a later parse or enum lookup throws,
    	// carrying whatever fields were set up to that point.
    	AuthorizationResponse authorizationResponse = new AuthorizationResponse();

    	AppLog.d(TAG, "TAXILINQ => POCKETNET: PAYMENT_COMPLETE");
    	try { 	
    		// Parse authorization data from event
    		String lastFive = StringUtils.substringBetween(message, "LastFive=\"", "\"");
    		String cardType = StringUtils.substringBetween(message, "CardType=\"", "\"");
    		String authorizationCode = StringUtils.substringBetween(message, "AuthCode=\"", "\"");
    		String authorizationResponseCode = StringUtils.substringBetween(message, "ResponseCode=\"", "\"");
    		String responseMessage = StringUtils.substringBetween(message, "ResponseMessage=\"", "\"");
    		String transactionId = StringUtils.substringBetween(message, "TransactionId=\"", "\"");
    		
    		authorizationResponse.setAuthorizationCode( authorizationCode );
    		// Setters run in this order, so a failure in AuthorizationResponseCode.fromCode leaves
    		// card type, last five, response message and transaction id unset.
    		authorizationResponse.setAuthorizationResponseCode(AuthorizationResponseCode.fromCode(authorizationResponseCode));
    		authorizationResponse.setCreditCardType(CreditCardType.fromName( cardType));
    		authorizationResponse.setLastFive( lastFive );
    		authorizationResponse.setResponseMessage( responseMessage);
    		authorizationResponse.setTransactionId( transactionId );
    	} catch (Exception e) { 
    		AppLog.d(TAG, "Caught in gotPaymentComplete: " + e);
    	} finally {
			Intent intent = IntentFactory.getIntent(IntentAction.AUTHORIZATION_RESPONSE,
					IntentActionField.AUTHORIZATION_RESPONSE_DATA,
					authorizationResponse);
			IntentQueue.getInstance().offerIntent( intent );
    	}
    }
    
	/**
	 * Reached for any chunk containing EVENT="256" that matched none of the earlier keys; no
	 * fields are read from the message.
	 */
	private void goAuthorizing() {
		AppLog.d(TAG, "TAXILINQ => POCKETNET: HUB_AUTHORIZING");
		
	    Intent intent = IntentFactory.getIntent(IntentAction.HUB_AUTHORIZING);
	    IntentQueue.getInstance().offerIntent(intent);		
	}
}
