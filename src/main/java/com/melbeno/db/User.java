package com.melbeno.db;

/**
 * The signed-in account, one row of t_User; password holds the login token.
 */
public class User {

	private int id;
	private String code;
	private String password;
	private Integer rememberPw;
	private String lastLatLng;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Integer getRememberPw() {
		return rememberPw;
	}

	public void setRememberPw(Integer rememberPw) {
		this.rememberPw = rememberPw;
	}

	public String getLastLatLng() {
		return lastLatLng;
	}

	public void setLastLatLng(String lastLatLng) {
		this.lastLatLng = lastLatLng;
	}
}
