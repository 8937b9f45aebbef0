/*
 * A reply envelope of code, msg and the ShippingInfoData for one parcel.
 */
package com.dorlarix.wtd.entity;

public class ShippingInfoResp {

	private String code;
	private String msg;
	private ShippingInfoData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ShippingInfoData getData() {
		return data;
	}

}
