package com.melbeno.db;

/**
 * Newest message id and newest read id of a watch's message tab, one row of t_TerminalNewMsg.
 */
public class TerminalNewMsg {

	private int id;
	private String terminalId;
	private int noticeMsgId;
	private int readMsgId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public int getNoticeMsgId() {
		return noticeMsgId;
	}

	public void setNoticeMsgId(int noticeMsgId) {
		this.noticeMsgId = noticeMsgId;
	}

	public int getReadMsgId() {
		return readMsgId;
	}

	public void setReadMsgId(int readMsgId) {
		this.readMsgId = readMsgId;
	}
}
