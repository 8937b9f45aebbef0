/*
 * Shows coupon images as list rows, one per Coupon, using the style_listview_goods row layout.
 * getView inflates a row only when none is recycled and keeps the image view in a ViewHolder tag.
 * It then loads Constant.img_url plus the coupon's image path through ImageManager2. The
 * placeholder is bg_shopcard_load, and the width and height given to the constructor are the size.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Coupon;
import com.dorlarix.wtd.util.ImageManager2;

import java.util.ArrayList;

public class ShopCardListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Coupon> goodsList;
	private ListView listView;
	private LayoutInflater mInflater;
	/**
	 * Passed with height to ImageManager2 for every image, so all coupons are requested at the
	 * same size.
	 */
	private int width;
	private int height;

	public ShopCardListAdapter(Context context, ArrayList<Coupon> goodsList,
			ListView listView, int width, int height) {
		this.context = context;
		this.goodsList = goodsList;
		this.listView = listView;
		mInflater = LayoutInflater.from(context);
		this.width = width;
		this.height = height;
	}

	private String[] mFrom;
	private int mResource;
	private int[] mTo;

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String filePath;

		ViewHolder holder;
		// A recycled row brings its ViewHolder as its tag, so only new rows pay for the inflate
		// and the lookup.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.style_listview_goods,
					parent, false);
			holder = new ViewHolder();
			holder.imageviewGoodsIcon = (ImageView) convertView
					.findViewById(R.id.ImageViewGoodsIcon);
			convertView.setTag(holder);
		}

		// The coupon's image path is relative, and the prefix makes the full URL.
		filePath = Constant.img_url
				+ goodsList.get(position).getCoupon_img_path();

		ImageManager2.from(context).displayImage(holder.imageviewGoodsIcon,
				filePath, R.drawable.bg_shopcard_load, width, height);

		return convertView;
	}

	/**
	 * Holds only the image view, the one part of the row this adapter binds.
	 */
	public class ViewHolder {
		ImageView imageviewGoodsIcon;
	}
}
