/*
 * Lists the goods of an existing order, one row per OrderGoods, with the name, the price times the
 * quantity, an image and a gift tag. Rows are inflated only when no recycled view is given and
 * keep their child views in a ViewHolder tag. Every field is then rebound from the item at that
 * position. The price text gets the new_red_word_color resource, and the image is requested with
 * bg_ic_default_mode as the placeholder and 80 and 80 as the size arguments.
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

public class OrderDetailListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference. The count, the items and the row contents are read from it on each call.
	 */
	private ArrayList<OrderGoods> goodsList;
	private LayoutInflater mInflater;

	public OrderDetailListAdapter(Context context,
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
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.order_detail_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			holder.tv01 = (TextView) convertView.findViewById(R.id.txt1);
			holder.tv02 = (TextView) convertView.findViewById(R.id.txt2);
			holder.tv_tag=(TextView)convertView.findViewById(R.id.tv_tag);
			convertView.setTag(holder);
		}
		// Only an is_gift of 1 shows the tag. Every other value sets GONE, which clears any tag
		// left on a recycled row.
		if("" + goodsList.get(position).getIs_gift() != null&& goodsList.get(position).getIs_gift()==1) {
			holder.tv_tag.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tag.setVisibility(View.GONE);
		}
		holder.tv01.setText("" + goodsList.get(position).getGoods_name());
		// For example, a goods_number of 2 makes the text end with "×2" after the formatted shop
		// price.
		holder.tv02.setText("¥"
				+ Util.formatMethod(goodsList.get(position).getShop_price())
				+ "×" + goodsList.get(position).getGoods_number());
		// The color is looked up through the context's Resources on every bind.
		holder.tv02.setTextColor(context.getResources().getColor(R.color.new_red_word_color));
		filePath = Constant.img_url + goodsList.get(position).getGoods_img();
		ImageManager2.from(context).displayImage(holder.iv_head, filePath,
				R.drawable.bg_ic_default_mode,80,80);

		return convertView;
	}

	public class ViewHolder {
		ImageView iv_head;
		TextView tv01;
		TextView tv02;
		TextView tv_tag;
	}
}
