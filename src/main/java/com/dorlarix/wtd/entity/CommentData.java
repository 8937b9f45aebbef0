/*
 * Groups a list of Comment items with a total and five numbered count longs, all passed to one
 * constructor; nothing here computes any of them.
 */
package com.dorlarix.wtd.entity;

import java.util.ArrayList;

public class CommentData {
	/**
	 * Takes seven arguments in a fixed order: total, then comment_count_1 through comment_count_5,
	 * then the list. The six longs are adjacent, so a shifted argument compiles without error.
	 */
	public CommentData(long total, long comment_count_1, long comment_count_2,
			long comment_count_3, long comment_count_4, long comment_count_5,
			ArrayList<Comment> comment_list) {
		super();
		this.total = total;
		this.comment_count_1 = comment_count_1;
		this.comment_count_2 = comment_count_2;
		this.comment_count_3 = comment_count_3;
		this.comment_count_4 = comment_count_4;
		this.comment_count_5 = comment_count_5;
		this.comment_list = comment_list;
	}

	/**
	 * total is stored independently of comment_list and of the five counts: with counts 3, 0, 1,
	 * 0, 6 and total 20, total stays 20, not 10.
	 */
	private long total;
	private long comment_count_1;
	private long comment_count_2;
	private long comment_count_3;
	private long comment_count_4;
	private long comment_count_5;
	private ArrayList<Comment> comment_list;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getComment_count_1() {
		return comment_count_1;
	}

	public void setComment_count_1(long comment_count_1) {
		this.comment_count_1 = comment_count_1;
	}

	public long getComment_count_2() {
		return comment_count_2;
	}

	public void setComment_count_2(long comment_count_2) {
		this.comment_count_2 = comment_count_2;
	}

	public long getComment_count_3() {
		return comment_count_3;
	}

	public void setComment_count_3(long comment_count_3) {
		this.comment_count_3 = comment_count_3;
	}

	public long getComment_count_4() {
		return comment_count_4;
	}

	public void setComment_count_4(long comment_count_4) {
		this.comment_count_4 = comment_count_4;
	}

	public long getComment_count_5() {
		return comment_count_5;
	}

	public void setComment_count_5(long comment_count_5) {
		this.comment_count_5 = comment_count_5;
	}

	public ArrayList<Comment> getComment_list() {
		return comment_list;
	}

	public void setComment_list(ArrayList<Comment> comment_list) {
		this.comment_list = comment_list;
	}

	/**
	 * Prints every field including the whole list, so the output grows with each Comment's own
	 * toString.
	 */
	@Override
	public String toString() {
		return "CommentData [total=" + total + ", comment_count_1="
				+ comment_count_1 + ", comment_count_2=" + comment_count_2
				+ ", comment_count_3=" + comment_count_3 + ", comment_count_4="
				+ comment_count_4 + ", comment_count_5=" + comment_count_5
				+ ", comment_list=" + comment_list + "]";
	}

}
