package com.garvirio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose height follows its width: height = width * scale (1.0 square, 1.34 rectangle).
 * A scale of 0 (not set) keeps the normal measurement.
 */
public class FixedShapeImageView extends ImageView {
	private float mScale = 0f;

	public FixedShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScale(float scale) {
		if (mScale != scale) {
			mScale = scale;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mScale > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width * mScale));
		}
	}
}
