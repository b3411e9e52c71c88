/*
 * Wraps an optional scroll listener for the waterfall list and pauses the ImageLoader while the
 * list is dragged or flung, as the two flags choose, then resumes it when the list reports idle.
 * PLA_AbsListView reports a state only when it differs from the last one, and every callback is
 * passed on after the loader is handled.
 */
package com.garvirio.android.widget.waterfall;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses image loading while the waterfall scrolls (as chosen by pauseOnScroll and pauseOnFling)
 * and resumes it when the list stops. Every callback is passed on to the wrapped listener.
 */
public class WaterfallPauseOnScrollListener implements PLA_AbsListView.OnScrollListener {

	private final ImageLoader mImageLoader;
	private final boolean mPauseOnScroll;
	private final boolean mPauseOnFling;
	private final PLA_AbsListView.OnScrollListener mExternalListener;

	public WaterfallPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
			boolean pauseOnFling, PLA_AbsListView.OnScrollListener customListener) {
		mImageLoader = imageLoader;
		mPauseOnScroll = pauseOnScroll;
		mPauseOnFling = pauseOnFling;
		mExternalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		switch (scrollState) {
		// Idle resumes loading whatever the flags say, so a pause from a drag that turned into a
		// fling is lifted once the fling stops.
		case SCROLL_STATE_IDLE:
			mImageLoader.resume();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (mPauseOnScroll) {
				mImageLoader.pause();
			}
			break;
		case SCROLL_STATE_FLING:
			if (mPauseOnFling) {
				mImageLoader.pause();
			}
			break;
		}
		// The wrapped listener is optional and sees each state after the loader has been paused or
		// resumed.
		if (mExternalListener != null) {
			mExternalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mExternalListener != null) {
			mExternalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
