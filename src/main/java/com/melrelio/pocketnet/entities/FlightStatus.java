/*
 * Holds a flight status reply. It has a result enum and an arrive/depart flag, both set through
 * setters, and a nested record read from the "FlightStatus" key. The nested record keeps airline,
 * baggage claim, airports, current status, flight number, time, gate and terminal as raw strings.
 * Nothing here parses or checks those strings.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.GetFlightStatusResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FlightStatus extends PocketNetResponse {

	private static final long serialVersionUID = 1L;
	/**
	 * Not annotated, so it is set from code. Its allowed values are not constrained here.
	 */
	private String arriveDepartFlag;
	/**
	 * Stays null until setGetFlightStatusResults is called.
	 */
	private GetFlightStatusResult getFlightStatusResults;
	
	/**
	 * Null when the "FlightStatus" key is absent, so callers must check before reading the nested
	 * fields.
	 */
	@SerializedName("FlightStatus")
	private FlightStatusData flightStatusData;
	
	public FlightStatusData getFlightStatusData() {
		return flightStatusData;
	}
	public void setFlightStatusData(FlightStatusData flightStatusData) {
		this.flightStatusData = flightStatusData;
	}
	public GetFlightStatusResult getGetFlightStatusResults() {
		return getFlightStatusResults;
	}
	public void setGetFlightStatusResults(GetFlightStatusResult getFlightStatusResults) {
		this.getFlightStatusResults = getFlightStatusResults;
	}
	public String getArriveDepartFlag() {
		return arriveDepartFlag;
	}
	public void setArriveDepartFlag(String arriveDepartFlag) {
		this.arriveDepartFlag = arriveDepartFlag;
	}

	/**
	 * Each field maps one JSON key to one string, with no conversion, so missing keys leave nulls.
	 */
	public static class FlightStatusData implements Serializable {

		/**
		 * Its serialVersionUID is 2, unlike the other classes. Changing it makes instances
		 * serialized under the old value fail to deserialize.
		 */
		private static final long serialVersionUID = 2L;

		@SerializedName("Airline")
		private String airline;
		
		/**
		 * The JSON key "Baggage" fills baggageClaim.
		 */
		@SerializedName("Baggage")
		private String baggageClaim;
		
		@SerializedName("DestinationAirport")
		private String destinationAirport;
		
		@SerializedName("FlightCurrentStatus")
		private String flightCurrentStatus;
		
		@SerializedName("FlightNo")
		private String flightNo;
		
		/**
		 * Kept as the received text; no date or time parsing happens here.
		 */
		@SerializedName("FlightTime")
		private String flightTime;
		
		@SerializedName("Gate")
		private String gate;

		@SerializedName("OriginAirport")
		private String originAirport;
		
		@SerializedName("Terminal")
		private String terminal;

		public String getAirline() {
			return airline;
		}
		public void setAirline(String airline) {
			this.airline = airline;
		}
		public String getBaggageClaim() {
			return baggageClaim;
		}
		public void setBaggageClaim(String baggageClaim) {
			this.baggageClaim = baggageClaim;
		}
		public String getDestinationAirport() {
			return destinationAirport;
		}
		public void setDestinationAirport(String destinationAirport) {
			this.destinationAirport = destinationAirport;
		}
		public String getFlightCurrentStatus() {
			return flightCurrentStatus;
		}
		public void setFlightCurrentStatus(String flightCurrentStatus) {
			this.flightCurrentStatus = flightCurrentStatus;
		}
		public String getFlightNo() {
			return flightNo;
		}
		public void setFlightNo(String flightNo) {
			this.flightNo = flightNo;
		}
		public String getFlightTime() {
			return flightTime;
		}
		public void setFlightTime(String flightTime) {
			this.flightTime = flightTime;
		}
		public String getGate() {
			return gate;
		}
		public void setGate(String gate) {
			this.gate = gate;
		}
		public String getOriginAirport() {
			return originAirport;
		}
		public void setOriginAirport(String originAirport) {
			this.originAirport = originAirport;
		}
		public String getTerminal() {
			return terminal;
		}
		public void setTerminal(String terminal) {
			this.terminal = terminal;
		}

	}
	
}
