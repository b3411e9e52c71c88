package com.garvirio.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows messages through one Toast, so a new message replaces the one on screen.
 */
public final class ToastUtil {

	private static Toast mToast;

	private ToastUtil() {
	}

	public static void showMessage(Context context, String message, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), message, duration);
		} else {
			mToast.setText(message);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
