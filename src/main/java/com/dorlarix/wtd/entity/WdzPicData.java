/*
 * Pairs a count with a list of WdzPic entries. num is stored separately from pics_list, so nothing
 * keeps it equal to the list size.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class WdzPicData {
	private int num;
	private ArrayList<WdzPic> pics_list;
	
	public WdzPicData(int num, ArrayList<WdzPic> pics_list) {
		super();
		this.num = num;
		// The list is kept by reference, so later changes to the caller's list show up here.
		this.pics_list = pics_list;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public ArrayList<WdzPic> getPics_list() {
		return pics_list;
	}

	public void setPics_list(ArrayList<WdzPic> pics_list) {
		this.pics_list = pics_list;
	}

	@Override
	public String toString() {
		return "WdzPicData [num=" + num + ", pics_list=" + pics_list + "]";
	}
	
}
