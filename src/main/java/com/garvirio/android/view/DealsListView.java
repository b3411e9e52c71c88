package com.garvirio.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garvirio.android.widget.IOSListView;

/**
 * Deals list with pull-down-to-refresh: dragging the list down from its top reveals a header;
 * released past the header's height, it stays open and calls the OnRefreshListener until
 * onRefreshComplete(). The pull itself is IOSListView's, with load-more left off.
 */
public class DealsListView extends IOSListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public DealsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullRefreshEnable(true);
	}

	public void setonRefreshListener(final OnRefreshListener listener) {
		setIOSListViewListener(new IOSListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * Closes the header after a refresh.
	 */
	public void onRefreshComplete() {
		stopRefresh();
	}
}
