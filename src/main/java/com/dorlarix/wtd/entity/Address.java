/*
 * Address record filled once by its constructor and exposed only through getters, so nothing in
 * the class changes it afterwards.
 */
package com.dorlarix.wtd.entity;

public class Address {

	private String addr_id;
	private String addr_name;
	private String consignee;
	private String country;
	private String province;
	private String city;
	private String district;
	private String addr;
	private String zipcode;
	private String mobile;
	/**
	 * Default flag kept as an int rather than a boolean, so callers compare it with a number.
	 */
	private int is_default;

	/**
	 * Ten String parameters come before the int. Swapping two neighbouring String arguments still
	 * compiles but silently mixes up fields, so callers must match this exact order.
	 */
	public Address(String addr_id, String addr_name, String consignee,
			String country, String province, String city, String district,
			String addr, String zipcode, String mobile, int is_default) {
		super();
		this.addr_id = addr_id;
		this.addr_name = addr_name;
		this.consignee = consignee;
		this.country = country;
		this.province = province;
		this.city = city;
		this.district = district;
		this.addr = addr;
		this.zipcode = zipcode;
		this.mobile = mobile;
		this.is_default = is_default;
	}

	public String getAddr_id() {
		return addr_id;
	}

	public String getAddr_name() {
		return addr_name;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddr() {
		return addr;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getMobile() {
		return mobile;
	}

	public int getIs_default() {
		return is_default;
	}

}
