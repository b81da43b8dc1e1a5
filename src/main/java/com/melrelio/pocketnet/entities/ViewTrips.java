/*
 * Represents a trip-listing reply. Gson fills a TripSummaryList from the "ViewTrips" object, and
 * its "Trip" array becomes TripSummary entries. Each TripSummary keeps raw String flags and turns
 * them into booleans through is... methods that accept only "1" as true. TripSummaryList builds on
 * those methods: the read-only flag splits trips into active and inactive lists, and the new flag
 * is counted among active trips only. The pickup time is formatted through
 * PocketNetUtility.fromJson, falling back to the raw text when that call throws.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.ViewTripsResult;
import com.melrelio.pocketnet.ui.utility.PocketNetUtility;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewTrips extends PocketNetResponse {

	private static final long serialVersionUID = 1L;

	private ViewTripsResult viewTripsResult;

	@SerializedName("ViewTrips")
	private TripSummaryList viewTrips;

	public TripSummaryList getViewTrips() {
		return viewTrips;
	}

	public void setViewTrips(TripSummaryList viewTrips) {
		this.viewTrips = viewTrips;
	}

	public ViewTripsResult getViewTripsResult() {
		return viewTripsResult;
	}

	public void setViewTripsResult(ViewTripsResult viewTripsResult) {
		this.viewTripsResult = viewTripsResult;
	}

	public static class TripSummary implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("AccountName")
		private String accountName;

		@SerializedName("AllowReceiptReprint")
		private String allowReceiptReprint;

		/**
		 * Stored raw, so getReservationNew returns the server's text while isReservationNew
		 * interprets it; both views read this same field.
		 */
		@SerializedName("ISReservationNew")
		private String reservationNew;

		@SerializedName("ISReservationReadOnly")
		private String reservationReadOnly;

		@SerializedName("ISReservationUpdated")
		private String reservationUpdated;

		@SerializedName("PUCity")
		private String pickupCity;

		/**
		 * Kept as the raw server text; getPickupDateTimeFormatted converts it on every call rather
		 * than caching a result.
		 */
		@SerializedName("PUDateTime")
		private String pickupDateTimeString;

		@SerializedName("PULandmark")
		private String pickupLandmark;

		@SerializedName("PUStateProv")
		private String pickupStateProv;

		@SerializedName("PaxFirstName")
		private String passengerFirstName;

		@SerializedName("PaxLastName")
		private String passengerLastName;

		@SerializedName("ResNo")
		private String resNo;

		@SerializedName("ResType")
		private String resType;

		@SerializedName("Status")
		private String status;

		@SerializedName("VehicleType")
		private String vehicleType;

		@SerializedName("SpecialInstructions")
		private String specialInstructions;

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public String getAllowReceiptReprint() {
			return allowReceiptReprint;
		}

		/**
		 * Only the exact string "1" gives true. "0", "true", " 1" and "01" all give false, and a
		 * null value makes equals throw, which the catch turns into false.
		 */
		public boolean isAllowReceiptReprint() {
			boolean retVal = false;
			try {
				if (allowReceiptReprint.equals("1")) {
					retVal = true;
				} else {
					retVal = false;
				}
			} catch (Exception ex) {
				// a missing value counts as false
			}
			return retVal;
		}

		public void setAllowReceiptReprint(String allowReceiptReprint) {
			this.allowReceiptReprint = allowReceiptReprint;
		}

		public String getReservationNew() {
			return reservationNew;
		}

		/**
		 * Follows the same rule as isAllowReceiptReprint, so only "1" gives true. getNewCount
		 * consults it only for trips that are not read-only.
		 */
		public boolean isReservationNew() {
			boolean retVal = false;
			try {
				if (reservationNew.equals("1")) {
					retVal = true;
				} else {
					retVal = false;
				}
			} catch (Exception ex) {
				// a missing value counts as false
			}
			return retVal;
		}

		public void setReservationNew(String reservationNew) {
			this.reservationNew = reservationNew;
		}

		public String getReservationReadOnly() {
			return reservationReadOnly;
		}

		/**
		 * Decides active versus inactive for TripSummaryList: "1" marks a trip inactive, and
		 * anything else, null included, leaves it active.
		 */
		public boolean isReservationReadOnly() {
			boolean retVal = false;
			try {
				if (reservationReadOnly.equals("1")) {
					retVal = true;
				} else {
					retVal = false;
				}
			} catch (Exception ex) {
				// a missing value counts as false
			}
			return retVal;
		}

		public void setReservationReadOnly(String reservationReadOnly) {
			this.reservationReadOnly = reservationReadOnly;
		}

		public String getReservationUpdated() {
			return reservationUpdated;
		}

		public boolean isReservationUpdated() {
			boolean retVal = false;
			try {
				if (reservationUpdated.equals("1")) {
					retVal = true;
				} else {
					retVal = false;
				}
			} catch (Exception ex) {
				// a missing value counts as false
			}
			return retVal;
		}

		public void setReservationUpdated(String reservationUpdated) {
			this.reservationUpdated = reservationUpdated;
		}

		public String getPickupCity() {
			return pickupCity;
		}

		public void setPickupCity(String pickupCity) {
			this.pickupCity = pickupCity;
		}

		public String getPickupDateTimeString() {
			return pickupDateTimeString;
		}

		public void setPickupDateTimeString(String pickupDateTimeString) {
			this.pickupDateTimeString = pickupDateTimeString;
		}

		/**
		 * Returns the result of PocketNetUtility.fromJson when that call succeeds. If it throws
		 * for any reason, the raw pickup string is returned unchanged, and that string may itself
		 * be null.
		 */
		public String getPickupDateTimeFormatted() {
			String date;
			try {
				date = PocketNetUtility.fromJson(getPickupDateTimeString());
			} catch (Exception ex) {
				date = getPickupDateTimeString();
			}
			return date;
		}

		public String getPickupLandmark() {
			return pickupLandmark;
		}

		public void setPickupLandmark(String pickupLandmark) {
			this.pickupLandmark = pickupLandmark;
		}

		public String getPickupStateProv() {
			return pickupStateProv;
		}

		public void setPickupStateProv(String pickupStateProv) {
			this.pickupStateProv = pickupStateProv;
		}

		public String getPassengerFirstName() {
			return passengerFirstName;
		}

		public void setPassengerFirstName(String passengerFirstName) {
			this.passengerFirstName = passengerFirstName;
		}

		public String getPassengerLastName() {
			return passengerLastName;
		}

		public void setPassengerLastName(String passengerLastName) {
			this.passengerLastName = passengerLastName;
		}

		public String getResNo() {
			return resNo;
		}

		public void setResNo(String resNo) {
			this.resNo = resNo;
		}

		public String getResType() {
			return resType;
		}

		public void setResType(String resType) {
			this.resType = resType;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getVehicleType() {
			return vehicleType;
		}

		public void setVehicleType(String vehicleType) {
			this.vehicleType = vehicleType;
		}

		public String getSpecialInstructions() {
			return specialInstructions;
		}

		public void setSpecialInstructions(String specialInstructions) {
			this.specialInstructions = specialInstructions;
		}

	}

	public static class TripSummaryList implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Maps the "Trip" array; when the reply lacks it, trips stays null and the three derived
		 * methods below throw.
		 */
		@SerializedName("Trip")
		private List<TripSummary> trips;

		public List<TripSummary> getTrips() {
			return trips;
		}

		/**
		 * getTrips must return non-null, since a for-each over null throws NullPointerException.
		 * The result is a new ArrayList, so adding to it or removing from it does not alter trips.
		 */
		public List<TripSummary> getInactiveTrips() {
			List<TripSummary> inactiveTrips = new ArrayList<ViewTrips.TripSummary>();
			for (TripSummary ts : getTrips()) {
				if (ts.isReservationReadOnly()) {
					inactiveTrips.add(ts);
				}
			}
			return inactiveTrips;
		}

		/**
		 * Complement of getInactiveTrips: every trip lands in exactly one of the two lists, in its
		 * original order, because both methods test the same isReservationReadOnly result.
		 */
		public List<TripSummary> getActiveTrips() {
			List<TripSummary> activeTrips = new ArrayList<ViewTrips.TripSummary>();
			for (TripSummary ts : getTrips()) {
				if (!ts.isReservationReadOnly()) {
					activeTrips.add(ts);
				}
			}
			return activeTrips;
		}

		/**
		 * Counts trips that are both not read-only and new. Example: the flag pairs (readOnly "1",
		 * new "1"), ("0", "1") and (null, "1") give 2, because only the first trip is read-only.
		 */
		public int getNewCount() {
			int newCount = 0;
			for (TripSummary ts : getTrips()) {
				if (!ts.isReservationReadOnly()) {
					if (ts.isReservationNew()) {
						newCount++;
					}
				}
			}
			return newCount;
		}

		/**
		 * Stores the caller's list by reference, so later changes to that list show up in
		 * getActiveTrips, getInactiveTrips and getNewCount, which read it again on every call.
		 */
		public void setTrips(List<TripSummary> trips) {
			this.trips = trips;
		}

	}

}
