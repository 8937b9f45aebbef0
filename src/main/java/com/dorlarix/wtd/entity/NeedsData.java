/*
 * Holds a single string id, requirment_goods_id. The explicit super() call matches what Java would
 * insert anyway.
 */
package com.dorlarix.wtd.entity;

public class NeedsData {

	private String requirment_goods_id;

	public NeedsData(String requirment_goods_id) {
		super();
		this.requirment_goods_id = requirment_goods_id;
	}

	public String getRequirment_goods_id() {
		return requirment_goods_id;
	}

	public void setRequirment_goods_id(String requirment_goods_id) {
		this.requirment_goods_id = requirment_goods_id;
	}
	
}
