package com.garvirio.android.util;

import android.text.TextUtils;

public class StringUtil {

	/**
	 * 将字符串中的英文单词首字母大写,其余字母小写
	 */
	public static String getCapitalizedString(String str) {
		try {
			String[] tmp1 = str.split(" ");
			String[] tmp = new String[tmp1.length];
			for (int i = 0; i < tmp1.length; i++) {
				String subStr = tmp1[i];
				if (TextUtils.isEmpty(subStr)) {
					tmp[i] = "";
				} else {
					subStr = subStr.substring(0, 1).toUpperCase()
							+ subStr.substring(1).toLowerCase();
					tmp[i] = subStr;
				}
			}
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < tmp.length; i++) {
				if (i == tmp.length - 1) {
					sb.append(tmp[i]);
				} else {
					sb.append(tmp[i] + " ");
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
