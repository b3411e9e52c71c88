package com.garvirio.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.R;

/**
 * Deals list with pull-down-to-refresh: dragging the list down from its top reveals a header;
 * released past the header's height, it stays open and calls the OnRefreshListener until
 * onRefreshComplete(). The owner registers this view as its own OnScrollListener.
 */
public class DealsListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** A drag moves the header by half the finger's distance. */
	private static final float PULL_RATIO = 2f;

	private OnRefreshListener mRefreshListener;
	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private int mPullHeight;
	private boolean mRefreshing;
	private float mLastY = -1;
	private int mFirstVisibleItem;

	public DealsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderText = new TextView(context);
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderText.setTextColor(Color.GRAY);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setText(R.string.widget_pull_to_refresh);
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Closes the header after a refresh.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPullHeight = 0;
		setHeaderHeight(0);
		mHeaderText.setText(R.string.widget_pull_to_refresh);
	}

	/** The visible part of the header: its top padding hides the rest. */
	private void setHeaderHeight(int height) {
		mHeaderView.setPadding(0, height - mHeaderHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && mFirstVisibleItem == 0
					&& (mPullHeight > 0 || (deltaY > 0 && mHeaderView.getTop() >= getListPaddingTop()))) {
				mPullHeight = Math.max(0, mPullHeight + (int) (deltaY / PULL_RATIO));
				setHeaderHeight(mPullHeight);
				mHeaderText.setText(mPullHeight > mHeaderHeight ? R.string.widget_release_to_refresh
						: R.string.widget_pull_to_refresh);
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && mPullHeight > 0) {
				if (mPullHeight > mHeaderHeight) {
					mRefreshing = true;
					mPullHeight = mHeaderHeight;
					setHeaderHeight(mHeaderHeight);
					mHeaderText.setText(R.string.widget_refreshing);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					mPullHeight = 0;
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
	}
}
