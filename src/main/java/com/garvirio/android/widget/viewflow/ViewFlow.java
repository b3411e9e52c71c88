/*
 * Pages horizontally through an Adapter, showing one full-width view per position. setAdapter,
 * setSelection and setSideBuffer call reloadViews, which keeps mLoadedViews to the views near
 * mCurrentAdapterIndex. onLayout places each loaded view one width per position away from the
 * current one, so scrollX stays within about one width of zero. Touch handling drags scrollX, and
 * a release calls snapToIndex, which starts the Scroller; mSnapRunnable steps it frame by frame
 * until finishSwitch commits the new index, resets scrollX to 0, reloads and tells the indicator.
 * An optional self-reposting runnable advances the position on a timer.
 */
package com.garvirio.android.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Horizontal pager over an Adapter: one view fills the width, a swipe or fling moves to the
 * neighbouring position. Only the views within the side buffer of the current position are
 * loaded, so the adapter may be endless (e.g. Integer.MAX_VALUE items wrapping by modulo).
 * The side buffer is also the real number of items the FlowIndicator shows dots for.
 * An auto-flow timer can move to the next position every few seconds.
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * Delay in milliseconds between auto-flow steps, and also before the first step after starting
     * or reattaching.
     */
    private static final long AUTO_FLOW_INTERVAL = 4000;
    /**
     * Milliseconds for a snap across one full width; snapToIndex scales shorter distances down in
     * proportion.
     */
    private static final int SNAP_DURATION = 400;
    /**
     * Release speed in dp per second above which a fling moves to the neighbouring position,
     * whatever the drag distance; init converts it to pixels.
     */
    private static final int SNAP_VELOCITY_DIP = 600;

    private Adapter mAdapter;
    private DataSetObserver mDataSetObserver;
    /**
     * Used as the load radius in reloadViews, where it is raised to at least 1, and returned to
     * the indicator as its dot count.
     */
    private int mSideBuffer = 1;
    /**
     * scrollX and the positions in onLayout are both measured relative to the page at this index.
     */
    private int mCurrentAdapterIndex;
    /** Loaded views by adapter position. Each is laid out one width per position from the current one. */
    private SparseArray<View> mLoadedViews = new SparseArray<View>();
    /** Position a running snap ends on, or -1. */
    private int mNextIndex = -1;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mSnapVelocity;
    /**
     * X of the last ACTION_DOWN; the touch slop is measured from here.
     */
    private float mDownX;
    /**
     * X of the previous move event, so each move scrolls by the difference from it.
     */
    private float mLastMotionX;
    private boolean mDragging;

    private FlowIndicator mIndicator;
    private ScrollView mElasticScrollView;
    private boolean mAutoFlow;
    /**
     * Kept from the last onMeasure so finishSwitch can remeasure this view itself.
     */
    private int mWidthMeasureSpec;
    private int mHeightMeasureSpec;

    /**
     * Each tick does nothing once mAutoFlow is false, skips a step while a drag or snap is in
     * progress, and at the last position jumps back to 0 without animation. It always reposts
     * itself, so it keeps ticking until stopAutoFlowTimer or detaching removes it.
     */
    private final Runnable mAutoFlowRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAutoFlow) {
                return;
            }
            int count = getAdapterCount();
            if (count > 1 && !mDragging && mNextIndex == -1) {
                if (mCurrentAdapterIndex + 1 < count) {
                    snapToIndex(mCurrentAdapterIndex + 1);
                } else {
                    setSelection(0);
                }
            }
            postDelayed(this, AUTO_FLOW_INTERVAL);
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init(context);
    }

    public ViewFlow(Context context, int sideBuffer) {
        super(context);
        mSideBuffer = sideBuffer;
        init(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // At density 2 this gives 1200 px per second.
        mSnapVelocity = (int) (SNAP_VELOCITY_DIP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the old adapter so its later changes no longer reload this view.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mDataSetObserver = null;
        if (mAdapter != null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Data changed, so every view is fetched again, even those still in the
                    // window.
                    reloadViews(true);
                }

                @Override
                public void onInvalidated() {
                    reloadViews(true);
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Old-adapter views must go before setSelection(0), because reloadViews without rebind
        // would keep any whose index lies in the new window.
        removeAllViewsInLayout();
        mLoadedViews.clear();
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return mLoadedViews.get(mCurrentAdapterIndex);
    }

    /**
     * Jumps to position without animation.
     */
    @Override
    public void setSelection(int position) {
        // Cancels a running snap so its finishSwitch cannot override this jump.
        mScroller.forceFinished(true);
        mNextIndex = -1;
        int count = getAdapterCount();
        // Clamps to the adapter range: position 5 with 3 items gives 2, and any position with 0
        // items gives 0.
        mCurrentAdapterIndex = Math.max(0, Math.min(position, count - 1));
        // onLayout puts the current view at x 0, so the scroll goes back there.
        scrollTo(0, 0);
        reloadViews(false);
        // The indicator is told even when the position did not change.
        notifySwitched();
    }

    /**
     * Number of views kept loaded on each side of the current one; also the real item count the
     * indicator shows.
     */
    public void setSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        // Without rebind, views outside the new window are dropped and the rest are kept.
        reloadViews(false);
    }

    int getViewsCount() {
        return mSideBuffer;
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        // The indicator receives a back reference, which it uses to read the dot count and the
        // flow width; the argument must be non-null.
        mIndicator.setViewFlow(this);
    }

    /**
     * The vertical scroll view around this one; it must not take over horizontal swipes.
     */
    public void setElasticScrollView(ScrollView scrollView) {
        // startDragging asks this view not to intercept, so it cannot take a horizontal drag away.
        mElasticScrollView = scrollView;
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removing first keeps repeated calls from stacking several pending ticks.
        removeCallbacks(mAutoFlowRunnable);
        postDelayed(mAutoFlowRunnable, AUTO_FLOW_INTERVAL);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        removeCallbacks(mAutoFlowRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending tick, so a running timer is rescheduled on reattach.
        if (mAutoFlow) {
            removeCallbacks(mAutoFlowRunnable);
            postDelayed(mAutoFlowRunnable, AUTO_FLOW_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks and snap frames are dropped while the view is off the window.
        removeCallbacks(mAutoFlowRunnable);
        removeCallbacks(mSnapRunnable);
        if (mNextIndex != -1) {
            // A snap cut short by detaching still ends on its position.
            mScroller.forceFinished(true);
            finishSwitch();
        }
        super.onDetachedFromWindow();
    }

    private int getAdapterCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * Loads the views within the side buffer of the current position and drops the others,
     * reusing dropped views as convert views. With rebind, every view is fetched again.
     */
    private void reloadViews(boolean rebind) {
        int count = getAdapterCount();
        // If the adapter shrank, the current index moves to the last item, or to 0 when the
        // adapter is empty.
        if (mCurrentAdapterIndex >= count) {
            mCurrentAdapterIndex = Math.max(0, count - 1);
        }
        // At least one neighbour on each side is always loaded, so a drag can reveal it.
        int buffer = Math.max(1, mSideBuffer);
        int first = Math.max(0, mCurrentAdapterIndex - buffer);
        // The long math keeps current plus buffer from overflowing near Integer.MAX_VALUE with an
        // endless adapter. For example, current 5, buffer 1 and count 10 give the window 4 to 6.
        int last = (int) Math.min((long) count - 1, (long) mCurrentAdapterIndex + buffer);

        ArrayList<View> recycled = new ArrayList<View>();
        SparseArray<View> kept = new SparseArray<View>();
        for (int i = 0; i < mLoadedViews.size(); i++) {
            int index = mLoadedViews.keyAt(i);
            View view = mLoadedViews.valueAt(i);
            // With rebind, every loaded view is removed and offered as a convert view.
            if (!rebind && index >= first && index <= last) {
                kept.put(index, view);
            } else {
                removeViewInLayout(view);
                recycled.add(view);
            }
        }
        for (int index = first; index <= last; index++) {
            if (kept.get(index) != null) {
                continue;
            }
            // Convert views are taken from the end of the list; any left over stay removed.
            View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            // When the count is 0 the window is empty, so this is never reached with a null
            // adapter.
            View view = mAdapter.getView(index, convertView, this);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                // The default is full width with wrapped height; onMeasure reads this height.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // preventRequestLayout is true, so there is one requestLayout after all the adds
            // instead of one per view.
            addViewInLayout(view, -1, params, true);
            kept.put(index, view);
        }
        mLoadedViews = kept;
        requestLayout();
        invalidate();
    }

    private void notifySwitched() {
        if (mIndicator != null) {
            // Passes the view at the current index, which is null if it is not loaded.
            mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Every child is forced to exactly this view's width, so pages line up with the width
        // steps used in onLayout.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec,
                    getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // With a non-exact height, the tallest loaded child sets it, limited by the spec.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < mLoadedViews.size(); i++) {
            // With width 400 and current index 5, view 4 goes at -400, view 5 at 0 and view 6 at
            // 400, so a scrollX between -400 and 400 shows a neighbour sliding in.
            int left = (mLoadedViews.keyAt(i) - mCurrentAdapterIndex) * width;
            View child = mLoadedViews.valueAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            // The indicator sees the scroll as if all positions were laid out side by side.
            int base = mCurrentAdapterIndex * getWidth();
            // For example, with index 5, width 400 and scrollX 200, the reported value is 2200,
            // which the indicator divides back to 5.5.
            mIndicator.onScrolled(base + h, v, base + oldh, oldv);
        }
    }

    /**
     * Scrolls to the current position or a neighbour; the switch completes when the scroll ends.
     */
    private void snapToIndex(int index) {
        int count = getAdapterCount();
        if (count == 0) {
            return;
        }
        // The target is clamped, so a fling past either end snaps back onto the end item.
        index = Math.max(0, Math.min(index, count - 1));
        int width = getWidth();
        if (width == 0 || getWindowToken() == null) {
            // Nothing is on screen to animate.
            mNextIndex = index;
            finishSwitch();
            return;
        }
        // This is the distance from the current scroll to the target page's offset. With width
        // 400, current 5 and scrollX 150, target 6 gives dx 250 over 250 ms, and target 5 gives dx
        // -150 over 150 ms.
        int dx = (index - mCurrentAdapterIndex) * width - getScrollX();
        mNextIndex = index;
        mScroller.startScroll(getScrollX(), 0, dx, 0,
                Math.max(1, Math.abs(dx) * SNAP_DURATION / width));
        removeCallbacks(mSnapRunnable);
        // Only one chain of frames runs at a time; each step runs on the next animation frame.
        postOnAnimation(mSnapRunnable);
    }

    /** Moves a running snap on by one animation frame. */
    private final Runnable mSnapRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset returns false once the scroll has ended or been aborted. A touch
            // that aborts it also clears mNextIndex, so the page is then left where it was caught.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postOnAnimation(this);
            } else if (mNextIndex != -1) {
                finishSwitch();
            }
        }
    };

    private void finishSwitch() {
        // Clearing mNextIndex first marks the snap as done before the reload and notify calls run.
        int index = mNextIndex;
        mNextIndex = -1;
        boolean switched = index != mCurrentAdapterIndex;
        mCurrentAdapterIndex = index;
        // At the end of a snap, scrollX equals (index - old index) * width, so re-basing on the
        // new index with scroll 0 shows the same picture. Setting the index first makes
        // onScrollChanged report the same absolute offset to the indicator.
        scrollTo(0, 0);
        // A snap back to the same position only resets the scroll.
        if (switched) {
            reloadViews(false);
            if (getWidth() > 0) {
                // Place the views for the new position now, so this frame does not show the old
                // layout without its scroll offset.
                measure(mWidthMeasureSpec, mHeightMeasureSpec);
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
            notifySwitched();
        }
    }

    private void startDragging(float x) {
        mDragging = true;
        mLastMotionX = x;
        if (getParent() != null) {
            // Both the direct parent and the outer vertical scroll view are asked to leave the
            // rest of this gesture to this view.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mElasticScrollView != null) {
            mElasticScrollView.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no pages there is nothing to drag, so children and parents keep the gesture.
        if (getChildCount() == 0) {
            return false;
        }
        // The tracker is created lazily, shared with onTouchEvent, and freed when a gesture ends.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastMotionX = x;
                // A touch during a snap catches the pages where they are.
                mDragging = !mScroller.isFinished();
                if (mDragging) {
                    mScroller.abortAnimation();
                    // Clearing the target stops the runnable from finishing the switch; the next
                    // release snaps from the caught scroll.
                    mNextIndex = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement past the slop from the down point starts a drag;
                // vertical movement never does.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    startDragging(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    // The children had this gesture, and onTouchEvent will not see its end, so the
                    // tracker is freed here.
                    releaseVelocityTracker();
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();
        int width = getWidth();
        int count = getAdapterCount();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    mNextIndex = -1;
                }
                mDownX = x;
                mLastMotionX = x;
                // onTouchEvent saw the down, so no child took it; the drag still waits for the
                // slop.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    startDragging(x);
                }
                if (mDragging) {
                    // A finger moving left lowers x and raises scrollX, which reveals the next
                    // page.
                    int scroll = getScrollX() + (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    // The drag reaches at most one width, and none past the first or last item: at
                    // position 0 the minimum is 0.
                    int min = mCurrentAdapterIndex > 0 ? -width : 0;
                    int max = mCurrentAdapterIndex < count - 1 ? width : 0;
                    scrollTo(Math.max(min, Math.min(scroll, max)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Also snaps when the finger lifts without dragging while the pages sit
                // off-centre, for example after catching a snap.
                if (mDragging || getScrollX() != 0) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    float velocityX = mVelocityTracker.getXVelocity();
                    // A positive velocity means the finger moved right, towards the previous page.
                    // The flings apply only if the scroll has not already gone the other way.
                    if (velocityX > mSnapVelocity && getScrollX() <= 0) {
                        snapToIndex(mCurrentAdapterIndex - 1);
                    } else if (velocityX < -mSnapVelocity && getScrollX() >= 0) {
                        snapToIndex(mCurrentAdapterIndex + 1);
                    } else {
                        // Otherwise the nearest page wins: with width 400, scrollX 250 rounds
                        // 0.625 to 1, giving the next page, and 150 rounds to 0, giving a snap
                        // back.
                        snapToIndex(mCurrentAdapterIndex
                                + (width == 0 ? 0 : Math.round(getScrollX() / (float) width)));
                    }
                }
                mDragging = false;
                releaseVelocityTracker();
                break;
        }
        // All events are consumed, so the gesture stays with this view.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mNextIndex == -1 && mScroller.isFinished() && getScrollX() != 0
                && getWidth() > 0) {
            // A subclass may keep the release from onTouchEvent: never leave the pages half-way.
            mDragging = false;
            releaseVelocityTracker();
            snapToIndex(mCurrentAdapterIndex + Math.round(getScrollX() / (float) getWidth()));
        }
        return handled;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            // The tracker goes back to its pool; the null makes the next gesture obtain a new one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
