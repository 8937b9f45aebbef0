/*
 * Serializable holder of one image path, shown by RemarkOrdersSubListAdapter.
 */
package com.dorlarix.wtd.entity;

import java.io.Serializable;

public class Img implements Serializable {

	private String img;

	public String getImg() {
		return img;
	}

}
