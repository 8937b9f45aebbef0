/*
 * Fills a grid with goods cells from a list of ListGoods, each showing an image, a name and a
 * price. Taps on a cell's cart icon are reported to the listener given to setOnAddCartListener.
 * getView reuses recycled cells through a ViewCache tag, whose getters look up each child view
 * once. A goods_id of 0 marks a blank cell, whose views are hidden but keep their space. Images
 * load through the Universal Image Loader singleton, which needs to be initialised before the
 * first getView.
 */
package com.dorlarix.wtd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.ListGoods;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsGridAdapter extends ArrayAdapter<ListGoods> {
	private List<ListGoods> data;
	/**
	 * Shared by every cell. bg_place_top stands in for an empty or failed image, and loaded
	 * bitmaps are cached in memory and on disk.
	 */
	private DisplayImageOptions options;

	public GoodsGridAdapter(Context context, List<ListGoods> objects) {
		super(context, 0, objects);
		// The same list object that is passed to ArrayAdapter, so getView reads the same items the
		// superclass counts.
		this.data = objects;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.bg_place_top)
				.showImageOnFail(R.drawable.bg_place_top).cacheInMemory()
				.cacheOnDisc().build();

	}

	/**
	 * 
	 * @param position
	 * @param convertView
	 *            从 ListView中找出需要显示的子View,如果没有则从布局文件填充
	 * @param parent
	 *            ListView对象
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getContext must be an Activity because its layout inflater is used. Any other Context
		// throws a ClassCastException here.
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// The layout is inflated with no parent, so the root's layout_ attributes from the XML
			// are not applied.
			rowView = inflater
					.inflate(R.layout.hot_selling_goods_grid_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		final ListGoods goods = data.get(position);

		// A goods_id of 0 marks a filler cell. INVISIBLE, unlike GONE, keeps the cell's space in
		// the grid.
		if (goods.getGoods_id() == 0) {
			viewCache.getHead().setVisibility(View.INVISIBLE);
			viewCache.getName().setVisibility(View.INVISIBLE);
			viewCache.getNowPrice().setVisibility(View.INVISIBLE);

			viewCache.getCart().setVisibility(View.INVISIBLE);
		} else {
			// All four views are made visible again, because a recycled cell may have been a
			// filler cell before.
			viewCache.getHead().setVisibility(View.VISIBLE);
			viewCache.getName().setVisibility(View.VISIBLE);
			viewCache.getNowPrice().setVisibility(View.VISIBLE);
			viewCache.getCart().setVisibility(View.VISIBLE);

			String url = Constant.img_url + goods.getGoods_img();

			ImageLoader mImageLoader = ImageLoader.getInstance();
			mImageLoader.displayImage(url, viewCache.getHead(), options);

			viewCache.getName().setText(goods.getGoods_name());
			viewCache.getNowPrice().setText(
					"¥" + Util.formatMethod(goods.getShop_price()));

			// A new listener is set on every bind and captures this position's goods. A recycled
			// cell therefore reports its current item, not the one it first showed.
			viewCache.getCart().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps before setOnAddCartListener is called, or after it is set to null, do
					// nothing.
					if (null != onAddCartListener) {
						onAddCartListener.onAddCart(goods);
					}
				}
			});
		}

		return rowView;
	}

	/**
	 * viewHolder使用ListView中，为了提高性能。
	 * 
	 */
	private class ViewCache {
		/**
		 * The cell's root view. Each getter below searches it on first use and caches the result
		 * in its field.
		 */
		private View baseView;
		private TextView name;
		private TextView nowPrice;
		private RoundAngleImageView head;
		private ImageView cart;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public RoundAngleImageView getHead() {
			if (head == null) {
				head = (RoundAngleImageView) baseView.findViewById(R.id.iv_head);
			}
			return head;
		}

		public ImageView getCart() {
			if (cart == null) {
				cart = (ImageView) baseView.findViewById(R.id.iv_cart);
			}
			return cart;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) baseView.findViewById(R.id.tv_name);
			}
			return name;
		}

		public TextView getNowPrice() {
			if (nowPrice == null) {
				nowPrice = (TextView) baseView.findViewById(R.id.tv_now_price);
			}
			return nowPrice;
		}

	}

	private OnAddCartListener onAddCartListener;

	public void setOnAddCartListener(OnAddCartListener onAddCartListener) {
		this.onAddCartListener = onAddCartListener;
	}

	/**
	 * An abstract class with an empty onAddCart, so a subclass that does not override it leaves
	 * taps without effect.
	 */
	public static abstract class OnAddCartListener {
		public void onAddCart(ListGoods good) {
		};
	}
}
