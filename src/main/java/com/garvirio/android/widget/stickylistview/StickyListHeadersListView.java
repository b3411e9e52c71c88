/*
 * Wraps each adapter row in a WrapperView that shows the section header above the row only when
 * the row's header id differs from the previous row's. After each scroll, and on every draw when
 * mIsUpdateDrawHeader is set, updateStickyHeader picks the header of the section at the top. It
 * also picks a top offset that pushes that header up as the next section's header arrives.
 * dispatchDraw then paints it over the rows. dispatchTouchEvent claims touches that start on the
 * pinned header: a tap goes to the OnHeaderClickListener, and a drag past the touch slop becomes a
 * normal list scroll.
 */
package com.garvirio.android.widget.stickylistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with section headers from a StickyListHeadersAdapter. The first row of each section
 * (rows with equal header ids form a section) shows the section's header above the row; the
 * header of the section at the top of the list stays pinned there until the next section's
 * header pushes it away. Taps on a header go to the OnHeaderClickListener.
 */
public class StickyListHeadersListView extends ListView {

    /**
     * currentlySticky is true for the pinned header and false for a header tapped inside a row;
     * itemPosition is the adapter position of the section's first row.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
                           long headerId, boolean currentlySticky);
    }

    /**
     * Position of the expanded section, -1 for none. While a section is expanded, only its
     * header is pinned.
     */
    protected int mExpandSectionIndex = -1;
    /**
     * Also update the pinned header on every draw, not only when the list scrolls or lays out.
     */
    protected boolean mIsUpdateDrawHeader;

    private StickyListHeadersAdapter mAdapter;
    private OnHeaderClickListener mOnHeaderClickListener;
    /**
     * The caller's scroll listener; the list's own slot holds mInternalScrollListener, which
     * forwards to it.
     */
    private OnScrollListener mOnScrollListener;
    /** The header drawn pinned at the top, or null. */
    private View mStickyHeader;
    /** Header bound for pinning when the section's first row is no longer on screen. */
    private View mStickyConvertView;
    /**
     * Adapter position of the pinned section's first row, -1 until a header is pinned.
     */
    private int mStickyPosition = -1;
    /**
     * Top of the pinned header; it can be above the top padding while the next header pushes it
     * up.
     */
    private int mStickyTop;
    private int mStickyLeft;
    /**
     * True from a down on the pinned header until up, cancel or a drag past the slop.
     */
    private boolean mStickyTouched;
    private float mDownY;
    private int mTouchSlop;

