/*
 * Base parameter holder shared by request types. It carries driver credentials and token, vehicle,
 * reservation number, status code, zone area, ETA and a status text, all as strings. Subclasses
 * add fields for specific requests. Every field is null until set.
 */
package com.melrelio.pocketnet.entities;

import java.io.Serializable;

public class PocketNetRequestParameters implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * No field is validated or defaulted here. Which ones a request needs is decided by the code
	 * that sends it.
	 */
	private String driverName;
	private String driverPassword;
	private String driverToken;
	private String vehicleId;
	/**
	 * The reservation number is stored as text and never parsed.
	 */
	private String resNo;
	private String statusCode;
	private String zoneArea;
	/**
	 * Kept as a string; its format is not checked here.
	 */
	private String eta;
	private String olStatusText;

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverPassword() {
		return driverPassword;
	}

	public void setDriverPassword(String driverPassword) {
		this.driverPassword = driverPassword;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getResNo() {
		return resNo;
	}

	public void setResNo(String resNo) {
		this.resNo = resNo;
	}

	public String getDriverToken() {
		return driverToken;
	}

	public void setDriverToken(String driverToken) {
		this.driverToken = driverToken;
	}

	public String getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getZoneArea() {
		return zoneArea;
	}

	public void setZoneArea(String zoneArea) {
		this.zoneArea = zoneArea;
	}

	public String getEta() {
		return eta;
	}

	public void setEta(String eta) {
		this.eta = eta;
	}

	public String getOlStatusText() {
		return olStatusText;
	}

	public void setOlStatusText(String olStatusText) {
		this.olStatusText = olStatusText;
	}

}
