/*
 * Holds a list of Category with two longs, version and total, all set together by the constructor.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class CategoryData {
	private long version;
	private long total;
	private ArrayList<Category> cat_list;

	/**
	 * total is stored as passed and is not derived from cat_list, so a total of 12 with a
	 * five-item list is kept unchanged.
	 */
	public CategoryData(long version, long total, ArrayList<Category> cat_list) {
		super();
		this.version = version;
		this.total = total;
		this.cat_list = cat_list;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public ArrayList<Category> getCat_list() {
		return cat_list;
	}

	public void setCat_list(ArrayList<Category> cat_list) {
		this.cat_list = cat_list;
	}

	@Override
	public String toString() {
		return "CategoryData [version=" + version + ", total=" + total
				+ ", cat_list=" + cat_list + "]";
	}

}
