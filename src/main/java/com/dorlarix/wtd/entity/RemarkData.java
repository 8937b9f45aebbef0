/*
 * Wraps a list of RemarkId pairs under the name comment_ret_list; the list reference is kept as
 * passed, so the caller and this object share one list.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class RemarkData {
	private ArrayList<RemarkId> comment_ret_list;

	public RemarkData(ArrayList<RemarkId> comment_ret_list) {
		super();
		this.comment_ret_list = comment_ret_list;
	}

	public ArrayList<RemarkId> getComment_ret_list() {
		return comment_ret_list;
	}

	public void setComment_ret_list(ArrayList<RemarkId> comment_ret_list) {
		this.comment_ret_list = comment_ret_list;
	}

	@Override
	public String toString() {
		return "RemarkData [comment_ret_list=" + comment_ret_list + "]";
	}

}
