package com.melbeno.db;

/**
 * The Wi-Fi network set for a watch, one row of t_Wifi.
 */
public class Wifi {

	private int id;
	private String terminalId;
	private String wifiName;
	private String wifiMac;
	private String wifiPwd;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getWifiMac() {
		return wifiMac;
	}

	public void setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
	}

	public String getWifiPwd() {
		return wifiPwd;
	}

	public void setWifiPwd(String wifiPwd) {
		this.wifiPwd = wifiPwd;
	}
}
