/*
 * Reply whose payload is a Goods object itself rather than a data wrapper.
 */
package com.dorlarix.wtd.entity;

public class GoodsDetailResp {

	private String code;
	private String msg;
	private Goods data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public Goods getData() {
		return data;
	}

}
