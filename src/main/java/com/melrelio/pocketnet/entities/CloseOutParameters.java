/*
 * Request parameters for closing out a payment. They add a transaction id, authorization code,
 * card type code and last digits to the shared driver and vehicle fields. The fields can be set
 * one by one, or copied together from an authorization response.
 */
package com.melrelio.pocketnet.entities;

public class CloseOutParameters extends PocketNetRequestParameters {

	private static final long serialVersionUID = 1L;
	private String transactionId;
	private String authCode;
	private String ccType;
	private String lastFiveDigits;

	public CloseOutParameters() {
	}

	/**
	 * A null response leaves all four fields null. A non-null response must return a non-null card
	 * type, because its code is read directly.
	 */
	public CloseOutParameters(AuthorizationResponse authResponse) {
		if (authResponse != null) {
			this.setTransactionId(authResponse.getTransactionId());
			this.setAuthCode(authResponse.getAuthorizationCode());
			this.setCcType(authResponse.getCreditCardType().getCode());
			this.setLastFiveDigits(authResponse.getLastFive());
		}
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getCcType() {
		return ccType;
	}

	public void setCcType(String ccType) {
		this.ccType = ccType;
	}

	public String getLastFiveDigits() {
		return lastFiveDigits;
	}

	public void setLastFiveDigits(String lastFiveDigits) {
		this.lastFiveDigits = lastFiveDigits;
	}

}
