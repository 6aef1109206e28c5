package com.prilalix.data;

/**
 * One trade record of the trade list. An expeditedFlag of "0" means none; logGid is the settlement
 * tag.
 */
public class AddressBean {

	private String deviceType;
	private String tradeTime;
	private String tradeMoney;
	private String tradeState;
	private String expeditedFlag;
	private String logGid;

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getTradeMoney() {
		return tradeMoney;
	}

	public void setTradeMoney(String tradeMoney) {
		this.tradeMoney = tradeMoney;
	}

	public String getTradeState() {
		return tradeState;
	}

	public void setTradeState(String tradeState) {
		this.tradeState = tradeState;
	}

	public String getExpeditedFlag() {
		return expeditedFlag;
	}

	public void setExpeditedFlag(String expeditedFlag) {
		this.expeditedFlag = expeditedFlag;
	}

	public String getLogGid() {
		return logGid;
	}

	public void setLogGid(String logGid) {
		this.logGid = logGid;
	}
}
