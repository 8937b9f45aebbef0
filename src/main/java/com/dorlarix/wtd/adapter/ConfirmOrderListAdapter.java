/*
 * Lists the goods of an order being confirmed, one row per OrderGoods, with the name, the price
 * times the quantity, an image and a gift tag. getView inflates a row only when no recycled view
 * is given and keeps the row's child views in a ViewHolder stored as its tag. It then rebinds
 * every field from the item at that position, so a recycled row shows nothing of its previous
 * item.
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

public class ConfirmOrderListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the count, the items and the row contents all come from the caller's
	 * list as it is at each call.
	 */
	private ArrayList<OrderGoods> goodsList;
	private LayoutInflater mInflater;

	public ConfirmOrderListAdapter(Context context,
			ArrayList<OrderGoods> goodsList) {
		this.context = context;
		this.goodsList = goodsList;
		mInflater = LayoutInflater.from(context);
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
		final String filePath;
		ViewHolder holder;
		if (convertView != null) {
			// A recycled row already carries its ViewHolder as its tag, so no findViewById lookup
			// is repeated.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.confirm_order_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			holder.tv01 = (TextView) convertView.findViewById(R.id.txt1);
			holder.tv02 = (TextView) convertView.findViewById(R.id.txt2);
			holder.tv_tag=(TextView)convertView.findViewById(R.id.tv_tag);
			convertView.setTag(holder);
		}
		// The gift tag shows only when is_gift equals 1. Any other value sets GONE, which clears a
		// tag left on a recycled row.
		if("" + goodsList.get(position).getIs_gift() != null&& goodsList.get(position).getIs_gift()==1) {
			holder.tv_tag.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tag.setVisibility(View.GONE);
		}
		holder.tv01.setText("" + goodsList.get(position).getGoods_name());
		// Price and quantity share one line. For example, a goods_number of 3 ends the text with
		// "×3" after the formatted shop price.
		holder.tv02.setText("¥"
				+ Util.formatMethod(goodsList.get(position).getShop_price())
				+ "×" + goodsList.get(position).getGoods_number());
		// The item's image path is relative and gets the Constant.img_url prefix. ImageManager2
		// shows ic_empty_big until the image is displayed.
		filePath = Constant.img_url
				+ goodsList.get(position).getGoods_img();
		ImageManager2.from(context).displayImage(holder.iv_head, filePath,
				R.drawable.ic_empty_big);

		return convertView;
	}

	public class ViewHolder {
		ImageView iv_head;
		TextView tv01;
		TextView tv02;
		TextView tv_tag;
	}
}
