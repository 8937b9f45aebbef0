/*
 * Holds one comment record: an id, nickname and content, create_time and pay_time as strings, an
 * int rank, an image list and a guest_img string, all set through one constructor and exposed by
 * getters and setters.
 */
package com.dorlarix.wtd.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable without declaring serialVersionUID, so the JVM computes one from the
 * class shape. Adding, removing or retyping a field changes that value, and older serialized forms
 * then fail to read back with InvalidClassException.
 */
public class Comment implements Serializable {
	private String comment_id;
	private String nickname;
	private String content;
	private String create_time;
	private int comment_rank;
	/**
	 * Serialization succeeds only if every Img in this list is itself serializable; otherwise
	 * writeObject throws NotSerializableException.
	 */
	private ArrayList<Img> img_list;
	private String pay_time;
	private String guest_img;

	/**
	 * The rank parameter is spelled commet_rank and is stored into comment_rank. It sits between
	 * create_time and img_list in the argument order.
	 */
	public Comment(String comment_id, String nickname, String content,
			String create_time, int commet_rank, ArrayList<Img> img_list,
			String pay_time, String guest_img) {
		super();
		this.comment_id = comment_id;
		this.nickname = nickname;
		this.content = content;
		this.create_time = create_time;
		this.comment_rank = commet_rank;
		this.img_list = img_list;
		this.pay_time = pay_time;
		this.guest_img = guest_img;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getComment_rank() {
		return comment_rank;
	}

	public void setComment_rank(int commet_rank) {
		this.comment_rank = commet_rank;
	}

	public ArrayList<Img> getImg_list() {
		return img_list;
	}

	public void setImg_list(ArrayList<Img> img_list) {
		this.img_list = img_list;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getGuest_img() {
		return guest_img;
	}

	public void setGuest_img(String guest_img) {
		this.guest_img = guest_img;
	}

	@Override
	public String toString() {
		return "Comment [comment_id=" + comment_id + ", nickname=" + nickname
				+ ", content=" + content + ", create_time=" + create_time
				+ ", comment_rank=" + comment_rank + ", img_list=" + img_list
				+ ", pay_time=" + pay_time + ", guest_img=" + guest_img + "]";
	}

}
