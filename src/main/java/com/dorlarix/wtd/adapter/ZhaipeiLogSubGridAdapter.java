/*
 * Binds DeliveryLogGoods to grid cells of a layout the caller chooses. Each cell shows the
 * delivery goods name and a picture fetched by ImageManager2.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.DeliveryLogGoods;
import com.dorlarix.wtd.util.ImageManager2;

import java.util.ArrayList;

/**
 * 配送记录里一次配送的商品格子：图片和名称。
 */
public class ZhaipeiLogSubGridAdapter extends ArrayAdapter<DeliveryLogGoods> {
	/**
	 * Inflated in getView; the layout must contain views with ids tv_name and iv_head.
	 */
	private int resource;

	public ZhaipeiLogSubGridAdapter(Context context, int resource, ArrayList<DeliveryLogGoods> list) {
		super(context, resource, list);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		// getItem reads the list given to the constructor, through ArrayAdapter.
		DeliveryLogGoods goods = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(goods.getDelivery_goods_name());
		// The name comes from delivery_goods_name while the picture URL is Constant.img_url plus
		// goods_img.
		ImageManager2.from(getContext()).displayImage((ImageView) convertView.findViewById(R.id.iv_head),
				Constant.img_url + goods.getGoods_img(), R.drawable.bg_ic_default_mode);
		return convertView;
	}
}
