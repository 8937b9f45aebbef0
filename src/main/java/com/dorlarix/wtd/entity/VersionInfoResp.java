/*
 * A reply envelope of code, msg and a VersionInfo record as its data.
 */
package com.dorlarix.wtd.entity;

public class VersionInfoResp {

	private String code;
	private String msg;
	private VersionInfo data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public VersionInfo getData() {
		return data;
	}

}
