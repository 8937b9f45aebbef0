/*
 * Describes one goods entry: a String id and name, an int goods_number, an int goods_id, a url and
 * an image string, an int status and a selling_points text, all set through one constructor.
 */
package com.dorlarix.wtd.entity;

public class DeliveryGoods {
	/**
	 * Argument order is id, name, goods_number, goods_id, url, goods_img, status, selling_points.
	 * goods_number and goods_id are adjacent ints, and url and goods_img are adjacent Strings, so
	 * a swap compiles without error.
	 */
	public DeliveryGoods(String delivery_goods_id,
			String delivery_goods_name, int goods_number, int goods_id,
			String url, String goods_img,int status,String selling_points) {
		super();
		this.delivery_goods_id = delivery_goods_id;
		this.delivery_goods_name = delivery_goods_name;
		this.goods_number = goods_number;
		this.goods_id = goods_id;
		this.url = url;
		this.goods_img = goods_img;
		this.status = status;
		this.selling_points = selling_points;
	}

	/**
	 * delivery_goods_id is a String while goods_id is an int. The two are separate values, and
	 * nothing here links one to the other.
	 */
	private String delivery_goods_id;
	private String delivery_goods_name;
	private int goods_number;
	private int goods_id;
	private String url;
	private String goods_img;
	private int status;
	private String selling_points;

	public String getDelivery_goods_id() {
		return delivery_goods_id;
	}

	public void setDelivery_goods_id(String delivery_goods_id) {
		this.delivery_goods_id = delivery_goods_id;
	}

	public String getDelivery_goods_name() {
		return delivery_goods_name;
	}

	public void setDelivery_goods_name(String delivery_goods_name) {
		this.delivery_goods_name = delivery_goods_name;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSelling_points() {
		return selling_points;
	}

	public void setSelling_points(String selling_points) {
		this.selling_points = selling_points;
	}

	/**
	 * Lists all eight fields; ints print as decimal and null Strings print as null.
	 */
	@Override
	public String toString() {
		return "DeliveryGoods [delivery_goods_id=" + delivery_goods_id
				+ ", delivery_goods_name=" + delivery_goods_name
				+ ", goods_number=" + goods_number + ", goods_id=" + goods_id
				+ ", url=" + url + ", goods_img=" + goods_img + ", status="
				+ status + ", selling_points=" + selling_points + "]";
	}

}
