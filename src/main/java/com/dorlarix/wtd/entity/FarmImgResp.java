/*
 * Reply with a string code, a message and a FarmImgData payload.
 */
package com.dorlarix.wtd.entity;

public class FarmImgResp {

	private String code;
	private String msg;
	private FarmImgData data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public FarmImgData getData() {
		return data;
	}

}
