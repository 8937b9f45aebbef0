/*
 * Binds Img entries to cells of a caller-given layout, each cell loading one picture through
 * ImageManager2.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Img;
import com.dorlarix.wtd.util.ImageManager2;

import java.util.ArrayList;

/** The photos of a review, small. */
public class RemarkOrdersSubListAdapter extends ArrayAdapter<Img> {

	/**
	 * Kept for getView's own inflation; the layout must contain an ImageView with id iv.
	 */
	private int resource;

	public RemarkOrdersSubListAdapter(Context context, int resource, ArrayList<Img> imgs) {
		super(context, resource, imgs);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		// The URL is Constant.img_url followed by the item's img path.
		ImageManager2.from(getContext()).displayImage(iv, Constant.img_url + getItem(position).getImg(),
				R.drawable.bg_ic_default_mode);
		return convertView;
	}
}
