package com.prilalix.data;

/**
 * One announcement of the message list; a readFlag of "1" means read.
 */
public class ContactBean {

	private String title;
	private String content;
	private String date;
	private String readFlag;
	private String logGid;
	private String receiveGroup;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public String getLogGid() {
		return logGid;
	}

	public void setLogGid(String logGid) {
		this.logGid = logGid;
	}

	public String getReceiveGroup() {
		return receiveGroup;
	}

	public void setReceiveGroup(String receiveGroup) {
		this.receiveGroup = receiveGroup;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
