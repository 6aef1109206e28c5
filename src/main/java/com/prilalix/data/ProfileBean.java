package com.prilalix.data;

import java.io.Serializable;

/**
 * One task of the task center, filled from the task list reply and passed to the task screens as
 * the "taskBean" extra.
 */
public class ProfileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String insertTime;
	private String taskName;
	private String taskStatus;
	private String taskTitle;
	private String tradeType;
	private String failReason;
	private String orderNo;
	private String cardNo;
	private String photoType;
	private String[] photoTypes;
	private String tipInfo;
	private String linkFlag;
	private String linkText;
	private String linkUrl;

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}

	public void setPhotoTypes(String[] photoTypes) {
		this.photoTypes = photoTypes;
	}

	public void setTipInfo(String tipInfo) {
		this.tipInfo = tipInfo;
	}

	public void setLinkFlag(String linkFlag) {
		this.linkFlag = linkFlag;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	/** The task name, shown in the list. */
	public String getTaskName() {
		return taskName;
	}

	/** The task's insert time, shown in the list. */
	public String getInsertTime() {
		return insertTime;
	}

	/** The task status: 10 reviewing, -1/-2 failed, 3 waiting for service, 1 done. */
	public String getTaskStatus() {
		return taskStatus;
	}

	/** The fail reason of a failed task. */
	public String getFailReason() {
		return failReason;
	}

	/** The tip text of the task detail, lines separated by ";". */
	public String getTipInfo() {
		return tipInfo;
	}

	/** The order number, passed on as the photo screen's numberSequence. */
	public String getOrderNo() {
		return orderNo;
	}

	/** The trade type. */
	public String getTradeType() {
		return tradeType;
	}

	/** The photo types the task asks for. */
	public String[] getPhotoTypes() {
		return photoTypes;
	}

	public String getPhotoType() {
		return photoType;
	}
}
