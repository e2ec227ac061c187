package com.melbeno.db;

/**
 * A watch's last known position, one row of t_Position; all values are kept as text.
 */
public class Position {

	private int id;
	private String terminalId;
	private String isGps;
	private String radius;
	private String address;
	private String lastLatLng;
	private String positionTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getIsGps() {
		return isGps;
	}

	public void setIsGps(String isGps) {
		this.isGps = isGps;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLastLatLng() {
		return lastLatLng;
	}

	public void setLastLatLng(String lastLatLng) {
		this.lastLatLng = lastLatLng;
	}

	public String getPositionTime() {
		return positionTime;
	}

	public void setPositionTime(String positionTime) {
		this.positionTime = positionTime;
	}
}
