package com.prilalix.data;

import java.io.Serializable;

/**
 * One task of the task center, filled from the task list reply and passed to the task screens as
 * the "taskBean" extra. The getters are named for the screens that read them.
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
	public String getAuthor() {
		return taskName;
	}

	/** The task's insert time, shown in the list. */
	public String getTitle() {
		return insertTime;
	}

	/** The task status: 10 reviewing, -1/-2 failed, 3 waiting for service, 1 done. */
	public String getCategory() {
		return taskStatus;
	}

	/** The fail reason of a failed task. */
	public String getDate() {
		return failReason;
	}

	/** The tip text of the task detail, lines separated by ";". */
	public String getType() {
		return tipInfo;
	}

	/** The order number, passed on as the photo screen's numberSequence. */
	public String getSource() {
		return orderNo;
	}

	/** The trade type. */
	public String getContent() {
		return tradeType;
	}

	/** The photo types the task asks for. */
	public String[] getPhotoListParams() {
		return photoTypes;
	}

	public String getPhotoType() {
		return photoType;
	}

	/** The task name, sent as the photo request's taskName. */
	public String getTaskType() {
		return taskName;
	}

	/** The order number, sent as the photo request's orderId. */
	public String getTaskCode() {
		return orderNo;
	}

	/** The upload's queryType: the task name. */
	public String getAppId() {
		return taskName;
	}

	/** The upload's photoType: the photo type. */
	public String getTaskNo() {
		return photoType;
	}
}
