/*
 * A horizontal scroll view used as a two-position slide menu, closed at scroll 0 and open at half
 * the screen width. onInterceptTouchEvent records the down x and claims the gesture once it drifts
 * over 30 px, seeding totalMove and lastmovex; onTouchEvent then follows each move and, on
 * release, snaps to one position and reports it to the listener. screnWidth is read in
 * onFinishInflate and is 0 before that.
 */
package com.garvirio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.garvirio.android.util.AppUtil;

public class MyHorizontalScrollView extends HorizontalScrollView {
	Context mContext;

	int screnWidth = 0;
	float lastmovex = 0.0f;
	float totalMove = 0.0f;

	float lastx = 0.0f;

	/**
	 * 主界面中显示的菜单通过该监听返回给主界面
	 */
	private onMenuScrollListener menuScrollListener = null;

	public MyHorizontalScrollView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyHorizontalScrollView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(final Context context) {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		mContext = context;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		ev.getY();

		switch (action) {

			case MotionEvent.ACTION_MOVE: {
				// Content moves against the finger, so a leftward drag (negative delta) raises
				// scrollX toward the open position.
				final float deltx = x - lastmovex;
				totalMove += deltx;

				scrollBy((int) -deltx, 0);
				lastmovex = x;
				break;
			}

			case MotionEvent.ACTION_UP: {
				// A leftward drag opens the menu only beyond a quarter of the screen width, and a
				// rightward drag closes it only beyond that. Anything shorter snaps back to where it
				// started, which is the nearer of the two positions. e.g. on 1080 px, the threshold
				// is 270 and the open position is 540.
				final boolean wasOut = getScrollX() > screnWidth / 4;
				if (totalMove < 0) {
					if (Math.abs(totalMove) > screnWidth / 4) {
						smoothScrollTo(screnWidth / 2, 0);
						notifyMenuScroll(true);
					} else {

						smoothScrollTo(wasOut ? screnWidth / 2 : 0, 0);
						notifyMenuScroll(wasOut);
					}
				} else {
					if (Math.abs(totalMove) > screnWidth / 4) {
						smoothScrollTo(0, 0);
						notifyMenuScroll(false);
					} else {
						smoothScrollTo(wasOut ? screnWidth / 2 : 0, 0);
						notifyMenuScroll(wasOut);
					}
				}
				break;
			}
		}

		return false;
	}

	private void notifyMenuScroll(final boolean isOut) {
		if (menuScrollListener != null) {
			menuScrollListener.onMenuScroll(isOut);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		ev.getY();

		switch (action) {

			case MotionEvent.ACTION_DOWN: {
				lastx = x;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final int deltx = (int) (x - lastx);
				// e.g. down at x=100 and a move at x=140 gives 40, past the threshold; totalMove
				// starts at that 40 so the drift before capture counts toward the snap decision.
				if (Math.abs(deltx) > 30) {
					totalMove = deltx;
					lastmovex = x;
					return true;
				}
				break;
			}
		}

		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skipped in the layout editor, where screen metrics are not read.
		if (!isInEditMode()) {
			screnWidth = AppUtil.getScreenWidth();
		}
	}

	public interface onMenuScrollListener {
		public void onMenuScroll(boolean isOut);
	}

	public void setMenuScrollListener(final onMenuScrollListener l) {
		menuScrollListener = l;
	}

}
