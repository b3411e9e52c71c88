/*
 * Title-cases text word by word: each space-separated word gets an upper-case first letter and
 * lower-case rest, then words are rejoined with single spaces.
 */
package com.garvirio.android.util;

import android.text.TextUtils;

public class StringUtil {

	/**
	 * 将字符串中的英文单词首字母大写,其余字母小写
	 */
	public static String getCapitalizedString(String str) {
		try {
			// Runs of spaces split into empty words kept as "", so inner spacing survives: "hELLO
			// wORLD" becomes "Hello  World". Trailing spaces are dropped by split. Any exception,
			// including null input, returns the input unchanged.
			String[] words = str.split(" ");
			String[] capitalizedWords = new String[words.length];
			for (int i = 0; i < words.length; i++) {
				String subStr = words[i];
				if (TextUtils.isEmpty(subStr)) {
					capitalizedWords[i] = "";
				} else {
					subStr = subStr.substring(0, 1).toUpperCase()
							+ subStr.substring(1).toLowerCase();
					capitalizedWords[i] = subStr;
				}
			}
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < capitalizedWords.length; i++) {
				if (i == capitalizedWords.length - 1) {
					sb.append(capitalizedWords[i]);
				} else {
					sb.append(capitalizedWords[i] + " ");
				}
			}
			str = sb.toString();
		} catch (Exception e) {
		}
		return str;
	}

	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
}
