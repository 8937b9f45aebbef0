/*
 * Pairs a goods id with the name it carries inside a group; Goods keeps a list of these, and it is
 * serializable so it can be written along with that Goods.
 */
package com.dorlarix.wtd.entity;

import java.io.Serializable;

public class GoodsGroup implements Serializable {
	/**
	 * The id is a String here, while Goods stores goods_id as a long, so comparing the two needs a
	 * conversion.
	 */
	private String goods_id;      //Goods id
	private String goods_name_ingroup;    //Goods name in group
	
	public GoodsGroup(String goods_id, String goods_name_ingroup) {
		this.goods_id = goods_id;
		this.goods_name_ingroup = goods_name_ingroup;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name_ingroup() {
		return goods_name_ingroup;
	}

	public void setGoods_name_ingroup(String goods_name_ingroup) {
		this.goods_name_ingroup = goods_name_ingroup;
	}

	@Override
	public String toString() {
		return "GoodsGroup [goods_id=" + goods_id + ", goods_name_ingroup="
				+ goods_name_ingroup + "]";
	}
	
	
}
