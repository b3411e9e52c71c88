package com.garvirio.android.widget;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Message bar that drops down below an anchor view (e.g. a title bar) and goes away by itself
 * after about two seconds.
 */
public class TopPopMsgWindow extends PopupWindow {
    private static final long SHOW_TIME = 2000;

    private Activity mActivity;
    private TextView mMessage;

    public TopPopMsgWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        mMessage = new TextView(activity);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessage.setTextColor(Color.WHITE);
        mMessage.setBackgroundColor(0xE6FF6600);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setPadding(pad, pad, pad, pad);
        setContentView(mMessage);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(false);
        setFocusable(false);
    }

    /**
     * Short prompt, e.g. the title of a SKU row still to be chosen, or a one-line message.
     */
    public void showToastMsg(String msg, View anchor) {
        show(msg, anchor);
    }

    /**
     * A full message.
     */
    public void showPopMsg(String msg, View anchor) {
        show(msg, anchor);
    }

    private void show(String msg, View anchor) {
        if (mActivity.isFinishing() || anchor == null) {
            return;
        }
        mMessage.setText(msg);
        showAsDropDown(anchor, 0, 0);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing() && !mActivity.isFinishing()) {
                    dismiss();
                }
            }
        }, SHOW_TIME);
    }
}
