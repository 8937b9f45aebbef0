/*
 * Clips the image to a rounded rectangle covering the whole view. The corner radii come from the
 * roundWidth and roundHeight layout attributes and default to 0, which gives square corners; save
 * and restore keep the clip from lasting past the image drawing.
 */
package com.dorlarix.wtd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorlarix.wtd.R;

/** An ImageView with rounded corners of roundWidth by roundHeight. */
public class RoundAngleImageView extends ImageView {

	private float roundWidth, roundHeight;
	private final Path path = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, 0);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Reset first, because the path field is reused on every draw and would otherwise gain one
		// more rectangle each time.
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), roundWidth, roundHeight, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
