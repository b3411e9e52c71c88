/*
 * Covers an area with a centered column holding a spinner, a message and a retry text, and
 * switches it between a loading state and an error state. showLoading and showError make the view
 * visible, then call setState, which sets the message and the spinner's and retry text's
 * visibility. hide makes the whole view GONE. The retry text forwards taps to the RefreshListener
 * when one is set.
 */
package com.garvirio.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirio.android.R;

/**
 * Full-area state view: a spinner with a text while loading, or an error text with an optional
 * retry button that calls the RefreshListener.
 */
public class LoadingInfoView extends RelativeLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    private ProgressBar mProgressBar;
    private TextView mMessage;
    private TextView mRetry;
    private RefreshListener mRefreshListener;

    public LoadingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A background given in XML is kept; otherwise white keeps the covered views from showing
        // through.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // Touches must not reach the views underneath while this covers them.
        setClickable(true);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        mProgressBar = new ProgressBar(context);
        content.addView(mProgressBar, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mMessage = new TextView(context);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessage.setTextColor(Color.GRAY);
        mMessage.setGravity(Gravity.CENTER);
        // For example, at density 2 the padding is 24 px.
        int pad = (int) (12 * density);
        mMessage.setPadding(pad, pad, pad, pad);
        content.addView(mMessage, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mRetry = new TextView(context);
        mRetry.setText(R.string.widget_retry);
        mRetry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRetry.setTextColor(Color.WHITE);
        mRetry.setBackgroundColor(0xFFFF6600);
        mRetry.setGravity(Gravity.CENTER);
        // With pad 24: 48 px left and right, 16 px top and bottom (48 / 3 in integer division).
        mRetry.setPadding(pad * 2, pad * 2 / 3, pad * 2, pad * 2 / 3);
        mRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshListener != null) {
                    // With no listener set, taps on retry do nothing.
                    mRefreshListener.onRefresh();
                }
            }
        });
        content.addView(mRetry, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(content, lp);

        // The initial state must leave the visibility given in XML alone.
        setState(true, getResources().getString(R.string.widget_loading), false);
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void showLoading() {
        showLoading(getResources().getString(R.string.widget_loading));
    }

    public void showLoading(String msg) {
        // Visibility is set first, so a view hidden by hide() comes back.
        setVisibility(View.VISIBLE);
        setState(true, msg, false);
    }

    public void showError(boolean retryable) {
        showError(retryable, getResources().getString(R.string.widget_load_failed));
    }

    public void showError(boolean retryable, String msg) {
        setVisibility(View.VISIBLE);
        setState(false, msg, retryable);
    }

    /**
     * The loading calls pass retryable false, so retry is hidden whenever the spinner shows; error
     * calls hide the spinner.
     */
    private void setState(boolean loading, String msg, boolean retryable) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mMessage.setText(msg);
        mRetry.setVisibility(retryable ? View.VISIBLE : View.GONE);
    }

    public void hide() {
        // The spinner is hidden too; the next showLoading makes it visible again through setState.
        mProgressBar.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }
}
