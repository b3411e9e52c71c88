package com.garvirio.android.widget;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garvirio.android.R;

/**
 * Bottom sheet in the iOS action-sheet manner: the given view, full width, at the bottom of the
 * screen over a dimmed background.
 */
public class IOSBottomPopDialog {

    /**
     * Shows content in a new bottom dialog (cancelable, also by a touch outside) and returns it.
     * The dialog uses content's context, which must be an Activity.
     */
    public static Dialog showAlert(View content) {
        Dialog dialog = new Dialog(content.getContext(), R.style.AlertDialog);
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }
}
