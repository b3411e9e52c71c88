package com.garvirio.android.util;

import android.os.Build;

/**
 * Facts about the device sent when it registers for push messages.
 */
public final class DeviceUtil {

	private DeviceUtil() {
	}

	public static String getosVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model == null) {
			return manufacturer;
		}
		if (manufacturer == null || model.startsWith(manufacturer)) {
			return model;
		}
		return manufacturer + " " + model;
	}
}
