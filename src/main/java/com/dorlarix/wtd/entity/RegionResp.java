/*
 * Reply with a string code, a message and a RegionData payload.
 */
package com.dorlarix.wtd.entity;

public class RegionResp {

	private String code;
	private String msg;
	private RegionData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public RegionData getData() {
		return data;
	}

}