    private final OnScrollListener mInternalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Recomputed before forwarding, so the pinned header matches the new scroll position.
            updateStickyHeader();
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        }
    };

    private final OnClickListener mHeaderClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnHeaderClickListener != null && mAdapter != null
                    && v.getParent() instanceof WrapperView) {
                // Row headers are children of a WrapperView, whose position is the section's first
                // row.
                int position = ((WrapperView) v.getParent()).mPosition;
                mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, position,
                        mAdapter.getHeaderId(position), false);
            }
        }
    };

    public StickyListHeadersListView(Context context) {
        super(context);
        init(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Goes to super, because the override below only stores an outside listener.
        super.setOnScrollListener(mInternalScrollListener);
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        // Cleared so no header view from the old adapter is pinned or reused.
        mStickyHeader = null;
        mStickyConvertView = null;
        mStickyPosition = -1;
        super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** First position of the section that position belongs to. */
    private int getSectionStart(int position) {
        // Walks back one row at a time: with header ids [1, 1, 2, 2, 2], position 4 returns 2.
        long headerId = mAdapter.getHeaderId(position);
        while (position > 0 && mAdapter.getHeaderId(position - 1) == headerId) {
            position--;
        }
        return position;
    }

    private void updateStickyHeader() {
        mStickyHeader = null;
        // Cleared first, so each early return leaves nothing pinned.
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        // Adapter position of the top row, with the list's header views subtracted.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        View firstChild = getChildAt(0);
        if (first < 0 || first >= mAdapter.getCount() || !(firstChild instanceof WrapperView)) {
            return;
        }
        int sectionStart = getSectionStart(first);
        // While another section is expanded, nothing is pinned.
        if (mExpandSectionIndex >= 0 && sectionStart != mExpandSectionIndex) {
            return;
        }
        int top = getPaddingTop();
        WrapperView wrapper = (WrapperView) firstChild;
        View header;
        int left;
        if (wrapper.hasHeader()) {
            if (firstChild.getTop() >= top) {
                // The header is fully in its place.
                return;
            }
            header = wrapper.mHeader;
            // The section's first row is partly scrolled off, so its own header view is drawn
            // pinned at the top.
            left = firstChild.getLeft() + header.getLeft();
        } else {
            // The section's first row is off screen, so the header comes from the adapter, reusing
            // mStickyConvertView. It is measured and laid out here because it is not attached to
            // the list: full content width, and a fixed height when the layout params give one,
            // otherwise its own height.
            mStickyConvertView = mAdapter.getHeaderView(sectionStart, mStickyConvertView, this);
            header = mStickyConvertView;
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            left = getPaddingLeft();
        }
        int headerHeight = header.getHeight();
        int stickyTop = top;
        // Finds the next visible section header. If that header is closer than headerHeight to the
        // top, the pinned one moves up: with top 0, header 60 and the next header at 40, stickyTop
        // is -20.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WrapperView && ((WrapperView) child).hasHeader()) {
                if (child.getTop() < top + headerHeight) {
                    stickyTop = child.getTop() - headerHeight;
                }
                break;
            }
        }
        mStickyHeader = header;
        mStickyPosition = sectionStart;
        mStickyTop = stickyTop;
        mStickyLeft = left;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows, so the pinned header covers them.
        super.dispatchDraw(canvas);
        if (mIsUpdateDrawHeader) {
            updateStickyHeader();
        }
        if (mStickyHeader != null) {
            canvas.save();
            // The clip keeps a pushed-up header out of the top padding.
            canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight());
            canvas.translate(mStickyLeft, mStickyTop);
            mStickyHeader.draw(canvas);
            canvas.restore();
        }
    }

    private boolean isInStickyHeader(float y) {
        // Only the visible part of the pinned header, below the top padding, counts as a hit.
        return mStickyHeader != null && y >= Math.max(getPaddingTop(), mStickyTop)
                && y < mStickyTop + mStickyHeader.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Whether the pinned header owns the gesture is decided only on the down event.
            mStickyTouched = isInStickyHeader(ev.getY());
            mDownY = ev.getY();
        }
        if (mStickyTouched) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                        // A drag that starts on the pinned header scrolls the list.
                        mStickyTouched = false;
                        // The list never received the down, so a copy at the original y is sent
                        // first for the move to continue; the copy is recycled after use.
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        down.setLocation(ev.getX(), mDownY);
                        super.dispatchTouchEvent(down);
                        down.recycle();
                        return super.dispatchTouchEvent(ev);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mStickyTouched = false;
                    if (mOnHeaderClickListener != null && mStickyHeader != null) {
                        // A tap reports the pinned header, with currentlySticky true.
                        mOnHeaderClickListener.onHeaderClick(this, mStickyHeader, mStickyPosition,
                                mAdapter.getHeaderId(mStickyPosition), true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mStickyTouched = false;
                    break;
            }
            // While the header owns the gesture, the list gets no events, so rows under the header
            // get no clicks.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A row: the section header (shown on a section's first row only) above the adapter's view.
     */
    private static class WrapperView extends LinearLayout {
        View mItem;
        View mHeader;
        int mPosition;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        boolean hasHeader() {
            // A recycled wrapper keeps its header view but hides it on rows that are not section
            // starts.
            return mHeader != null && mHeader.getVisibility() == VISIBLE;
        }

        void update(View item, View header, int position, OnClickListener headerClickListener) {
            mPosition = position;
            // The item view is swapped only when the adapter returned a different view.
            if (item != mItem) {
                if (mItem != null) {
                    removeView(mItem);
                }
                // A view can only have one parent, and addView throws if it already has one, so it
                // is first removed from any old parent.
                detach(item);
                addView(item);
                mItem = item;
            }
            if (header == null) {
                if (mHeader != null) {
                    mHeader.setVisibility(GONE);
                }
                return;
            }
            if (header != mHeader) {
                if (mHeader != null) {
                    removeView(mHeader);
                }
                detach(header);
                // Index 0 puts the header above the item.
                addView(header, 0);
                mHeader = header;
            }
            header.setVisibility(VISIBLE);
            header.setOnClickListener(headerClickListener);
        }

        private static void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * Hands the adapter's rows to the ListView, each wrapped with its section header.
     */
    private class AdapterWrapper implements ListAdapter {
        private final StickyListHeadersAdapter mDelegate;

        AdapterWrapper(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled wrappers are reused; their previous item and header are passed to the
            // delegate as convert views.
            WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
                    : new WrapperView(getContext());
            View item = mDelegate.getView(position, wrapper.mItem, wrapper);
            View header = null;
            // Only rows that start a section get a header: position 0, or a header id different
            // from the previous row's.
            if (position == 0
                    || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1)) {
                header = mDelegate.getHeaderView(position, wrapper.mHeader, wrapper);
            }
            wrapper.update(item, header, position, mHeaderClickListener);
            return wrapper;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the delegate, so its data change notifications reach the list
            // directly.
            mDelegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDelegate.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mDelegate.isEmpty();
        }
    }
}
