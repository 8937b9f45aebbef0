/*
 * Feeds a Gallery banner from a list of Link images and makes it scroll without end, since each
 * position wraps to position modulo the list size. Each getView loads the image through Universal
 * Image Loader with a default placeholder and then tells the HomeActivity which indicator dot to
 * mark. The link list is a static field, so the adapter built last decides what every instance
 * shows. A Handler refreshes the adapter when it receives message 0.
 */
package com.dorlarix.wtd.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dorlarix.wtd.HomeActivity;
import com.dorlarix.wtd.R;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Link;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static, so each constructor call replaces the list for every ImageAdapter instance.
	 */
	public static ArrayList<Link> linkList;
	ImageView imageView;
	Intent intent;
	Uri uri;
	/**
	 * Lets the Handler's anonymous class call notifyDataSetChanged on this adapter.
	 */
	private ImageAdapter self;
	DisplayImageOptions options;

	public ImageAdapter(ArrayList<Link> linkList, Context context) {
		this.linkList = linkList;
		this.context = context;
		this.self = this;
		options = new DisplayImageOptions.Builder()//
				.showImageForEmptyUri(R.drawable.bg_ic_default_mode)//
				.showImageOnFail(R.drawable.bg_ic_default_mode).cacheInMemory()//
				.cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		// The count is Integer.MAX_VALUE so the Gallery keeps scrolling. Each position maps to
		// position % size. For example, with 4 links, position 9 shows link 1. An empty linkList
		// gives a count of 0, so no position is mapped.
		return linkList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// The item string is built on Constant.homepage_url, while getView loads images from
		// Constant.img_url. The modulo maps the unbounded position back to a list index.
		return Constant.homepage_url
				+ linkList.get(position % linkList.size()).getImg().toString();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String filePath;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item, null);
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			// The tag is set only when the view is inflated, so it reflects the first position
			// that view showed.
			view.setTag(Constant.homepage_url
					+ linkList.get(position % linkList.size()).getImg()
							.toString());
		} else {
			// the tag holds the image url, so the recycled view itself is reused
			view = convertView;
		}

		// imageView is a field that is overwritten on every call, so it holds only the most
		// recently bound view.
		imageView = (ImageView) view.findViewById(R.id.gallery_image);
		filePath = Constant.img_url
				+ linkList.get(position % linkList.size()).getImg().toString();
		Log.i("constant", "img_url:" + Constant.img_url + "\nurl:" + Constant.URL);

		ImageLoader mImageLoader = ImageLoader.getInstance();

		// Afterwards the context is cast to HomeActivity to update the dot, so the adapter works
		// only inside that activity. For example, with 3 links, position 7 marks dot 1.
		mImageLoader.displayImage(filePath, imageView, options);

		((HomeActivity) context).changePointView(position % linkList.size());

		return view;
	}

	/**
	 * Created without a Looper, so it is bound to the looper of the thread that builds the
	 * adapter. A message with what 0 refreshes the adapter, other values go only to the base
	 * handler, and an exception thrown while handling is caught and goes no further.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0: {// 立即刷新
					self.notifyDataSetChanged();
					break;
				}
				}
				super.handleMessage(msg);
			} catch (Exception e) {

			}

		}
	};

}
