/*
 * Reply with a string code, a message and a NeedsData payload.
 */
package com.dorlarix.wtd.entity;

public class NeedsResp {

	private String code;
	private String msg;
	private NeedsData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public NeedsData getData() {
		return data;
	}

}
