/*
 * A ViewFlow that lets mostly vertical drags pass through to its children. Every event, in both
 * the intercept path and the touch path, is fed to a GestureDetector whose listener returns true
 * only when the horizontal part of a scroll or fling is larger than the vertical part. On
 * ACTION_MOVE, that result decides whether super sees the event, while every other action goes
 * straight to super.
 */
package com.garvirio.android.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class XYViewFlow extends ViewFlow {
    /**
     * All three constructors create this detector.
     */
    private GestureDetector mGestureDetector;

    public XYViewFlow(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new ProductDetailOnGestureListener());
    }

    public XYViewFlow(Context context, int sidebuffer) {
        super(context, sidebuffer);
        mGestureDetector = new GestureDetector(context, new ProductDetailOnGestureListener());
    }

    public XYViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new ProductDetailOnGestureListener());
    }


    /**
     * 只有水平滑动时才交给super判断是否拦截ACTION_MOVE事件
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector has to see every event, including DOWN, so that later scroll callbacks have
        // a starting event.
        boolean result = mGestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // For example, distanceX -12 and distanceY 5 give true, so super decides, while
                // distanceX 3 and distanceY 20 give false and the event stays with the child.
                if (result) {
                    /**
                     * 只有要拦截的时候才让super调用
                     */
                    return super.onInterceptTouchEvent(ev);
                } else {
                    /**
                     * 当手势是竖直滑动时,则不拦截,事件继续交给子view处理
                     */
                    return false;
                }
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The same rule applies while this view owns the gesture: a mostly vertical move is not
        // passed to super and returns false.
        boolean result = mGestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (result) {
                    return super.onTouchEvent(ev);
                } else {
                    return false;
                }
            default:
                // UP always reaches super, so a slow drag that ends without a fling still settles
                // on a page and ends the touch.
                return super.onTouchEvent(ev);
        }
    }

    /**
     * 手势监听器
     */
    private class ProductDetailOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The detector can pass a null first event, which is treated here as not horizontal.
            if (e1 != null && e2 != null) {
                // 水平方向速度大于竖直方向速度
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    return true;
                }
            }
            // Equal horizontal and vertical speeds count as vertical, so the fling is not claimed.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (e1 != null && e2 != null) {
                // As with flings, a tie between the two distances is treated as vertical.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    return true;
                }
            }
            return false;
        }
    }
}
