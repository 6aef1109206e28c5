package com.prilalix.data;

/**
 * A key and its value, e.g. a device number and its device type.
 */
public class KeyValueBean {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
