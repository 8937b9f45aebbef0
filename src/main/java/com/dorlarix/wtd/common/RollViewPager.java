/*
 * Auto-advancing image carousel built on ViewPager. setUriList must come before startRoll, which
 * on its first call installs the adapter and page listener and then posts ViewPagerTask after 5500
 * ms. The task steps currentItem, wrapping at the list size, and sends a message whose handler
 * changes the page and calls startRoll again, so the roll repeats. Touches on a page pause the
 * roll, resume it on release and report short presses to the click callback. Optional setDot and
 * setTitle keep indicator dots and a caption in step with the page, and detaching from the window
 * drops pending steps.
 */
package com.dorlarix.wtd.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RollViewPager extends ViewPager {
	
	
	private ArrayList<String> uriList;

	private ViewPagerAdapter adapter;

	private int dot_focus_resId;

	private int dot_normal_resId;

	private ArrayList<View> dots;

	/**
	 * Index of the dot currently highlighted; onPageSelected resets that dot before highlighting
	 * the new one.
	 */
	private int oldPosition = 0;
	
	/**
	 * Shared by the roll task, the page listener and the touch listener; always the page index,
	 * never past size - 1 after a wrap.
	 */
	private int currentItem;

	ViewPagerTask viewPagerTask;
	MyOnTouchListener myOnTouchListener;
	
	private int[] resImageIds;

	private String TAG = "RollViewPager";
	
	private int size = 0;
	
	/**
	 * Time of the last ACTION_DOWN, used to tell a tap from a hold.
	 */
	private long start = 0;
	
	private TextView title;
	
	private String[] titles;
	
	private Context context;
	
	public RollViewPager(Context context) {
		super(context);
		this.context = context;
		viewPagerTask = new ViewPagerTask();
		myOnTouchListener = new MyOnTouchListener();

	}

	public RollViewPager(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		viewPagerTask = new ViewPagerTask();
		myOnTouchListener = new MyOnTouchListener();

	}
	
	public void setDot(ArrayList<View> dotsList, int dot_focus_resId,
			int dot_normal_resId) {
				this.dots = dotsList;
				this.dot_focus_resId = dot_focus_resId;
				this.dot_normal_resId = dot_normal_resId;
	}

	private OnPagerClickCallback onPagerClickCallback;
	
	public void setPagerCallback(OnPagerClickCallback onPagerClickCallback){
		this.onPagerClickCallback = onPagerClickCallback;
	}
	
	 public interface OnPagerClickCallback {

		 public void onPagerClick(int position);

	}
	
	
	public void setUriList(ArrayList<String> uriList){
		// Throws on a null list. The adapter reads uriList directly, so this must be called before
		// startRoll.
		size = uriList.size();
		this.uriList = uriList;
	}
	
	public void setTitle(TextView title,String[] titles){
		this.title = title;
		this.titles = titles;
		// The guard keeps an empty titles array from being indexed at 0.
		if (title != null && titles != null && titles.length > 0) {
			title.setText(titles[0]);
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the view.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Changing the page fires onPageSelected, which sets currentItem again and moves the
			// dots; startRoll then queues the next step.
			setCurrentItem(currentItem);
			startRoll();
		}
	};
	private boolean hasSetAdapter = false;

	public void startRoll() {

		// Adapter and listener are installed only on the first call; later calls just reschedule
		// the task.
		if (!hasSetAdapter) {
			hasSetAdapter = true;
			this.setOnPageChangeListener(new MyOnPageChangeListener());
			adapter = new ViewPagerAdapter();
			this.setAdapter(adapter);
		}

		// Each call queues another task without removing earlier ones.
		handler.postDelayed(viewPagerTask, 5500);
	}

	private final int SWITCH_DURATION = 5500;

	// Advances to the next page, wrapping back to the first one.
	public class ViewPagerTask implements Runnable {
		public void run() {
			
			// Size is re-read every step. With 3 URIs, currentItem 2 becomes 3, equals size, and
			// wraps to 0.
			size = uriList.size();
			currentItem = currentItem + 1;
			if (currentItem == size) {
				currentItem = 0;
			}
			handler.obtainMessage().sendToTarget();
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes queued tasks and messages so nothing moves the pager after it leaves the window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	class MyOnPageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int pos) {
			// Taking the selected position means a manual swipe makes the roll continue from that
			// page.
			currentItem = pos;
			if (title != null && titles != null && pos < titles.length) {
				title.setText(titles[pos]);
			}
			
			Log.i("Log---pos", pos+"----"+oldPosition);
			
			// dots must hold at least one entry per page, or get throws for a later position.
			if (dots != null && dots.size() > 0) {
				dots.get(oldPosition).setBackgroundResource(
						dot_normal_resId);
				dots.get(currentItem).setBackgroundResource(
						dot_focus_resId);
			}
			oldPosition = currentItem;
		}

	};


	public class ViewPagerAdapter extends PagerAdapter {

		public int getCount() {
			
			return uriList.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Each page gets the shared touch listener, so touching any page pauses the roll.
		 */
		public Object instantiateItem(View container, int position) {
			View view = View.inflate(context, R.layout.viewpager_item, null);
			((ViewPager) container).addView(view);
			view.setOnTouchListener(myOnTouchListener);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// Relies on ImageCacheUtil.init having configured the loader already.
			ImageLoader.getInstance().displayImage(uriList.get(position), imageView, ImageCacheUtil.OPTIONS.default_options);
			
			return view;
		}

		/**
		 * Removes the same view instantiateItem returned, which isViewFromObject matches by
		 * identity.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
	
	// A short press counts as a click; touching pauses the auto roll.
	public class MyOnTouchListener implements View.OnTouchListener {

		/**
		 * Returning true consumes every touch event on the page.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				start = System.currentTimeMillis();
				// Clears every queued task and message, pausing the roll while the finger is down.
				handler.removeCallbacksAndMessages(null);
				break;

			case MotionEvent.ACTION_UP:
				// For example, down at 1000 ms and up at 1250 ms gives 250, which is at most 300,
				// so it counts as a click.
				long cc = System.currentTimeMillis() - start;
				if (cc <= 300 && onPagerClickCallback != null)
					onPagerClickCallback.onPagerClick(currentItem);
				// The roll restarts on every release, whether or not it was a click.
				startRoll();
				break;

			case MotionEvent.ACTION_CANCEL:
				startRoll();
				break;

			case MotionEvent.ACTION_MOVE:
				// Removes only the queued task, not any message already sent to the handler.
				handler.removeCallbacks(viewPagerTask);
				break;
			}
			return true;
		}
	}

	public boolean hasSetAdapter() {
		return hasSetAdapter;
	}

	/**
	 * Setting false makes the next startRoll create and install a fresh adapter and page listener.
	 */
	public void setHasSetAdapter(boolean hasSetAdapter) {
		this.hasSetAdapter = hasSetAdapter;
	}
}
