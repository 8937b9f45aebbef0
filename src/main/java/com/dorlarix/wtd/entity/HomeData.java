/*
 * Bundles a shop's id, name and service number with a version, a count, and two lists: Home
 * content entries and ListGoods items. The constructor sets all seven fields in one call. Plain
 * accessors then read or replace each one without checks.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class HomeData {
	private long version;
	private String shop_id;
	private String shop_name;
	/**
	 * total is an int here, while ListGoodsData keeps its total as a long. Nothing sets it from
	 * goods_list.size(), so the count and the list length can differ.
	 */
	private int total;
	private String service_mobile;
	private ArrayList<Home> home_list;
	private ArrayList<ListGoods> goods_list;
	public HomeData(long version, String shop_id, String shop_name, int total,
			String service_mobile, ArrayList<Home> home_list,
			ArrayList<ListGoods> goods_list) {
		this.version = version;
		this.shop_id = shop_id;
		this.shop_name = shop_name;
		this.total = total;
		this.service_mobile = service_mobile;
		this.home_list = home_list;
		this.goods_list = goods_list;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getService_mobile() {
		return service_mobile;
	}
	public void setService_mobile(String service_mobile) {
		this.service_mobile = service_mobile;
	}
	public ArrayList<Home> getHome_list() {
		return home_list;
	}
	public void setHome_list(ArrayList<Home> home_list) {
		this.home_list = home_list;
	}
	public ArrayList<ListGoods> getGoods_list() {
		return goods_list;
	}
	public void setGoods_list(ArrayList<ListGoods> goods_list) {
		this.goods_list = goods_list;
	}
	@Override
	public String toString() {
		// goods_list elements print in full through ListGoods.toString. home_list elements do not,
		// because Home keeps Object's toString and each appears as Home@ followed by a hash.
		return "HomeData [version=" + version + ", shop_id=" + shop_id
				+ ", shop_name=" + shop_name + ", total=" + total
				+ ", service_mobile=" + service_mobile + ", home_list="
				+ home_list + ", goods_list=" + goods_list + "]";
	}
	
	
}
