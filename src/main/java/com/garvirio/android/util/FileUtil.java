/*
 * Wraps one private SharedPreferences file plus java.util.Properties files. Each preference read
 * or write opens the file by name through getPreferences, and each write is committed
 * synchronously before the method returns. Properties files are read and written whole. Errors
 * there are logged and swallowed: a failed read returns null, and a failed write is only logged.
 */
package com.garvirio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key/value preferences and Properties files. The forms with and without a Context read and write
 * the same preferences file; the forms without one use the application context.
 */
public final class FileUtil {
	private static final ILogger logger = LoggerFactory.getLogger("FileUtil");

	public static final String PREFS_NAME = "garvirio_prefs";

	private FileUtil() {
	}

	private static SharedPreferences getPreferences(Context context) {
		// A null Context falls back to the application context, so callers without a Context can
		// pass null.
		if (context == null) {
			context = AppUtil.getAppContext();
		}
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String loadString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static String loadString(String key) {
		return loadString(AppUtil.getAppContext(), key);
	}

	/**
	 * A null value removes the key.
	 */
	public static void saveString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit() writes to disk before returning and reports whether it succeeded; that result
		// is not used here.
		editor.commit();
	}

	public static void saveString(String key, String value) {
		saveString(AppUtil.getAppContext(), key, value);
	}

	public static int loadInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static int loadInt(Context context, String key) {
		// An absent key reads as 0, which cannot be told apart from a stored 0.
		return loadInt(context, key, 0);
	}

	public static int loadInt(String key) {
		return loadInt(AppUtil.getAppContext(), key, 0);
	}

	public static void saveInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void saveInt(String key, int value) {
		saveInt(AppUtil.getAppContext(), key, value);
	}

	public static boolean loadBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns null when the file is missing or cannot be read.
	 */
	public static Properties readFileProperties(String path) {
		File file = new File(path);
		// A directory, a missing path or an unreadable file all return null before any stream is
		// opened.
		if (!file.isFile() || !file.canRead()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(in);
			return properties;
		} catch (Exception e) {
			logger.w("readFileProperties " + path + ": " + e);
			return null;
		} finally {
			// Runs on success and failure alike, so the stream is closed even when load() throws.
			close(in);
		}
	}

	public static void writeFileProperties(String path, Properties properties) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent directories are created first. If that fails, opening the stream throws,
		// and the error is logged below.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			// Opening the stream truncates the file, so any keys not in properties are lost.
			out = new FileOutputStream(file);
			// With a null comment, store() writes only its timestamp comment line before the
			// entries.
			properties.store(out, null);
		} catch (Exception e) {
			logger.w("writeFileProperties " + path + ": " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * Errors while closing are printed and not rethrown, so they never replace the caller's result
	 * or exception.
	 */
	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
