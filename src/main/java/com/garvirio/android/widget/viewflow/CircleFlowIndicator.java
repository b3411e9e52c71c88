/*
 * Draws a row of dots, one for each item counted by the attached ViewFlow's getViewsCount, with
 * one filled dot whose place follows the flow. The flow pushes updates in: onScrolled passes an
 * absolute horizontal scroll offset and onSwitched passes a position, and both end in a redraw.
 * onDraw divides the offset by the flow's width and wraps the result by the dot count, so a
 * fractional value puts the filled dot between two dots.
 */
package com.garvirio.android.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dots for a ViewFlow: one per real item (the flow's side buffer, since the adapter may be
 * endless), the filled one following the flow's scroll position modulo that count.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private ViewFlow mViewFlow;
    private int mCurrentScroll;
    private int mPosition;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled to pixels, so at density 2 the radius is 8 px and the
        // gap is 12 px.
        mRadius = 4 * density;
        mGap = 6 * density;
        mPaintInactive.setStyle(Paint.Style.FILL);
        mPaintInactive.setColor(0x88FFFFFF);
        mPaintActive.setStyle(Paint.Style.FILL);
        mPaintActive.setColor(Color.WHITE);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        // The measured width depends on the dot count read from the flow, so a new flow needs a
        // new measure as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        mCurrentScroll = h;
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        mPosition = position;
        if (mViewFlow != null) {
            // Rewrites the offset to match the new position, so a redraw before the next scroll
            // event puts the dot on that position.
            mCurrentScroll = position * mViewFlow.getWidth();
        }
        invalidate();
    }

    private int getCount() {
        return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // With no flow or a zero count nothing is drawn, which also guarantees that mViewFlow is
        // non-null further down.
        if (count <= 0) {
            return;
        }
        float step = 2 * mRadius + mGap;
        float total = count * 2 * mRadius + (count - 1) * mGap;
        // The row is centred in the padded area. For example, with 3 dots, radius 4, gap 6 and
        // width 100 without padding, total is 36, left is 36, and the centres fall at 36, 50 and
        // 64.
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintInactive);
        }
        int flowWidth = mViewFlow.getWidth();
        // Before the flow has a width, the last switched position is used.
        float position = flowWidth > 0 ? mCurrentScroll / (float) flowWidth : mPosition;
        // With flow width 400 and scroll 2600, the position is 6.5; modulo 3 it becomes 0.5, which
        // puts the dot halfway between the first and second dots.
        position = position % count;
        if (position < 0) {
            position += count;
        }
        // Between the last item and the first the dot waits on the last one.
        position = Math.min(position, count - 1);
        canvas.drawCircle(left + position * step, cy, mRadius, mPaintActive);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The extra pixel covers the fraction lost by the int cast. With no dots, the width is
        // only the padding plus 1.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mGap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
