/*
 * Binds the OrderGoods of one refund to rows of a layout the caller chooses. Each row shows a
 * name, a price-and-count line and a picture loaded by ImageManager2.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.OrderGoods;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.Util;

import java.util.ArrayList;

/**
 * The goods of one refund row: picture, name, price × quantity.
 */
public class RefundOrdersSubListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Any layout passed here must contain views with ids txt1, txt2 and iv_head, because getView
	 * casts and uses each one without a null check.
	 */
	private int resource;
	private ArrayList<OrderGoods> goodsList;

	public RefundOrdersSubListAdapter(Context context, int resource, ArrayList<OrderGoods> goodsList) {
		this.context = context;
		this.resource = resource;
		this.goodsList = goodsList;
	}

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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		OrderGoods goods = goodsList.get(position);
		((TextView) convertView.findViewById(R.id.txt1)).setText(goods.getGoods_name());
		((TextView) convertView.findViewById(R.id.txt2)).setText("¥" + Util.formatMethod(goods.getShop_price()) + "×" + goods.getGoods_number());
		// The image URL is Constant.img_url with goods_img appended as a plain string.
		ImageManager2.from(context).displayImage((ImageView) convertView.findViewById(R.id.iv_head),
				Constant.img_url + goods.getGoods_img(), R.drawable.bg_ic_default_mode);
		return convertView;
	}
}
