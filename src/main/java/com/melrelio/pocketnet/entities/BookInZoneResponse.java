/*
 * Holds the reply to booking into a zone: one zone record read from the JSON key "BookInArea",
 * plus a result enum and an update date that are set through setters. The success flag is
 * inherited from PocketNetResponse. The zone record carries the area, counts, queue position and
 * name, all as strings.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.BookInZoneResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Dynamic-status (remote) information relating to a successful zone book
 *
 */
public class BookInZoneResponse extends PocketNetResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * A single object rather than a list, unlike the zone listing. It is null when the key is
	 * absent.
	 */
	@SerializedName("BookInArea")
	private BookInZone bookInZone;
	
	/**
	 * Not annotated, so it is filled from code through its setter, like updateDate below.
	 */
	private BookInZoneResult bookInZoneResult;
	
	private Date updateDate;
	
	public BookInZone getBookInZone() {
		return bookInZone;
	}


	public void setBookInZone(BookInZone bookInZone) {
		this.bookInZone = bookInZone;
	}

	public BookInZoneResult getBookInZoneResult() {
		return bookInZoneResult;
	}


	public void setBookInZoneResult(BookInZoneResult bookInZoneResult) {
		this.bookInZoneResult = bookInZoneResult;
	}

	public Date getUpdateDate() {
		return updateDate;
	}


	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}


	/**
	 * Has the same fields as an available-zone entry, except that it carries the queue position
	 * where that entry carries an order number.
	 */
	public static class BookInZone implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("MDTArea")
		private String mdtArea;

		@SerializedName("NumberOfASAPs")
		private String numberOfAsaps;

		@SerializedName("NumberOfCars")
		private String numberOfCars;

		@SerializedName("NumberOfJobs")
		private String numberOfJobs;

		/**
		 * The JSON key "QPosition" fills this field, which is stored as a string and never parsed
		 * here.
		 */
		@SerializedName("QPosition")
		private String position;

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

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getZoneName() {
			return zoneName;
		}

		public void setZoneName(String zoneName) {
			this.zoneName = zoneName;
		}

	}

}
