/*
 * A reply envelope of code, msg and the ServerData address set.
 */
package com.dorlarix.wtd.entity;

public class ServerResp {

	private String code;
	private String msg;
	private ServerData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ServerData getData() {
		return data;
	}

}
