/*
 * Pairs an object_id with a comment_id, both Strings. The constructor and setter take the first
 * through a parameter spelled objcet_id, which still writes object_id.
 */
package com.dorlarix.wtd.entity;

public class RemarkId {
	private String object_id;
	private String comment_id;

	public RemarkId(String objcet_id, String comment_id) {
		super();
		this.object_id = objcet_id;
		this.comment_id = comment_id;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String objcet_id) {
		this.object_id = objcet_id;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	@Override
	public String toString() {
		return "RemarkId [object_id=" + object_id + ", comment_id="
				+ comment_id + "]";
	}

}
