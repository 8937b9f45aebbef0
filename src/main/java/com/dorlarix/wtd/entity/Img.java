package com.dorlarix.wtd.entity;

public class Img {

	private String img;

	public String getImg() {
		return img;
	}

}
