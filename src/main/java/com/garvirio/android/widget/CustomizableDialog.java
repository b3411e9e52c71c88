package com.garvirio.android.widget;

import android.content.Context;

import com.garvirio.android.view.CustomDialog;

/**
 * Message dialog whose width and message padding the caller chooses. A button calls its listener
 * with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; a button without a listener only
 * dismisses.
 */
public class CustomizableDialog extends CustomDialog {

    public CustomizableDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Width of the dialog in px; 0 uses 85% of the screen width.
         */
        public Builder setLayoutMaxWidth(int width) {
            mLayoutMaxWidth = width;
            return this;
        }

        /**
         * Padding around the message, in px.
         */
        public Builder setMessagePadding(int left, int top, int right, int bottom) {
            mMessagePadding = new int[] { left, top, right, bottom };
            return this;
        }

        @Override
        protected CustomDialog newDialog(Context context) {
            return new CustomizableDialog(context);
        }

        @Override
        public CustomizableDialog create() {
            return (CustomizableDialog) super.create();
        }
    }
}
