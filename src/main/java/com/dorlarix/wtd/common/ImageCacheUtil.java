/*
 * Configures the Universal Image Loader singleton and holds one shared set of display options.
 * init must run once, with a Context, before any ImageLoader.getInstance() display call, such as
 * the ones RollViewPager makes with default_options.
 */
package com.dorlarix.wtd.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorlarix.wtd.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ImageCacheUtil {
	
	public static void init(Context context){
		StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
		
		// Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and disc cache at 50 MiB or
		// 100 files. Five loader threads run at NORM_PRIORITY - 2 = 3. LIFO serves the most
		// recently requested image first. Only one decoded size per URI is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.threadPoolSize(5)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.discCacheSize(50 * 1024 * 1024)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.discCacheFileCount(100)
		.build();
		
		// Applies the configuration to the process-wide singleton that every later displayImage
		// call uses.
		ImageLoader.getInstance().init(config);
	};
	
	public interface OPTIONS {
		/**
		 * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving memory per bitmap but
		 * dropping alpha. The same placeholder shows while loading, for an empty URI and on
		 * failure.
		 */
		public static final DisplayImageOptions default_options = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        
        .showStubImage(R.drawable.bg_place_top)
        		.showImageForEmptyUri(R.drawable.bg_place_top)
        				.showImageOnFail(R.drawable.bg_place_top)
        						.cacheInMemory()
        						.cacheOnDisc()
        						.displayer(new BitmapDisplayer() {
        							// Sets the bitmap straight onto the view with no animation and
        							// returns it unchanged.
        							@Override
        							public Bitmap display(Bitmap bmp, ImageView imageView) {
        								imageView.setImageBitmap(bmp);
        								return bmp;
        								}
        							})
        		.build();
	}

}
