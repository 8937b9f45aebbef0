/*
 * Shows each GoodsGroup member by its in-group name. It marks as selected the member whose goods
 * id equals the id given at construction.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.entity.GoodsGroup;

import java.util.ArrayList;

/** The members of a goods group by their names in the group; the one shown now is marked. */
public class GroupGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GoodsGroup> group;
	/**
	 * Goods id to mark. It is fixed for the adapter's life, so marking another member takes a new
	 * adapter.
	 */
	private String goods_id;

	public GroupGridAdapter(Context context, ArrayList<GoodsGroup> group, String goods_id) {
		this.context = context;
		this.group = group;
		this.goods_id = goods_id;
	}

	@Override
	public int getCount() {
		return group.size();
	}

	@Override
	public Object getItem(int position) {
		return group.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		GoodsGroup g = group.get(position);
		// Ids are compared as strings with equals, so getGoods_id must not return null for any
		// member.
		boolean current = g.getGoods_id().equals(goods_id);
		text.setText(g.getGoods_name_ingroup());
		// The selected state is set to true or false on every bind, so a recycled cell drops a
		// mark left from another position.
		text.setSelected(current);
		return convertView;
	}
}
