/*
 * Pairs a long total and a title image address with a list of ListGoods items, all set by the
 * constructor and exposed through plain accessors.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class ListGoodsData {
	/**
	 * Nothing here derives total from goods_list.size(), so the two numbers can differ and neither
	 * limits the other.
	 */
	private long total;
	private String title_img;
	private ArrayList<ListGoods> goods_list;
	public ListGoodsData(long total, String title_img,
			ArrayList<ListGoods> goods_list) {
		this.total = total;
		this.title_img = title_img;
		this.goods_list = goods_list;
	}
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	public String getTitle_img() {
		return title_img;
	}
	public void setTitle_img(String title_img) {
		this.title_img = title_img;
	}
	public ArrayList<ListGoods> getGoods_list() {
		return goods_list;
	}
	public void setGoods_list(ArrayList<ListGoods> goods_list) {
		this.goods_list = goods_list;
	}
	@Override
	public String toString() {
		return "ListGoodsData [total=" + total + ", title_img=" + title_img
				+ ", goods_list=" + goods_list + "]";
	}
	
	
}
