/*
 * Holds one link entry, an image address plus a type and a parameter, all as strings; Home carries
 * a list of these.
 */
package com.dorlarix.wtd.entity;

public class Link {

	private String img;
	private String link_type;
	private String link_param;
	/**
	 * Nothing is parsed or checked, so link_type and link_param stay raw text for whatever code
	 * reads them.
	 */
	public Link(String img, String link_type, String link_param) {
		this.img = img;
		this.link_type = link_type;
		this.link_param = link_param;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getLink_type() {
		return link_type;
	}
	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}
	public String getLink_param() {
		return link_param;
	}
	public void setLink_param(String link_param) {
		this.link_param = link_param;
	}
	@Override
	public String toString() {
		return "Link [img=" + img + ", link_type=" + link_type
				+ ", link_param=" + link_param + "]";
	}
	
	
}
