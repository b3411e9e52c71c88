package com.garvirio.android.widget.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A vertically scrolling list of header views, adapter items and footer views. Headers and footers
 * span the full width; subclasses place the items (see MultiColumnListView). Item views are created
 * from the top down to the bottom of the visible area and kept while scrolled above it. Scrolling
 * moves the children by an offset (trackMotionScroll). Positions count the header views first, then
 * the items, then the footers, as in ListView.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	private static final int SMOOTH_SCROLL_DURATION = 250;
	/** Delay between two steps of a fling or smooth scroll, one frame. */
	private static final int FRAME_DELAY = 16;

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** The adapter view type, so a view is only handed back as a convertView of its own type. */
		int viewType;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	private final ArrayList<View> mFooterViews = new ArrayList<View>();
	/** The views of adapter items 0 to size - 1. */
	private final ArrayList<View> mItemViews = new ArrayList<View>();
	private ListAdapter mAdapter;
	private boolean mObserverRegistered;
	private boolean mDataChanged;
	/** True when every adapter item has a view, so the footers and the content end are known. */
	private boolean mItemsComplete = true;
	/** How far the content is scrolled up, in pixels. */
	private int mContentOffset;
	/** The content height, valid when mItemsComplete. */
	private int mContentBottom;

	private OnScrollListener mOnScrollListener;
	private int mLastScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private int mReportedFirst = -1;
	private int mReportedCount = -1;
	private int mReportedTotal = -1;
	private Drawable mSelector;

	private boolean mInLayout;
	private boolean mBlockLayoutRequests;

	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private VelocityTracker mVelocityTracker;
	private float mMotionDownY;
	private float mLastMotionY;
	private boolean mIsBeingDragged;
	private Scroller mScroller;
	private int mLastScrollerY;

	public PLA_AbsListView(Context context) {
		super(context);
		initAbsListView(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAbsListView(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAbsListView(context);
	}

	private void initAbsListView(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
	}

	/************************** item placement (subclasses) *******************************/

	/** Starts placing items at content position top, between left and right. */
	protected abstract void resetColumns(int left, int right, int top);

	/** The width every item is measured with. */
	protected abstract int getColumnWidth();

	/** Places a measured item below the items placed so far, moved by offsetY. */
	protected abstract void layoutItem(View child, int offsetY);

	/** The content position where the next item would start. */
	protected abstract int getShortestColumnBottom();

	/** The content position below every item placed so far. */
	protected abstract int getLongestColumnBottom();

	/** The height a row takes; a GONE view takes none. */
	int getRowHeight(View child) {
		return child.getVisibility() == GONE ? 0 : child.getMeasuredHeight();
	}

	/************************** adapter, header, footer *******************************/

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null && mObserverRegistered) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mObserverRegistered = false;
		}
		for (View child : mItemViews) {
			removeViewInLayout(child);
		}
		mItemViews.clear();
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
			mObserverRegistered = true;
		}
		mDataChanged = false;
		stopScroll();
		mContentOffset = 0;
		mReportedFirst = -1;
		requestLayout();
		invalidate();
	}

	public void addHeaderView(View v) {
		mHeaderViews.add(v);
		attach(v);
		requestLayout();
		invalidate();
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public void addFooterView(View v) {
		mFooterViews.add(v);
		attach(v);
		requestLayout();
		invalidate();
	}

	public boolean removeFooterView(View v) {
		if (mFooterViews.remove(v)) {
			removeView(v);
			return true;
		}
		return false;
	}

	/** Headers, items and footers. */
	public int getCount() {
		return mHeaderViews.size() + (mAdapter == null ? 0 : mAdapter.getCount())
				+ mFooterViews.size();
	}

	public void setSelector(int resID) {
		mSelector = getResources().getDrawable(resID);
		invalidate();
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
		// The next layout reports the current range to the new listener.
		mReportedFirst = -1;
	}

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = mItemViews.indexOf(v);
			if (index >= 0 && mAdapter != null && index < mAdapter.getCount()
					&& mAdapter.isEnabled(index)) {
				performItemClick(v, mHeaderViews.size() + index, mAdapter.getItemId(index));
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAdapter != null && !mObserverRegistered) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
			mObserverRegistered = true;
			mDataChanged = true;
			requestLayout();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mRequestLayoutRunnable);
		stopScroll();
		reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
		if (mAdapter != null && mObserverRegistered) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mObserverRegistered = false;
		}
	}

	/************************** layout *******************************/

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	private final Runnable mRequestLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	@Override
	public void requestLayout() {
		// Children ask while they are bound and measured here; that pass measures them anyway.
		if (mBlockLayoutRequests) {
			return;
		}
		// A request from a scroll callback during onLayout would be cleared when layout ends.
		if (mInLayout) {
			removeCallbacks(mRequestLayoutRunnable);
			post(mRequestLayoutRunnable);
		}
		super.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mInLayout = true;
		try {
			layoutChildren();
			int first = getFirstVisiblePosition();
			if (first != mReportedFirst || getVisibleCount(first) != mReportedCount
					|| getCount() != mReportedTotal) {
				invokeOnItemScrollListener();
			}
		} finally {
			mInLayout = false;
		}
	}

	private void layoutChildren() {
		boolean blocked = mBlockLayoutRequests;
		mBlockLayoutRequests = true;
		try {
			if (mDataChanged) {
				mDataChanged = false;
				rebindItems();
			}
			int left = getPaddingLeft();
			int right = getWidth() - getPaddingRight();
			int y = getPaddingTop();
			for (View header : mHeaderViews) {
				attach(header);
				measureRow(header, right - left);
				int height = getRowHeight(header);
				header.layout(left, y - mContentOffset, right, y + height - mContentOffset);
				y += height;
			}
			for (View footer : mFooterViews) {
				attach(footer);
				measureRow(footer, right - left);
			}
			resetColumns(left, right, y);
			int itemWidth = getColumnWidth();
			for (View child : mItemViews) {
				measureRow(child, itemWidth);
				layoutItem(child, -mContentOffset);
			}
			fillItems(mContentOffset + getHeight(), 0);
			// Keeps the offset in range after the content got shorter.
			if (mItemsComplete) {
				int maxOffset = Math.max(0, mContentBottom - getHeight());
				if (mContentOffset > maxOffset) {
					offsetChildren(mContentOffset - maxOffset);
					mContentOffset = maxOffset;
				}
			}
		} finally {
			mBlockLayoutRequests = blocked;
		}
	}

	/** Binds the item views again after the data changed, dropping those past the new count. */
	private void rebindItems() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = mItemViews.size() - 1; i >= count; i--) {
			removeViewInLayout(mItemViews.remove(i));
		}
		for (int i = 0; i < mItemViews.size(); i++) {
			View old = mItemViews.get(i);
			View child = obtainItemView(i, old);
			if (child != old) {
				removeViewInLayout(old);
				mItemViews.set(i, child);
			}
		}
	}

	/**
	 * Creates item views until every column reaches viewBottom (content position) and at least
	 * minCount items have views, then places the footers below the longest column.
	 */
	private void fillItems(int viewBottom, int minCount) {
		boolean blocked = mBlockLayoutRequests;
		mBlockLayoutRequests = true;
		try {
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			int itemWidth = getColumnWidth();
			while (mItemViews.size() < count && (getShortestColumnBottom() < viewBottom
					|| mItemViews.size() < minCount)) {
				View child = obtainItemView(mItemViews.size(), null);
				mItemViews.add(child);
				measureRow(child, itemWidth);
				layoutItem(child, -mContentOffset);
			}
			mItemsComplete = mItemViews.size() >= count;
			int left = getPaddingLeft();
			int right = getWidth() - getPaddingRight();
			int y = getLongestColumnBottom();
			for (View footer : mFooterViews) {
				int height = getRowHeight(footer);
				footer.layout(left, y - mContentOffset, right, y + height - mContentOffset);
				y += height;
			}
			mContentBottom = y + getPaddingBottom();
		} finally {
			mBlockLayoutRequests = blocked;
		}
	}

	private View obtainItemView(int position, View convertView) {
		int viewType = mAdapter.getItemViewType(position);
		if (convertView != null
				&& ((LayoutParams) convertView.getLayoutParams()).viewType != viewType) {
			convertView = null;
		}
		View child = mAdapter.getView(position, convertView, this);
		attach(child);
		((LayoutParams) child.getLayoutParams()).viewType = viewType;
		child.setOnClickListener(mItemClickListener);
		return child;
	}

	/** Makes v a child of this list with list layout params. */
	private void attach(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		} else if (!checkLayoutParams(lp)) {
			lp = generateLayoutParams(lp);
		}
		if (v.getParent() == this) {
			if (lp != v.getLayoutParams()) {
				v.setLayoutParams(lp);
			}
			return;
		}
		// A header kept by a fragment is moved over from the list of its previous view.
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		addViewInLayout(v, -1, lp, true);
	}

	private void measureRow(View child, int width) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int heightSpec = lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
				heightSpec);
	}

	private void offsetChildren(int offset) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).offsetTopAndBottom(offset);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mSelector != null) {
			for (View child : mItemViews) {
				if (child.isPressed()) {
					mSelector.setBounds(child.getLeft(), child.getTop(), child.getRight(),
							child.getBottom());
					mSelector.setState(child.getDrawableState());
					mSelector.draw(canvas);
				}
			}
		}
	}

	/************************** positions *******************************/

	/** Rows that have a view and a place: headers, created items, and footers once all items have. */
	private int getRowCount() {
		return mHeaderViews.size() + mItemViews.size()
				+ (mItemsComplete ? mFooterViews.size() : 0);
	}

	private View getRowView(int position) {
		if (position < mHeaderViews.size()) {
			return mHeaderViews.get(position);
		}
		position -= mHeaderViews.size();
		if (position < mItemViews.size()) {
			return mItemViews.get(position);
		}
		return mFooterViews.get(position - mItemViews.size());
	}

	/** A row touching the top edge counts, so a zero-height header at the top is visible. */
	private boolean isRowVisible(View v) {
		return v.getParent() == this && v.getBottom() >= 0 && v.getTop() < getHeight();
	}

	/** The first visible position, counting the header views. */
	public int getFirstVisiblePosition() {
		int count = getRowCount();
		for (int i = 0; i < count; i++) {
			if (isRowVisible(getRowView(i))) {
				return i;
			}
		}
		return 0;
	}

	/** Positions count the header views, so this is the same as getFirstVisiblePosition. */
	public int getFirstVisiblePositionWithHeaderCount() {
		return getFirstVisiblePosition();
	}

	/** The last visible position, counting the header views; one less than the first if none. */
	public int getLastVisiblePosition() {
		for (int i = getRowCount() - 1; i >= 0; i--) {
			if (isRowVisible(getRowView(i))) {
				return i;
			}
		}
		return getFirstVisiblePosition() - 1;
	}

	private int getVisibleCount(int first) {
		return Math.max(0, getLastVisiblePosition() - first + 1);
	}

	protected void invokeOnItemScrollListener() {
		int first = getFirstVisiblePosition();
		mReportedFirst = first;
		mReportedCount = getVisibleCount(first);
		mReportedTotal = getCount();
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mReportedFirst, mReportedCount, mReportedTotal);
		}
	}

	private void reportScrollStateChange(int newState) {
		if (newState != mLastScrollState) {
			mLastScrollState = newState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, newState);
			}
		}
	}

	/************************** scrolling *******************************/

	/**
	 * Moves the content by incrementalDeltaY (positive moves it down, toward the top of the list),
	 * creating the item views that come into view.
	 *
	 * @param deltaY the distance moved since the gesture began
	 * @return true when an end of the list stopped part of the move
	 */
	boolean trackMotionScroll(int deltaY, int incrementalDeltaY) {
		if (getChildCount() == 0) {
			return true;
		}
		int target = mContentOffset - incrementalDeltaY;
		if (incrementalDeltaY < 0) {
			fillItems(target + getHeight(), 0);
		}
		if (mItemsComplete) {
			target = Math.min(target, Math.max(0, mContentBottom - getHeight()));
		}
		target = Math.max(0, target);
		int moved = target - mContentOffset;
		if (moved != 0) {
			offsetChildren(-moved);
			mContentOffset = target;
			invalidate();
			invokeOnItemScrollListener();
		}
		return moved != -incrementalDeltaY;
	}

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
				return;
			}
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollerY;
			mLastScrollerY = y;
			boolean atEnd = delta != 0 && trackMotionScroll(-y, -delta);
			if (atEnd || mScroller.isFinished()) {
				mScroller.abortAnimation();
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			} else {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	private void stopScroll() {
		removeCallbacks(mScrollRunnable);
		mScroller.abortAnimation();
	}

	/** Scrolls by distance pixels (positive toward the end) over duration milliseconds. */
	public void smoothScrollBy(int distance, int duration) {
		stopScroll();
		if (distance == 0) {
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			return;
		}
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, distance, Math.max(0, duration));
		reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
		post(mScrollRunnable);
	}

	private void fling(int velocityY) {
		stopScroll();
		mLastScrollerY = 0;
		mScroller.fling(0, 0, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
		post(mScrollRunnable);
	}

	/** The view of position, creating the item views down to it. Null if there is none. */
	private View getViewForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return null;
		}
		fillItems(mContentOffset + getHeight(), position - mHeaderViews.size() + 1);
		return position < getRowCount() ? getRowView(position) : null;
	}

	/** Scrolls just enough to bring position fully into view. */
	public void smoothScrollToPosition(int position) {
		View v = getViewForPosition(position);
		if (v == null) {
			return;
		}
		if (v.getTop() < getPaddingTop()) {
			smoothScrollBy(v.getTop() - getPaddingTop(), SMOOTH_SCROLL_DURATION);
		} else if (v.getBottom() > getHeight() - getPaddingBottom()) {
			smoothScrollBy(Math.min(v.getTop() - getPaddingTop(),
					v.getBottom() - getHeight() + getPaddingBottom()), SMOOTH_SCROLL_DURATION);
		}
	}

	/** Scrolls until position is at the top of the list, or the list ends. */
	public void smoothScrollToPositionTopMotion(int position) {
		View v = getViewForPosition(position);
		if (v != null) {
			smoothScrollBy(v.getTop() - getPaddingTop(), SMOOTH_SCROLL_DURATION);
		}
	}

	/** Jumps to the top at once. */
	public void scrollToTopDirect() {
		stopScroll();
		if (mContentOffset > 0) {
			trackMotionScroll(mContentOffset, mContentOffset);
		}
		reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
	}

	/************************** touch *******************************/

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag(float y) {
		mIsBeingDragged = true;
		mLastMotionY = y;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mMotionDownY = y;
			mLastMotionY = y;
			mIsBeingDragged = false;
			// A touch during a fling stops it and keeps the list under the finger.
			if (!mScroller.isFinished()) {
				stopScroll();
				startDrag(y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(y - mMotionDownY) > mTouchSlop) {
				startDrag(y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mMotionDownY = y;
			mLastMotionY = y;
			if (!mScroller.isFinished()) {
				stopScroll();
				startDrag(y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(y - mMotionDownY) > mTouchSlop) {
				startDrag(y);
			}
			if (mIsBeingDragged) {
				int delta = (int) (y - mLastMotionY);
				if (delta != 0) {
					mLastMotionY += delta;
					trackMotionScroll((int) (y - mMotionDownY), delta);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				int velocity = 0;
				if (mVelocityTracker != null) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					velocity = (int) mVelocityTracker.getYVelocity();
				}
				if (Math.abs(velocity) > mMinimumVelocity) {
					fling(-velocity);
				} else {
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			}
			break;
		}
		return true;
	}
}
