/*
 * Base reply with a string code and message; AddressIdResp and DataResp extend it.
 */
package com.dorlarix.wtd.entity;

public class Resp {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

}
