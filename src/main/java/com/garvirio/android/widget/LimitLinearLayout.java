/*
 * Caps a LinearLayout's measured height by rewriting the height spec before the normal measure.
 * setMaxHeight stores the cap and requests a layout; a cap of 0 or less leaves measuring
 * unchanged.
 */
package com.garvirio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that never grows taller than its max height (0 = no limit).
 */
public class LimitLinearLayout extends LinearLayout {
    private int mMaxHeight;

    public LimitLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // Cap 300: AT_MOST 500 becomes AT_MOST 300, EXACTLY 500 becomes EXACTLY 300, and
            // UNSPECIFIED becomes AT_MOST 300; AT_MOST 200 is left as it is.
            if (mode == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight,
                        mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
