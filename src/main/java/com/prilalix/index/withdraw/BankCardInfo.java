/*
 * Plain bean for one bank card as listed in the bank picker; every field is a String set through
 * setters, and bankBranch, cardType and userName have setters but no getters here.
 */
package com.prilalix.index.withdraw;

public class BankCardInfo {

	private String bankName;
	/**
	 * When this equals AppConfig.ADD_ACCOUNT_TYPE, BankListPopupWindow draws the entry as an
	 * add-card row instead of a card.
	 */
	private String accountType;
	private String cardNumber;
	/**
	 * Compared as a string; in BankListPopupWindow a value of "0" makes the row's arrow visible.
	 */
	private String defaultFlag;
	private String bankCode;
	private String bankId;
	private String bankBranch;
	private String cardType;
	private String userName;
	
	public BankCardInfo() {

	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}


	public void setBankBranch(String bankBranch) {
		this.bankBranch = bankBranch;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getDefaultFlag() {
		return defaultFlag;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setDefaultFlag(String defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
}
