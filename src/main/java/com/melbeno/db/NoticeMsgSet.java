package com.melbeno.db;

/**
 * What a watch was last notified of for one NoticeMsgSetDB type, one row of t_NoticeMsgSet.
 */
public class NoticeMsgSet {

	private int id;
	private String terminalId;
	private int noticeType;
	private String noticeSet;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getNoticeSet() {
		return noticeSet;
	}

	public void setNoticeSet(String noticeSet) {
		this.noticeSet = noticeSet;
	}
}
