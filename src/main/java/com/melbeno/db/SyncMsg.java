package com.melbeno.db;

/**
 * A watch's message count seen on a date for one SyncMsgDB type, one row of t_SyncMsg.
 */
public class SyncMsg {

	private int id;
	private String terminalId;
	private String date;
	private int count;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(int type) {
		this.type = type;
	}
}
