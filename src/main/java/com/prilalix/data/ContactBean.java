package com.prilalix.data;

/**
 * One announcement of the message list: code is the title, phone the content, email the date,
 * company the read flag ("1" = read), title the logGid, nickname the receiving group, note the url.
 */
public class ContactBean {

	private String code;
	private String phone;
	private String email;
	private String company;
	private String title;
	private String nickname;
	private String note;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
