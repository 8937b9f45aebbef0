/*
 * Grid adapter over a replaceable list of sub-categories. Each cell shows a name and an image that
 * ImageManager2 loads from Constant.img_url joined with the item's img path.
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
import com.dorlarix.wtd.entity.Category;
import com.dorlarix.wtd.util.ImageManager2;

import java.util.ArrayList;

/** The category tab's grid: the children of the chosen top category, each with its picture. */
public class CategoryListAdapterSon extends BaseAdapter {
	private Context context;
	private ArrayList<Category> list;

	public CategoryListAdapterSon(Context context, ArrayList<Category> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Stores the given list reference rather than a copy and redraws, so later changes to that
	 * list appear on the next redraw.
	 */
	public void updataAdapter(ArrayList<Category> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.category_sub_item, parent, false);
		}
		Category cat = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(cat.getCat_name());
		// The URL is built by string concatenation, so img must be a path relative to
		// Constant.img_url.
		ImageManager2.from(context).displayImage((ImageView) convertView.findViewById(R.id.img),
				Constant.img_url + cat.getImg(), R.drawable.bg_ic_default_mode);
		return convertView;
	}
}
