/*
 * Describes one content entry, made of a numeric type, an id, a description and a list of Link
 * objects; HomeData holds a list of these.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

/**
 * No toString is overridden, so printing a Home, including inside HomeData.toString, shows only
 * the class name and a hash code.
 */
public class Home {
	private int content_type;
	private String content_id;
	private String content_desc;
	private ArrayList<Link> link_list;
	/**
	 * Values are stored as given, and link_list is kept by reference rather than copied.
	 */
	public Home(int content_type, String content_id, String content_desc,
			ArrayList<Link> link_list) {
		this.content_type = content_type;
		this.content_id = content_id;
		this.content_desc = content_desc;
		this.link_list = link_list;
	}
	public int getContent_type() {
		return content_type;
	}
	public void setContent_type(int content_type) {
		this.content_type = content_type;
	}
	public String getContent_desc() {
		return content_desc;
	}
	public void setContent_desc(String content_desc) {
		this.content_desc = content_desc;
	}
	public ArrayList<Link> getLink_list() {
		return link_list;
	}
	public void setLink_list(ArrayList<Link> link_list) {
		this.link_list = link_list;
	}
	public String getContent_id() {
		return content_id;
	}
	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}
	
	
}
