package com.prilalix.data;

/**
 * One trade record of the trade list: phone is the pay type, zip the time, city the amount,
 * province the status, name the expedite flag ("0" = none) and street the settlement tag.
 */
public class AddressBean {

	private String phone;
	private String zip;
	private String city;
	private String province;
	private String name;
	private String street;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
