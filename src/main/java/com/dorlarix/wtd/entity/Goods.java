/*
 * Holds one product's full record as a serializable value object: identity, category, name, two
 * prices, stock and sales counts, media addresses, rating figures, sale and recommend flags, an
 * image list, group data, comments, a purchase limit and a link. A single constructor fills every
 * field at once, and each field then has a getter and setter that read or replace it with no
 * checks or conversion. Most fields are public, so code can skip the accessors and reach the same
 * storage directly. The lists are kept as passed, so the caller, this object and every getter user
 * share the same ArrayList instances.
 */
package com.dorlarix.wtd.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implementing Serializable means that writing a Goods also writes every object its lists hold.
 * The element types of goods_imgs, goods_group and comment_list must therefore be serializable
 * too; Goods_Imgs and GoodsGroup are.
 */
public class Goods implements Serializable {
	/**id*/
	public long goods_id;
	/**id*/
	public long cat_id;
	/**name*/
	public String  goods_name;
	/**Current price*/
	public float shop_price ;
	/**Price*/
	public float market_price;
	/**storage*/
	public int goods_number;
	/**Number of sale*/
	public int sales_number;
	/**video url*/
	public String video;
	/**traceability*/
	public String traceability;
	/**Recommend*/
	public int is_recommend;
	/**picture url*/
	public String goods_img;
	/**comment score*/
	public float comment_rank;
	/**Evaluation number*/
	public long comment_count;
	/**update date*/
	public String last_update;
	/**whether be sold*/
	public int is_on_sale;
	/**imgs_list*/
	public ArrayList<Goods_Imgs> goods_imgs;
	/**End time*/
	public String end_time;
	/**Goods group name*/
	public String goods_group_name;
	/**Good group goods list*/
	public ArrayList<GoodsGroup> goods_group;
	/**
	 * Unlike the public fields above, selling_points, comment_list and buy_num_limit are private.
	 * Outside code reaches them only through the constructor or their getters and setters.
	 */
	private String selling_points;
	private ArrayList<Comment> comment_list;
	private int buy_num_limit;
	public String goods_url;
	
	
	/**
	 * Arguments are taken by position, and several neighbours share a type. shop_price and
	 * market_price are both float, and goods_number and sales_number are both int, so swapping
	 * either pair compiles but stores values in the wrong fields. ListGoods orders its two prices
	 * the other way round. Nothing is checked, so nulls, negative counts and any int for
	 * is_recommend or is_on_sale are kept as given.
	 */
	public Goods(long goods_id, long cat_id, String goods_name,
			float shop_price, float market_price, int goods_number,
			int sales_number, String video, String traceability,
			int is_recommend, String goods_img, float comment_rank,
			long comment_count, String last_update, int is_on_sale,
			ArrayList<Goods_Imgs> goods_imgs, String end_time,
			String goods_group_name, ArrayList<GoodsGroup> goods_group,
			String selling_points, ArrayList<Comment> comment_list,
			int buy_num_limit, String goods_url) {
		this.goods_id = goods_id;
		this.cat_id = cat_id;
		this.goods_name = goods_name;
		this.shop_price = shop_price;
		this.market_price = market_price;
		this.goods_number = goods_number;
		this.sales_number = sales_number;
		this.video = video;
		this.traceability = traceability;
		this.is_recommend = is_recommend;
		this.goods_img = goods_img;
		this.comment_rank = comment_rank;
		this.comment_count = comment_count;
		this.last_update = last_update;
		this.is_on_sale = is_on_sale;
		// The list reference is stored, not copied, so later changes to the caller's list show up
		// in this product; the same holds for goods_group and comment_list.
		this.goods_imgs = goods_imgs;
		this.end_time = end_time;
		this.goods_group_name = goods_group_name;
		this.goods_group = goods_group;
		this.selling_points = selling_points;
		this.comment_list = comment_list;
		this.buy_num_limit = buy_num_limit;
		this.goods_url = goods_url;
	}
	public long getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(long goods_id) {
		this.goods_id = goods_id;
	}
	public long getCat_id() {
		return cat_id;
	}
	public void setCat_id(long cat_id) {
		this.cat_id = cat_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public float getShop_price() {
		return shop_price;
	}
	public void setShop_price(float shop_price) {
		this.shop_price = shop_price;
	}
	public float getMarket_price() {
		return market_price;
	}
	public void setMarket_price(float market_price) {
		this.market_price = market_price;
	}
	public int getGoods_number() {
		return goods_number;
	}
	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}
	public int getSales_number() {
		return sales_number;
	}
	public void setSales_number(int sales_number) {
		this.sales_number = sales_number;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getTraceability() {
		return traceability;
	}
	public void setTraceability(String traceability) {
		this.traceability = traceability;
	}
	public int getIs_recommend() {
		return is_recommend;
	}
	public void setIs_recommend(int is_recommend) {
		this.is_recommend = is_recommend;
	}
	public String getGoods_img() {
		return goods_img;
	}
	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}
	public float getComment_rank() {
		return comment_rank;
	}
	public void setComment_rank(float comment_rank) {
		this.comment_rank = comment_rank;
	}
	public long getComment_count() {
		return comment_count;
	}
	public void setComment_count(long comment_count) {
		this.comment_count = comment_count;
	}
	public String getLast_update() {
		return last_update;
	}
	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}
	public int getIs_on_sale() {
		return is_on_sale;
	}
	public void setIs_on_sale(int is_on_sale) {
		this.is_on_sale = is_on_sale;
	}
	/**
	 * Returns the stored list itself, so adding or removing images through it changes this Goods.
	 */
	public ArrayList<Goods_Imgs> getGoods_imgs() {
		return goods_imgs;
	}
	public void setGoods_imgs(ArrayList<Goods_Imgs> goods_imgs) {
		this.goods_imgs = goods_imgs;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getGoods_group_name() {
		return goods_group_name;
	}
	public void setGoods_group_name(String goods_group_name) {
		this.goods_group_name = goods_group_name;
	}
	public ArrayList<GoodsGroup> getGoods_group() {
		return goods_group;
	}
	public void setGoods_group(ArrayList<GoodsGroup> goods_group) {
		this.goods_group = goods_group;
	}
	public String getSelling_points() {
		return selling_points;
	}
	public void setSelling_points(String selling_points) {
		this.selling_points = selling_points;
	}
	public ArrayList<Comment> getComment_list() {
		return comment_list;
	}
	public void setComment_list(ArrayList<Comment> comment_list) {
		this.comment_list = comment_list;
	}
	public int getBuy_num_limit() {
		return buy_num_limit;
	}
	public void setBuy_num_limit(int buy_num_limit) {
		this.buy_num_limit = buy_num_limit;
	}
	public String getGoods_url() {
		return goods_url;
	}
	public void setGoods_url(String goods_url) {
		this.goods_url = goods_url;
	}
	@Override
	public String toString() {
		// Lists print through ArrayList.toString, which calls each element's toString, so
		// goods_imgs and goods_group expand into Goods_Imgs [...] and GoodsGroup [...] entries. A
		// null field or list prints as null.
		return "Goods [goods_id=" + goods_id + ", cat_id=" + cat_id
				+ ", goods_name=" + goods_name + ", shop_price=" + shop_price
				+ ", market_price=" + market_price + ", goods_number="
				+ goods_number + ", sales_number=" + sales_number + ", video="
				+ video + ", traceability=" + traceability + ", is_recommend="
				+ is_recommend + ", goods_img=" + goods_img + ", comment_rank="
				+ comment_rank + ", comment_count=" + comment_count
				+ ", last_update=" + last_update + ", is_on_sale=" + is_on_sale
				+ ", goods_imgs=" + goods_imgs + ", end_time=" + end_time
				+ ", goods_group_name=" + goods_group_name + ", goods_group="
				+ goods_group + ", selling_points=" + selling_points
				+ ", comment_list=" + comment_list + ", buy_num_limit="
				+ buy_num_limit + ", goods_url=" + goods_url + "]";
	}
	
	
	
}
