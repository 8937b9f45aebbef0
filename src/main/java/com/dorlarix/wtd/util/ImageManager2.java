package com.dorlarix.wtd.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads an image URL into a view off the main thread through the image loader that
 * ApplicationManager sets up; the default drawable shows until then and when loading fails.
 */
public class ImageManager2 {

	private static ImageManager2 instance;

	public static ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	public void displayImage(ImageView imageView, String url, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory().cacheOnDisc().build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** The loader scales the image down to the view; width and height are the size asked for it. */
	public void displayImage(ImageView imageView, String url, int defaultRes, int width, int height) {
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(height);
		displayImage(imageView, url, defaultRes);
	}
}
