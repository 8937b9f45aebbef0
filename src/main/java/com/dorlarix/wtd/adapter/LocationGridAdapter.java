/*
 * Shows region names in a grid and reports taps through a caller-owned Handler rather than a
 * listener interface. The receiver gets only the index and must map it back to its own copy of the
 * list.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.entity.Region;

import java.util.ArrayList;

/** The regions as a grid of names; a tap sends what 1 with the region's index as "selIndex". */
public class LocationGridAdapter extends BaseAdapter {

	private final Context context;
	private final Handler handler;
	private final ArrayList<Region> regions;

	public LocationGridAdapter(Context context, Handler handler, ArrayList<Region> regions) {
		this.context = context;
		this.handler = handler;
		this.regions = regions;
	}

	@Override
	public int getCount() {
		return regions.size();
	}

	@Override
	public Object getItem(int position) {
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_list_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.id_tv_city_name);
		name.setText(regions.get(position).getRegion_name());
		// A new listener replaces any the recycled view held, so the captured final position
		// always belongs to the row now shown.
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage takes a pooled Message with what set to 1 and this handler as
				// target. sendMessage then queues it on the handler's looper thread.
				Message msg = handler.obtainMessage(1);
				Bundle b = new Bundle();
				b.putInt("selIndex", position);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
