package com.melrelio.pocketnet.entities;

/**
 * The flight to look up. arriveDepart is "A" for an arriving flight, anything else for a
 * departing one; flightDate is formatted as MM/dd/yyyy.
 */
public class FlightStatusRequestParameters extends PocketNetRequestParameters {

	private static final long serialVersionUID = 1L;
	private String arriveDepart;
	private String airlineCode;
	private String airportCode;
	private String flightDate;
	private String flightNumber;

	public String getArriveDepart() {
		return arriveDepart;
	}

	public void setArriveDepart(String arriveDepart) {
		this.arriveDepart = arriveDepart;
	}

	public String getAirlineCode() {
		return airlineCode;
	}

	public void setAirlineCode(String airlineCode) {
		this.airlineCode = airlineCode;
	}

	public String getAirportCode() {
		return airportCode;
	}

	public void setAirportCode(String airportCode) {
		this.airportCode = airportCode;
	}

	public String getFlightDate() {
		return flightDate;
	}

	public void setFlightDate(String flightDate) {
		this.flightDate = flightDate;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

}
