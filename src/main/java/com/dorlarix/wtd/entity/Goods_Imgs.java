/*
 * Carries one image entry of a product, an id and an image address, and serves as the element type
 * of the goods_imgs list in Goods.
 */
package com.dorlarix.wtd.entity;

import java.io.Serializable;

/**
 * Serializable so it can be written with the Goods that holds it; its fields are public as well as
 * reachable through the accessors.
 */
public class Goods_Imgs implements Serializable {
	/** Goods image id*/
	public String goods_img_id;
	/** Goods image url*/
	public String goods_img;
	public Goods_Imgs(String goods_img_id, String goods_img) {
		this.goods_img_id = goods_img_id;
		this.goods_img = goods_img;
	}
	public String getGoods_img_id() {
		return goods_img_id;
	}
	public void setGoods_img_id(String goods_img_id) {
		this.goods_img_id = goods_img_id;
	}
	public String getGoods_img() {
		return goods_img;
	}
	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}
	@Override
	public String toString() {
		return "Goods_Imgs [goods_img_id=" + goods_img_id + ", goods_img="
				+ goods_img + "]";
	}
	
	
}
