package com.garvirio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.android.R;

/**
 * Message dialog whose width and message padding the caller chooses. A button calls its listener
 * with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; a button without a listener only
 * dismisses.
 */
public class CustomizableDialog extends Dialog {

    public CustomizableDialog(Context context) {
        super(context, R.style.AlertDialog);
    }

    public static class Builder {
        private Context mContext;
        private int mLayoutMaxWidth;
        private CharSequence mMessage;
        private int[] mMessagePadding;
        private CharSequence mPositiveText, mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Width of the dialog in px; 0 uses 85% of the screen width.
         */
        public Builder setLayoutMaxWidth(int width) {
            mLayoutMaxWidth = width;
            return this;
        }

        public Builder setMessage(int resId) {
            mMessage = mContext.getText(resId);
            return this;
        }

        /**
         * Padding around the message, in px.
         */
        public Builder setMessagePadding(int left, int top, int right, int bottom) {
            mMessagePadding = new int[] { left, top, right, bottom };
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(resId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            mNegativeText = mContext.getText(resId);
            mNegativeListener = listener;
            return this;
        }

        public CustomizableDialog create() {
            final CustomizableDialog dialog = new CustomizableDialog(mContext);
            float density = mContext.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(6 * density);
            root.setBackground(bg);

            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setText(mMessage);
                message.setTextSize(16);
                message.setTextColor(Color.DKGRAY);
                message.setGravity(Gravity.CENTER);
                if (mMessagePadding != null) {
                    message.setPadding(mMessagePadding[0], mMessagePadding[1],
                            mMessagePadding[2], mMessagePadding[3]);
                } else {
                    message.setPadding(pad, pad, pad, pad);
                }
                root.addView(message);
            }

            if (mPositiveText != null || mNegativeText != null) {
                View line = new View(mContext);
                line.setBackgroundColor(Color.LTGRAY);
                root.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                if (mNegativeText != null) {
                    addButton(buttons, dialog, mNegativeText, mNegativeListener,
                            DialogInterface.BUTTON_NEGATIVE, Color.GRAY, pad);
                }
                if (mPositiveText != null) {
                    addButton(buttons, dialog, mPositiveText, mPositiveListener,
                            DialogInterface.BUTTON_POSITIVE, 0xFFFF6600, pad);
                }
                root.addView(buttons);
            }

            dialog.setContentView(root);
            int width = mLayoutMaxWidth > 0 ? mLayoutMaxWidth
                    : mContext.getResources().getDisplayMetrics().widthPixels * 85 / 100;
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        private void addButton(LinearLayout buttons, final CustomizableDialog dialog,
                CharSequence text, final DialogInterface.OnClickListener listener,
                final int which, int color, int pad) {
            TextView button = new TextView(mContext);
            button.setText(text);
            button.setTextSize(16);
            button.setTextColor(color);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, pad * 3 / 4, 0, pad * 3 / 4);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
