/*
 * Holds a queue-position reply. Gson fills the nested QueuePosition from the "QueuePosition" JSON
 * object, while queuePositionResult, an enum, sits beside it and is set or read through its
 * accessors. Every queue figure, counts included, stays a String exactly as received, so callers
 * must parse it before doing arithmetic on it.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.QueuePositionResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueuePositionResponse extends PocketNetResponse {

	private static final long serialVersionUID = 1L;

	@SerializedName("QueuePosition")
	private QueuePosition queuePosition;
	private QueuePositionResult queuePositionResult;

	public QueuePosition getQueuePosition() {
		return queuePosition;
	}

	public void setQueuePosition(QueuePosition queuePosition) {
		this.queuePosition = queuePosition;
	}

	public QueuePositionResult getQueuePositionResult() {
		return queuePositionResult;
	}

	public void setQueuePositionResult(QueuePositionResult queuePositionResult) {
		this.queuePositionResult = queuePositionResult;
	}
	
	public static class QueuePosition implements Serializable {
		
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
		 * The JSON key is "QPosition", not "Position", so renaming the field or its accessors does
		 * not change what is read; only the annotation decides the binding.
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
