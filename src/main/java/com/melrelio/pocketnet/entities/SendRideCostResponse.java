/*
 * Models the reply to sending ride cost: a SendRideCostInfoResult outcome plus a RideCostInfo
 * charge breakdown that Gson fills from the "SendRideCostInfo" JSON object. RideCostInfo binds the
 * same seventeen JSON keys as SendGratuityResponse.GratuityInfo, so one JSON body could fill
 * either class. Even so, the classes are independent and must be kept in step by hand. All amounts
 * stay as received Strings, and any key missing from the reply leaves its field null rather than
 * zero.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.SendRideCostInfoResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendRideCostResponse extends PocketNetResponse {

	private static final long serialVersionUID = 1L;

	private SendRideCostInfoResult sendRideCostInfoResult;

	@SerializedName("SendRideCostInfo")
	private RideCostInfo rideCostInfo;

	public RideCostInfo getRideCostInfo() {
		return rideCostInfo;
	}

	public void setRideCostInfo(RideCostInfo rideCostInfo) {
		this.rideCostInfo = rideCostInfo;
	}

	public SendRideCostInfoResult getSendRideCostInfoResult() {
		return sendRideCostInfoResult;
	}

	public void setSendRideCostInfoResult(SendRideCostInfoResult sendRideCostInfoResult) {
		this.sendRideCostInfoResult = sendRideCostInfoResult;
	}

	/**
	 * A static nested class, so it holds no reference to an enclosing response and can be built or
	 * deserialized on its own.
	 */
	public static class RideCostInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("AccountDiscount")
		private String accountDiscount;

		@SerializedName("BaseCharge")
		private String baseCharge;

		@SerializedName("GratuityBilled")
		private String gratuityBilled;

		@SerializedName("GratuityOverride")
		private String gratuityOverride;

		/**
		 * InvoiceTotal is its own key and is not computed from the other charges here; if the
		 * parts and the total disagree, nothing in this class notices.
		 */
		@SerializedName("InvoiceTotal")
		private String invoiceTotal;

		/**
		 * The two numbered misc amounts map to fixed keys; any further misc charge in the reply
		 * has no field to land in, and Gson skips it.
		 */
		@SerializedName("MiscChargeAmount1")
		private String miscChargeAmount1;

		@SerializedName("MiscChargeAmount2")
		private String miscChargeAmount2;

		/**
		 * The field name is plural but the key is "OffHourSurcharge"; keep the annotation
		 * unchanged when renaming the field.
		 */
		@SerializedName("OffHourSurcharge")
		private String offHoursSurcharge;

		@SerializedName("ParkingBilled")
		private String parkingBilled;

		@SerializedName("ParkingOverride")
		private String parkingOverride;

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
