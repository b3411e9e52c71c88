package com.garvirio.android.pay;

import android.text.TextUtils;

/**
 * The payment SDK's answer, resultStatus={9000};memo={...};result={...}. resultStatus "9000" is
 * paid, "8000" awaiting confirmation, anything else (e.g. "6001" cancelled) not paid.
 */
public class PayResult {
	private String mResultStatus;
	private String mResult;
	private String mMemo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// Split only before a known key, so a ';' inside a value stays in it.
		String[] parts = rawResult.split(";(?=(resultStatus|memo|result)=\\{)");
		for (String part : parts) {
			if (part.startsWith("resultStatus=")) {
				mResultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("memo=")) {
				mMemo = getValue(part, "memo");
			} else if (part.startsWith("result=")) {
				mResult = getValue(part, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return mResultStatus;
	}

	public String getMemo() {
		return mMemo;
	}

	public String getResult() {
		return mResult;
	}
}
