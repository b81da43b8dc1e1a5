/*
 * Models the reply to a gratuity submission: a SendGratuityResult outcome plus a GratuityInfo
 * charge breakdown that Gson fills from the "SendGratuityInfo" JSON object. GratuityInfo lists the
 * same JSON keys as SendRideCostResponse.RideCostInfo, but the two are separate classes with no
 * shared supertype, so a field added to one must be added to the other by hand. Every amount is a
 * String exactly as received, and nothing here parses, validates or totals the amounts. A key
 * absent from the reply leaves its field null, not zero.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.SendGratuityResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendGratuityResponse extends PocketNetResponse {

	private static final long serialVersionUID = 1L;

	private SendGratuityResult sendGratuityResult;

	@SerializedName("SendGratuityInfo")
	private GratuityInfo gratuityInfo;

	public SendGratuityResult getSendGratuityResult() {
		return sendGratuityResult;
	}

	public void setSendGratuityResult(SendGratuityResult sendGratuityResult) {
		this.sendGratuityResult = sendGratuityResult;
	}

	public GratuityInfo getGratuityInfo() {
		return gratuityInfo;
	}

	public void setGratuityInfo(GratuityInfo gratuityInfo) {
		this.gratuityInfo = gratuityInfo;
	}

	/**
	 * Implements Serializable so that a response holding it can be written with Java
	 * serialization; a field of a non-serializable type here would make that write throw
	 * NotSerializableException.
	 */
	public static class GratuityInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("AccountDiscount")
		private String accountDiscount;

		@SerializedName("BaseCharge")
		private String baseCharge;

		/**
		 * Billed and Override values for gratuity, parking and tolls come from separate keys;
		 * nothing in this class chooses between them, so the caller decides which one applies.
		 */
		@SerializedName("GratuityBilled")
		private String gratuityBilled;

		@SerializedName("GratuityOverride")
		private String gratuityOverride;

		@SerializedName("InvoiceTotal")
		private String invoiceTotal;

		@SerializedName("MiscChargeAmount1")
		private String miscChargeAmount1;

		@SerializedName("MiscChargeAmount2")
		private String miscChargeAmount2;

		/**
		 * The JSON key is the singular "OffHourSurcharge" while the field name is plural; the
		 * annotation must keep that exact spelling or the value stays null.
		 */
		@SerializedName("OffHourSurcharge")
		private String offHoursSurcharge;

		@SerializedName("ParkingBilled")
		private String parkingBilled;

		@SerializedName("ParkingOverride")
		private String parkingOverride;

		/**
		 * Keys such as "STCCharge" and "UDFChgTotal" are matched case-sensitively as written, and
		 * the lower-case field names play no part in the binding.
		 */
		@SerializedName("STCCharge")
		private String stcCharge;

		@SerializedName("StopChgTotal")
		private String stopChgTotal;

		@SerializedName("Taxes")
		private String taxes;

		@SerializedName("TollsBilled")
		private String tollsBilled;

		@SerializedName("TollsOverride")
		private String tollsOverride;

		@SerializedName("UDFChgTotal")
		private String udfChgTotal;

		@SerializedName("WaitingChgTotal")
		private String waitingChgTotal;

		public String getAccountDiscount() {
			return accountDiscount;
		}

		public void setAccountDiscount(String accountDiscount) {
			this.accountDiscount = accountDiscount;
		}

		public String getBaseCharge() {
			return baseCharge;
		}

		public void setBaseCharge(String baseCharge) {
			this.baseCharge = baseCharge;
		}

		public String getGratuityBilled() {
			return gratuityBilled;
		}

		public void setGratuityBilled(String gratuityBilled) {
			this.gratuityBilled = gratuityBilled;
		}

		public String getGratuityOverride() {
			return gratuityOverride;
		}

		public void setGratuityOverride(String gratuityOverride) {
			this.gratuityOverride = gratuityOverride;
		}

		public String getInvoiceTotal() {
			return invoiceTotal;
		}

		public void setInvoiceTotal(String invoiceTotal) {
			this.invoiceTotal = invoiceTotal;
		}

		public String getMiscChargeAmount1() {
			return miscChargeAmount1;
		}

		public void setMiscChargeAmount1(String miscChargeAmount1) {
			this.miscChargeAmount1 = miscChargeAmount1;
		}

		public String getMiscChargeAmount2() {
			return miscChargeAmount2;
		}

		public void setMiscChargeAmount2(String miscChargeAmount2) {
			this.miscChargeAmount2 = miscChargeAmount2;
		}

		public String getOffHoursSurcharge() {
			return offHoursSurcharge;
		}

		public void setOffHoursSurcharge(String offHoursSurcharge) {
			this.offHoursSurcharge = offHoursSurcharge;
		}

		public String getParkingBilled() {
			return parkingBilled;
		}

		public void setParkingBilled(String parkingBilled) {
			this.parkingBilled = parkingBilled;
		}

		public String getParkingOverride() {
			return parkingOverride;
		}

		public void setParkingOverride(String parkingOverride) {
			this.parkingOverride = parkingOverride;
		}

		public String getStcCharge() {
			return stcCharge;
		}

		public void setStcCharge(String stcCharge) {
			this.stcCharge = stcCharge;
		}

		public String getStopChgTotal() {
			return stopChgTotal;
		}

		public void setStopChgTotal(String stopChgTotal) {
			this.stopChgTotal = stopChgTotal;
		}

		public String getTaxes() {
			return taxes;
		}

		public void setTaxes(String taxes) {
			this.taxes = taxes;
		}

		public String getTollsBilled() {
			return tollsBilled;
		}

		public void setTollsBilled(String tollsBilled) {
			this.tollsBilled = tollsBilled;
		}

		public String getTollsOverride() {
			return tollsOverride;
		}

		public void setTollsOverride(String tollsOverride) {
			this.tollsOverride = tollsOverride;
		}

		public String getUdfChgTotal() {
			return udfChgTotal;
		}

		public void setUdfChgTotal(String udfChgTotal) {
			this.udfChgTotal = udfChgTotal;
		}

		public String getWaitingChgTotal() {
			return waitingChgTotal;
		}

		public void setWaitingChgTotal(String waitingChgTotal) {
			this.waitingChgTotal = waitingChgTotal;
		}
	}
}
