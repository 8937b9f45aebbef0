/*
 * Shows a list of Link items as image rows. Each row loads Constant.img_url plus the link's img
 * path through ImageManager2, with ic_empty_big as the placeholder. Rows are recycled through a
 * ViewHolder tag that holds the image view and the layout around it. Every URL that is bound is
 * also logged.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Link;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.view.MyListView;

import java.util.ArrayList;

public final class GoodsListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference. The count and the image paths are read from it on each call.
	 */
	private ArrayList<Link> goodsList;
	private MyListView listView;
	private LayoutInflater mInflater;
	private int width;
	private int height;

	public GoodsListAdapter(Context context, ArrayList<Link> goodsList,
			MyListView listView, int width, int height) {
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
		// A recycled row brings its ViewHolder as its tag, so the lookups in the else branch run
		// once per inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.style_listview_goods,
					parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.ImageViewGoodsIcon);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(holder);
		}
		// The position is checked against the list size before the item is read, so get is never
		// called at size or beyond.
		if (position < goodsList.size()) {
			filePath = Constant.img_url + goodsList.get(position).getImg();
			// Logs the full image URL of each bound row at info level.
			Log.i("首页商品图片地址------模块6",""+filePath);
			ImageManager2.from(context).displayImage(holder.iv_head, filePath,
					R.drawable.ic_empty_big);
		}

		if (position == goodsList.size()) {
			holder.iv_head.setVisibility(View.GONE);
			holder.layout.setVisibility(View.GONE);
		}
		return convertView;

	}

	/**
	 * Filled once per inflated row and stored as that row's tag.
	 */
	public class ViewHolder {
		ImageView iv_head;
		LinearLayout layout;
	}
}
