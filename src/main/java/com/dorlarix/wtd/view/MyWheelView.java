/*
 * setItems builds one TextView per item plus offset blank rows at each end, so scroll position y
 * maps to item y / itemHeight. The view's height is fixed at 2 * offset + 1 rows. The first layout
 * after setItems jumps to the selection. After that, scrolling and taps change the selection
 * through select, which repaints the colors and notifies the wheel listener.
 */
package com.dorlarix.wtd.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: offset rows show above and below the selected one, which sits in the middle.
 * Scrolling moves the selection; a tap on the selected row reports it, a tap on another selects it.
 */
public class MyWheelView extends ScrollView {

	public interface OnSelectItemClickListener {
		void onClick(int selectedIndex, String item);
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	public interface OnScrollChangeListner {
		void onScrollChange();
	}

	private final LinearLayout box;
	private final int itemHeight;
	private List<String> items = new ArrayList<String>();
	/**
	 * Blank rows above and below the items; set it before setItems, since the rows and the height
	 * are built from it.
	 */
	private int offset = 1;
	private int selected;
	/**
	 * False until the first layout after setItems has scrolled to the selection; until then,
	 * scroll events do not change the selection.
	 */
	private boolean placed;
	private OnSelectItemClickListener onSelectItemClickListener;
	private OnWheelViewListener onWheelViewListener;
	private OnScrollChangeListner onScrollChangeListner;

	public MyWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		// Each row is 44 dp, so at density 2 a row is 88 px.
		itemHeight = (int) (44 * context.getResources().getDisplayMetrics().density);
		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		addView(box);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list, String selectedItem) {
		items = list;
		// An item not in the list makes indexOf return -1, which selects the first item.
		selected = Math.max(0, list.indexOf(selectedItem));
		box.removeAllViews();
		// With offset 1 and items A, B, C, the rows are blank, A, B, C, blank: five in all.
		for (int i = -offset; i < list.size() + offset; i++) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			if (i >= 0 && i < list.size()) {
				tv.setText(list.get(i));
				final int index = i;
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (index == selected) {
							if (onSelectItemClickListener != null) {
								onSelectItemClickListener.onClick(selected, items.get(selected));
							}
						} else {
							select(index);
							// Because offset blank rows come first, scrolling to index *
							// itemHeight puts row index in the middle.
							smoothScrollTo(0, index * itemHeight);
						}
					}
				});
			}
			box.addView(tv);
		}
		// Clearing placed makes the next onLayout jump to the new selection without animation.
		placed = false;
		paint();
		requestLayout();
	}

	public void setOnSelectItemClickListener(OnSelectItemClickListener listener) {
		onSelectItemClickListener = listener;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	public void setOnScrollChangeListner(OnScrollChangeListner listener) {
		onScrollChangeListner = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's height: with offset 1 and 88 px rows the view is 3 * 88 = 264 px
		// tall.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!placed) {
			placed = true;
			// Done here, after layout, because ScrollView clamps scrollTo to the child's height,
			// which is zero before the rows are laid out.
			scrollTo(0, selected * itemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (placed && !items.isEmpty()) {
			// Rounds to the nearest row and clamps to the list: t = 130 with 88 px rows gives
			// round(1.48) = 1.
			int index = Math.min(items.size() - 1, Math.max(0, Math.round((float) t / itemHeight)));
			if (index != selected) {
				select(index);
			}
		}
		// Called on every scroll step, not only when the selection changes.
		if (onScrollChangeListner != null) {
			onScrollChangeListner.onScrollChange();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
			// On release the wheel snaps so the selected row sits centered.
			smoothScrollTo(0, selected * itemHeight);
		}
		return handled;
	}

	private void select(int index) {
		// Callers pass only indices inside the list, since items.get would throw otherwise.
		selected = index;
		paint();
		if (onWheelViewListener != null) {
			onWheelViewListener.onSelected(selected, items.get(selected));
		}
	}

	private void paint() {
		// Child i shows item i - offset, so only the selected row is black and every other row,
		// blanks included, is gray.
		for (int i = 0; i < box.getChildCount(); i++) {
			((TextView) box.getChildAt(i)).setTextColor(i - offset == selected ? Color.BLACK : Color.GRAY);
		}
	}
}
