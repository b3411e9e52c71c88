/*
 * A vertical ScrollView that declines to intercept touches landing inside the descendant with id
 * customer_scroll_intercept_view, leaving those gestures to it; every other touch uses normal
 * ScrollView interception. The target is looked up lazily in the first child.
 */
package com.garvirio.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.garvirio.android.R;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;

public class CustomerScrollView extends ScrollView {
	private final static ILogger logger = LoggerFactory
			.getLogger("CustomerScrollView");

	private View mInterceptView; // 拦截view.

	public CustomerScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		boolean ret = false;

		if (mInterceptView == null) {
			// Repeated on each event until found; the first child must be a ViewGroup.
			mInterceptView = ((ViewGroup) getChildAt(0))
					.findViewById(R.id.customer_scroll_intercept_view);
		}

		if (mInterceptView != null) {
			Rect rect = new Rect();
			mInterceptView.getHitRect(rect);
			// Adding the scroll offset puts the touch y in content coordinates, matching the hit
			// rect when the target sits directly in the first child; x needs no offset as this
			// view scrolls only vertically.
			int y = (int) (ev.getY() + getScrollY());
			logger.v(rect.left + "," + rect.top + "," + rect.right + ","
					+ rect.bottom + "," + ev.getX() + "," + ev.getY() + "," + y);

			if (rect.contains((int) ev.getX(), y)) {
				// touches inside the intercept view are left to the child
				return ret;
			}
		}

		ret = super.onInterceptTouchEvent(ev);
		return ret;
	}

}
