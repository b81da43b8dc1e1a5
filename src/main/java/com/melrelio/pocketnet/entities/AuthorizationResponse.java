/*
 * A mutable, serializable holder for one payment result. Each field has a plain getter and setter
 * with no checks, so a field stays null until it is set and a later set overwrites it.
 */
package com.melrelio.pocketnet.entities;

import java.io.Serializable;

import com.melrelio.pocketnet.enums.AuthorizationResponseCode;
import com.melrelio.pocketnet.enums.CreditCardType;

/**
 * The result of a card payment as the hub reports it in PAYMENT_COMPLETE. Fields the hub's
 * message did not yield stay null.
 */
public class AuthorizationResponse implements Serializable {

	/**
	 * Java serialization reads a stored object only when this number matches the reading class.
	 * Keeping it at 1 while fields are added lets older copies load, with the new fields left
	 * null.
	 */
	private static final long serialVersionUID = 1L;
	private String authorizationCode;
	private AuthorizationResponseCode authorizationResponseCode;
	private CreditCardType creditCardType;
	private String lastFive;
	private String responseMessage;
	private String transactionId;

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public AuthorizationResponseCode getAuthorizationResponseCode() {
		return authorizationResponseCode;
	}

	public void setAuthorizationResponseCode(AuthorizationResponseCode authorizationResponseCode) {
		this.authorizationResponseCode = authorizationResponseCode;
	}

	public CreditCardType getCreditCardType() {
		return creditCardType;
	}

	public void setCreditCardType(CreditCardType creditCardType) {
		this.creditCardType = creditCardType;
	}

	public String getLastFive() {
		return lastFive;
	}

	public void setLastFive(String lastFive) {
		this.lastFive = lastFive;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

}
