/*
 * Lays children out in rows, left to right. onMeasure and onLayout walk the children in the same
 * order with the same wrapping rule, so measured sizes match the positions given. A visible child
 * starts a new row when it would pass the right edge, unless it is first in its row. GONE children
 * take no space. The adapter fills the view through notifyCustomListView and receives the item
 * click listener.
 */
package com.garvirio.android.widget.linewrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Flow layout: children are placed left to right and wrap onto a new line when the next one does
 * not fit. The divider width and height are the horizontal and vertical gaps between them.
 * Children come from a LineWrapAdapter.
 */
public class LineWrapView extends ViewGroup {
    /**
     * Horizontal gap between neighbours and vertical gap between rows, in pixels.
     */
    private int mDividerWidth;
    private int mDividerHeight;
    private LineWrapAdapter mAdapter;

    public LineWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerWidth(int width) {
        mDividerWidth = width;
        requestLayout();
    }

    public void setDividerHeight(int height) {
        mDividerHeight = height;
        requestLayout();
    }

    /**
     * Fills this view with the adapter's item views.
     */
    public void setAdapter(LineWrapAdapter adapter) {
        mAdapter = adapter;
        adapter.notifyCustomListView(this);
    }

    /**
     * Set the adapter first: the listener goes to the adapter's item views.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(listener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width, rows never wrap and all children share one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        // A child may measure as wide as the whole spec size; padding is not subtracted here.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
        // Children choose their own height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x > 0 puts a child wider than the row alone on its own row instead of leaving an
            // empty one. Example: maxLineWidth 300, gap 10, widths 120, 120, 120 give x of 0, then
            // 130, then 260; 260 + 120 > 300, so the third wraps.
            if (x > 0 && x + w > maxLineWidth) {
                height += lineHeight + mDividerHeight;
                x = 0;
                lineHeight = 0;
            }
            // Taken before the gap is added, so the trailing gap never counts toward the width.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + mDividerWidth;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last row's height is added without a following gap; with no visible children the
        // height is 0.
        height += lineHeight;

        // EXACTLY uses the given size; otherwise the widest row plus padding, limited to the spec
        // size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width,
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap test as onMeasure, but offset by the left padding and bounded by the width
            // actually assigned.
            if (x > getPaddingLeft() && x + w > maxRight) {
                y += lineHeight + mDividerHeight;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mDividerWidth;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
