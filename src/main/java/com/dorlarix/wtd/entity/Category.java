/*
 * Category node whose parent_id links it to its parent; CategoryListAdapterSon prefixes img with
 * Constant.img_url.
 */
package com.dorlarix.wtd.entity;

public class Category {

	private long cat_id;
	private String cat_name;
	private long parent_id;
	private String img;

	public long getCat_id() {
		return cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public long getParent_id() {
		return parent_id;
	}

	public String getImg() {
		return img;
	}

}
