/*
 * Writes debug messages at error level with tags prefixed "csl_test_", only while isDebug is set,
 * splitting long messages into numbered chunks.
 */
package com.dortafen.util;

import android.util.Log;

public class CLog {
	public static final int LOG_MAXLENGTH = 2000;
	public static boolean isDebug = true;
	
	public static void d(String tag, String msg) {
		if (isDebug) {
			tag = "csl_test_" + tag;
			e(tag, msg);
		}
	}
	
	public static void d(String msg) {
		d("", msg);
	}

	public static void e(String TAG, String msg) {
		int strLength = msg.length();
		int start = 0;
		int end = LOG_MAXLENGTH;
		// At most 100 chunks of LOG_MAXLENGTH: a 4500-char message logs tag0 (0–2000), tag1
		// (2000–4000) and tag2 (4000–4500), and text past 200000 chars is dropped.
		for (int i = 0; i < 100; i++) {
			if (strLength > end) {
				Log.e(TAG + i, msg.substring(start, end));
				start = end;
				end = end + LOG_MAXLENGTH;
			} else {
				Log.e(TAG + i, msg.substring(start, strLength));
				break;
			}
		}
	}
	
}
