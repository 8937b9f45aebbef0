/*
 * Holds the shorter product record used in lists. It has the identity, price, stock, sales,
 * recommend, image, update and selling-point fields that Goods has, but no media, rating, comments
 * or groups. All fields are private and set together by the constructor, then read or replaced
 * through accessors that do no checks. Unlike Goods, it does not implement Serializable.
 */
package com.dorlarix.wtd.entity;

public class ListGoods {
	private long goods_id;
	private long cat_id;
	private String goods_name;
	private float market_price;
	private float shop_price;
	private int goods_number;
	private int sales_number;
	/**
	 * An int rather than a boolean, and any value is accepted as given.
	 */
	private int is_recommend;
	private String goods_img;
	private String last_update;
	private String selling_points;

	/**
	 * The price parameters come market_price first, then shop_price, which is the reverse of the
	 * Goods constructor. Both are float, so passing them in Goods order compiles and silently
	 * swaps the two prices.
	 */
	public ListGoods(long goods_id, long cat_id, String goods_name,
			float market_price, float shop_price, int goods_number,
			int sales_number, int is_recommend, String goods_img,
			String last_update, String selling_points) {
		this.goods_id = goods_id;
		this.cat_id = cat_id;
		this.goods_name = goods_name;
		this.market_price = market_price;
		this.shop_price = shop_price;
		this.goods_number = goods_number;
		this.sales_number = sales_number;
		this.is_recommend = is_recommend;
		this.goods_img = goods_img;
		this.last_update = last_update;
		this.selling_points = selling_points;
	}

	public long getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(long goods_id) {
		this.goods_id = goods_id;
	}

	public long getCat_id() {
		return cat_id;
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public float getMarket_price() {
		return market_price;
	}

	public void setMarket_price(float market_price) {
		this.market_price = market_price;
	}

	public float getShop_price() {
		return shop_price;
	}

	public void setShop_price(float shop_price) {
		this.shop_price = shop_price;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public int getSales_number() {
		return sales_number;
	}

	public void setSales_number(int sales_number) {
		this.sales_number = sales_number;
	}

	public int getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(int is_recommend) {
		this.is_recommend = is_recommend;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getLast_update() {
		return last_update;
	}

	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}

	public String getSelling_points() {
		return selling_points;
	}

	public void setSelling_points(String selling_points) {
		this.selling_points = selling_points;
	}

	@Override
	public String toString() {
		// Every field is printed; a null name, image, update text or selling-point text shows as
		// null.
		return "ListGoods [goods_id=" + goods_id + ", cat_id=" + cat_id
				+ ", goods_name=" + goods_name + ", market_price="
				+ market_price + ", shop_price=" + shop_price
				+ ", goods_number=" + goods_number + ", sales_number="
				+ sales_number + ", is_recommend=" + is_recommend
				+ ", goods_img=" + goods_img + ", last_update=" + last_update
				+ ", selling_points=" + selling_points + "]";
	}

}
