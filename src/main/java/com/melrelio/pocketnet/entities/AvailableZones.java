/*
 * Holds a reply that lists zones: a result enum, an inherited success flag, and a wrapper whose
 * list has one entry per zone. Gson fills the annotated fields from JSON. The zone array sits
 * inside an "AvailableZones" object under the key "AvailableZone". The result enum has no JSON key
 * and is set through its setter.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.AvailableZonesResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Dynamic-status (remote) available zones information
 *
 */
public class AvailableZones extends PocketNetResponse {

	private static final long serialVersionUID = 1L;
	/**
	 * Not annotated, so it is filled through setAvailableZonesResult rather than from a named JSON
	 * key, and it stays null until that is called.
	 */
	private AvailableZonesResult availableZonesResult;

	/**
	 * The key holds an object, not an array, so the ZoneList wrapper is needed. It is null when
	 * the key is absent.
	 */
	@SerializedName("AvailableZones")
	private ZoneList zones;

	public ZoneList getZones() {
		return zones;
	}

	public void setZones(ZoneList zones) {
		this.zones = zones;
	}

	public AvailableZonesResult getAvailableZonesResult() {
		return availableZonesResult;
	}

	public void setAvailableZonesResult(AvailableZonesResult availableZonesResult) {
		this.availableZonesResult = availableZonesResult;
	}

	/**
	 * Exists only to mirror the extra level of JSON nesting. The list inside may be null if
	 * "AvailableZone" is missing.
	 */
	public static class ZoneList implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@SerializedName("AvailableZone")
		private List<AvailableZone> zonesList;
		
		public List<AvailableZone> getZonesList() {
			return zonesList;
		}

		public void setZonesList(List<AvailableZone> zonesList) {
			this.zonesList = zonesList;
		}
	}


	/**
	 * Every count and the order number are kept as the raw strings received, so callers must parse
	 * them and handle non-numeric or null values themselves.
	 */
	public static class AvailableZone implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("MDTArea")
		private String mdtArea;

		@SerializedName("NumberOfASAPs")
		private String numberOfAsaps;

		@SerializedName("NumberOfCars")
		private String numberOfCars;

		@SerializedName("NumberOfJobs")
		private String numberOfJobs;

		@SerializedName("OrderNumber")
		private String orderNumber;

		@SerializedName("ZoneName")
		private String zoneName;

		public String getMdtArea() {
			return mdtArea;
		}

		public void setMdtArea(String mdtArea) {
			this.mdtArea = mdtArea;
		}

		public String getNumberOfAsaps() {
			return numberOfAsaps;
		}

		public void setNumberOfAsaps(String numberOfAsaps) {
			this.numberOfAsaps = numberOfAsaps;
		}

		public String getNumberOfCars() {
			return numberOfCars;
		}

		public void setNumberOfCars(String numberOfCars) {
			this.numberOfCars = numberOfCars;
		}

		public String getNumberOfJobs() {
			return numberOfJobs;
		}

		public void setNumberOfJobs(String numberOfJobs) {
			this.numberOfJobs = numberOfJobs;
		}

		public String getOrderNumber() {
			return orderNumber;
		}

		public void setOrderNumber(String orderNumber) {
			this.orderNumber = orderNumber;
		}

		public String getZoneName() {
			return zoneName;
		}

		public void setZoneName(String zoneName) {
			this.zoneName = zoneName;
		}
	}
}
