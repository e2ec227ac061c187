package com.melbeno.db;

/**
 * Newest chat (point-to-point) message id and newest read id of a watch, one row of t_TerminalNewPtpMsg.
 */
public class TerminalNewPtpMsg {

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
