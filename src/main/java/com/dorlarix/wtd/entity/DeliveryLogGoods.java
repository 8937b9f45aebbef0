/*
 * Holds three strings for one goods entry inside a DeliveryLog: delivery_goods_id,
 * delivery_goods_name and goods_img, the same names as the matching DeliveryGoods fields.
 */
package com.dorlarix.wtd.entity;

public class DeliveryLogGoods {
	/**
	 * All three parameters are Strings in the order id, name, image, so a misordered call compiles
	 * and stores values in the wrong fields.
	 */
	public DeliveryLogGoods(String delivery_goods_id,
			String delivery_goods_name, String goods_img) {
		super();
		this.delivery_goods_id = delivery_goods_id;
		this.delivery_goods_name = delivery_goods_name;
		this.goods_img = goods_img;
	}

	private String delivery_goods_id;
	private String delivery_goods_name;
	private String goods_img;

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

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	@Override
	public String toString() {
		return "DeliveryLogGoods [delivery_goods_id=" + delivery_goods_id
				+ ", delivery_goods_name=" + delivery_goods_name
				+ ", goods_img=" + goods_img + "]";
	}

}
