// Stand-in for the android-wheel widget: a small working wheel picker. It draws the visible items
// centred on the current one (highlighted), and a vertical drag moves the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private static final int TEXT_SIZE_SP = 16;
	private static final int ITEM_PADDING_DP = 15;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float lastY;
	private float dragOffset;
	private boolean dragged;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF999999);
		currentPaint.setTextSize(textSize);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setColor(0xFF333333);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		dragOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// An index outside the items is clamped to the first or last one, and with no adapter it
		// becomes 0; listeners then fire if the item changed. The android-wheel WheelView, when
		// not cyclic, instead ignores an out-of-range index and does nothing.
		index = Math.max(0, Math.min(index, getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		Paint.FontMetrics fm = currentPaint.getFontMetrics();
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP,
				getResources().getDisplayMetrics());
		return (int) Math.ceil(fm.descent - fm.ascent + 2 * padding);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			textWidth = Math.max(textWidth, currentPaint.measureText(adapter.getItemText(i).toString()));
		}
		int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		int itemHeight = getItemHeight();
		float centreX = (left + right) / 2f;
		float centreY = (top + bottom) / 2f - dragOffset;
		int half = visibleItems / 2 + 1;
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int i = Math.max(0, currentItem - half); i <= Math.min(count - 1, currentItem + half); i++) {
			Paint paint = i == currentItem ? currentPaint : itemPaint;
			Paint.FontMetrics fm = paint.getFontMetrics();
			float baseline = centreY + (i - currentItem) * itemHeight - (fm.ascent + fm.descent) / 2;
			CharSequence text = adapter.getItemText(i);
			canvas.drawText(text, 0, text.length(), centreX, baseline, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			dragged = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			dragOffset += lastY - event.getY();
			lastY = event.getY();
			dragged = true;
			int itemHeight = getItemHeight();
			int steps = (int) (dragOffset / itemHeight);
			int target = Math.max(0, Math.min(currentItem + steps, getItemsCount() - 1));
			dragOffset -= (target - currentItem) * itemHeight;
			if ((target == 0 && dragOffset < 0) || (target == getItemsCount() - 1 && dragOffset > 0)) {
				dragOffset = 0;
			}
			setCurrentItem(target);
			invalidate();
			return true;
		// On release, the wheel only snaps to the neighbouring item when the leftover drag exceeds
		// half an item. There is no fling or scroll animation here, unlike android-wheel, whose
		// scroller lets a fling keep turning the wheel.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (Math.abs(dragOffset) * 2 > getItemHeight()) {
				int next = currentItem + (dragOffset > 0 ? 1 : -1);
				dragOffset = 0;
				setCurrentItem(next);
			}
			dragOffset = 0;
			invalidate();
			if (!dragged && event.getAction() == MotionEvent.ACTION_UP) {
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
