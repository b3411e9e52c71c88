/*
 * Passes each size change of this layout to one optional listener, after RelativeLayout has
 * handled it. Setting a listener replaces the previous one, and null stops the reports.
 */
package com.garvirio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports its size changes, e.g. when the soft keyboard resizes the window.
 */
public class SizeChangeListenRelativeLayout extends RelativeLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mOnResizeListener;

	public SizeChangeListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mOnResizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// oldw and oldh are 0 on the first layout, so a listener can tell that from a later
		// resize.
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOnResizeListener != null) {
			mOnResizeListener.OnResize(w, h, oldw, oldh);
		}
	}
}
