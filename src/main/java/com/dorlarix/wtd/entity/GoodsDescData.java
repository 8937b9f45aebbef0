/*
 * Payload that carries the description text of a GoodsDescResp.
 */
package com.dorlarix.wtd.entity;

public class GoodsDescData {

	private String goods_desc;

	public String getGoods_desc() {
		return goods_desc;
	}

}
