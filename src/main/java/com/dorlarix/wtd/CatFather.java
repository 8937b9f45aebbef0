/*
 * Holds one parent category: its id, name, parent id, image string and its list of child Category
 * objects. Values come in through the constructor or setters, and the list is stored as given, so
 * later changes to that list show up here.
 */
package com.dorlarix.wtd;

import com.dorlarix.wtd.entity.Category;

import java.util.ArrayList;

/**
 * 父类型实体类
 */
public class CatFather {

	private long cat_id;
	private String cat_name;
	private long parent_id;
	private String img;
	private ArrayList<Category> sonList;
	
	public CatFather(long cat_id, String cat_name, long parent_id, String img,
			ArrayList<Category> sonList) {
		super();
		this.cat_id = cat_id;
		this.cat_name = cat_name;
		this.parent_id = parent_id;
		this.img = img;
		this.sonList = sonList;
	}

	public long getCat_id() {
		return cat_id;
	}

	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public long getParent_id() {
		return parent_id;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}

	
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public ArrayList<Category> getSonList() {
		return sonList;
	}

	public void setSonList(ArrayList<Category> sonList) {
		this.sonList = sonList;
	}

	@Override
	public String toString() {
		// Joins all fields; sonList prints through the list's own toString, which includes each
		// child's toString, or as "null" when unset.
		return "CatFather [cat_id=" + cat_id + ", cat_name=" + cat_name
				+ ", parent_id=" + parent_id + ", img=" + img + ", sonList="
				+ sonList + "]";
	}

}
