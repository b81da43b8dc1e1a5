/*
 * Holds the status-type list reply. Gson reads {"StatusTypes": {"StatusType": [...]}} into a
 * StatusTypeList and its List of StatusType entries, and the enum outcome sits beside them without
 * an annotation.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.GetStatusTypesResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StatusTypes extends PocketNetResponse {

	/**
	 * These code numbers are Strings, like StatusType's statusCodeNumber field, so comparing them
	 * needs equals, and the text must match exactly: "112" matches "112" but not "0112".
	 */
	public static final String ETA_STATUS_CODE_NUMBER = "112";
	public static final String ON_LOCATION_STATUS_CODE_NUMBER = "120";
	public static final String RIDE_COMPLETE_STATUS_CODE_NUMBER = "180";
	private static final long serialVersionUID = 1L;

	/**
	 * Not annotated, so it is not filled from the "StatusTypes" key; statusTypes may be null
	 * whatever this outcome holds.
	 */
	private GetStatusTypesResult getStatusTypesResult;

	@SerializedName("StatusTypes")
	private StatusTypeList statusTypes;

	public StatusTypeList getStatusTypes() {
		return statusTypes;
	}

	public void setStatusTypes(StatusTypeList statusTypes) {
		this.statusTypes = statusTypes;
	}

	public GetStatusTypesResult getGetStatusTypesResult() {
		return getStatusTypesResult;
	}

	public void setGetStatusTypesResult(GetStatusTypesResult getStatusTypesResult) {
		this.getStatusTypesResult = getStatusTypesResult;
	}

	public static class StatusType implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("StatusCode")
		private String statusCode;

		@SerializedName("StatusCodeNumber")
		private String statusCodeNumber;

		@SerializedName("StatusDescription")
		private String statusDescription;

		public String getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(String statusCode) {
			this.statusCode = statusCode;
		}

		public String getStatusCodeNumber() {
			return statusCodeNumber;
		}

		public void setStatusCodeNumber(String statusCodeNumber) {
			this.statusCodeNumber = statusCodeNumber;
		}

		public String getStatusDescription() {
			return statusDescription;
		}

		public void setStatusDescription(String statusDescription) {
			this.statusDescription = statusDescription;
		}
	}

	public static class StatusTypeList implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * This wrapper level mirrors the JSON nesting; if the reply has no "StatusType" key, types
		 * stays null rather than becoming an empty list.
		 */
		@SerializedName("StatusType")
		private List<StatusType> types;

		public List<StatusType> getTypes() {
			return types;
		}

		public void setTypes(List<StatusType> types) {
			this.types = types;
		}

	}

}
