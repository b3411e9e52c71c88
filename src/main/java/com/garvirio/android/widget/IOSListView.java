/*
 * Adds pull-to-refresh and load-more to a ListView. A header whose negative top padding hides it
 * grows as onTouchEvent tracks downward drags at the list's top. The up or cancel event then
 * either fixes the header at full height and calls onRefresh, or collapses it. A footer text
 * starts load-more when tapped, or when a scroll comes to rest with the footer on screen.
 * mRefreshing and mLoadingMore stop either callback from firing again until the owner calls
 * stopRefresh or stopLoadMore.
 */
package com.garvirio.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirio.android.R;

/**
 * ListView with pull-down-to-refresh (a header revealed by dragging the list down from its top)
 * and load-more (a footer, loading when tapped or when a scroll stops at the end of the list).
 * Both are off until enabled; the owner ends them with stopRefresh() and stopLoadMore().
 */
public class IOSListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks raised from touch, tap and scroll handling; neither is raised again while its
     * refresh or load is still marked as running.
     */
    public interface IOSListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A drag moves the header by half the finger's distance. */
    private static final float PULL_RATIO = 2f;

    private IOSListViewListener mListener;

    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    /**
     * Full header height in pixels (50dp); also the pull distance a release must pass to start a
     * refresh, and the footer text's height.
     */
    private int mHeaderHeight;
    /**
     * Currently shown header height while dragging or refreshing, 0 when collapsed; the Math.max
     * in onTouchEvent keeps it from going negative.
     */
    private int mPullHeight;
    private boolean mPullRefreshEnable;
    private boolean mRefreshing;
    /**
     * Raw screen Y of the previous touch event, -1 while no gesture is being tracked.
     */
    private float mLastY = -1;

    private LinearLayout mFooterView;
    private TextView mFooterText;
    private boolean mPullLoadEnable;
    private boolean mLoadingMore;

    public IOSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, at density 2 this is 100 px.
        mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderText = createText(context, R.string.widget_pull_to_refresh);
        mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // Starts collapsed: a top padding of -mHeaderHeight pushes the text out of the header.
        setHeaderHeight(0);
        // Added as not selectable, so the header does not act as a list item.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterText = createText(context, R.string.widget_load_more);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // The footer view stays in the list; only its text is hidden until
        // setPullLoadEnable(true).
        mFooterText.setVisibility(View.GONE);
        addFooterView(mFooterView, null, false);

        super.setOnScrollListener(this);
    }

    private static TextView createText(Context context, int resId) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(Color.GRAY);
        text.setGravity(Gravity.CENTER);
        text.setText(resId);
        return text;
    }

    public void setIOSListViewListener(IOSListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        // While a refresh runs, the header stays open until stopRefresh collapses it.
        if (!enable && !mRefreshing) {
            mPullHeight = 0;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        if (!enable) {
            // Disabling also clears a running load, so a later enable can start a new one; the
            // label is reset in both cases.
            mLoadingMore = false;
        }
        mFooterText.setText(R.string.widget_load_more);
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mPullHeight = 0;
            setHeaderHeight(0);
            mHeaderText.setText(R.string.widget_pull_to_refresh);
        }
    }

    public void stopLoadMore() {
        if (mLoadingMore) {
            mLoadingMore = false;
            mFooterText.setText(R.string.widget_load_more);
        }
    }

    private void startLoadMore() {
        // Ignores taps and scroll stops while disabled or while a load is already running, so
        // onLoadMore fires once per load.
        if (!mPullLoadEnable || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        mFooterText.setText(R.string.widget_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    /** The visible part of the header: its top padding hides the rest. */
    private void setHeaderHeight(int height) {
        // Example with mHeaderHeight 100: height 40 gives padding -60 and shows 40 px; height 0
        // gives -100 and hides it; height 150 gives +50, which adds space above the text.
        mHeaderView.setPadding(0, height - mHeaderHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used so the deltas are not affected by the list content
                // moving under the finger.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no tracked down starts tracking here and yields a delta of 0.
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Once the header is open, drags in both directions resize it. Opening needs a
                // downward move with position 0 shown and the header's top at the list's top
                // padding, that is, the list scrolled fully to the top.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mPullHeight > 0
                        || (deltaY > 0 && mHeaderView.getTop() >= getListPaddingTop()))) {
                    // Half the finger distance: deltaY 30 adds 15; deltaY -40 with mPullHeight 10
                    // gives max(0, -10) = 0.
                    mPullHeight = Math.max(0, mPullHeight + (int) (deltaY / PULL_RATIO));
                    setHeaderHeight(mPullHeight);
                    // The label flips to "release" once the pull passes the full header height,
                    // the same test the release uses below.
                    mHeaderText.setText(mPullHeight > mHeaderHeight
                            ? R.string.widget_release_to_refresh : R.string.widget_pull_to_refresh);
                    // Keeps position 0 at the top while the header grows.
                    setSelection(0);
                }
                break;
            default:
                // Covers up, cancel and every other action: the gesture ends and tracking is
                // reset.
                mLastY = -1;
                if (!mRefreshing && mPullHeight > 0) {
                    // Released past full height starts a refresh with the header held at exactly
                    // full height; a shorter pull snaps back to 0.
                    if (mPullHeight > mHeaderHeight) {
                        mRefreshing = true;
                        mPullHeight = mHeaderHeight;
                        setHeaderHeight(mHeaderHeight);
                        mHeaderText.setText(R.string.widget_refreshing);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        mPullHeight = 0;
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The event always reaches ListView, so normal scrolling and item clicks still work
        // alongside the pull.
        return super.onTouchEvent(ev);
    }

    /**
     * getCount() includes the header and footer, so the second test needs at least one data row,
     * and getCount() - 1 is the footer's position, which must be on screen.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that comes to rest with the last row in view loads the next page.
        if (scrollState == SCROLL_STATE_IDLE
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }
}
