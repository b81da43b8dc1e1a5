/*
 * Request parameters that add a driver's parking amount and tolls amount, both held as unparsed
 * Strings, to what PocketNetRequestParameters already carries.
 */
package com.melrelio.pocketnet.entities;

public class RideCostInfoParameters extends PocketNetRequestParameters {

	private static final long serialVersionUID = 1L;

	private String driverParking;
	private String driverTolls;

	public String getDriverTolls() {
		return driverTolls;
	}

	public void setDriverTolls(String driverTolls) {
		this.driverTolls = driverTolls;
	}

	public String getDriverParking() {
		return driverParking;
	}

	public void setDriverParking(String driverParking) {
		this.driverParking = driverParking;
	}
}
