/*
 * Launches an app by package name. If it is not installed, it opens the app's store page through a
 * market: link, and if nothing handles that link, through the store's web page.
 */
package com.garvirio.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens another app by its package name, or its store page when it is not installed.
 */
public final class OpenAppUtils {

	private OpenAppUtils() {
	}

	public static void startNewActivity(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}
		// FLAG_ACTIVITY_NEW_TASK lets the call work when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Reached when no app handles the market: link; a browser then opens the same store
			// page.
			Intent web = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(web);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		}
	}
}
