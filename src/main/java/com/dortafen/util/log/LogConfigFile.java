package com.dortafen.util.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The log switches kept on the device, in SharedPreferences.
 */
public class LogConfigFile {
	private static LogConfigFile INSTANCE = null;
	private SharedPreferences preferences;

	private LogConfigFile(Context context) {
		preferences = context.getSharedPreferences("log_config", Context.MODE_PRIVATE);
	}

	public static LogConfigFile getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (LogConfigFile.class) {
				INSTANCE = new LogConfigFile(context.getApplicationContext() != null ? context.getApplicationContext() : context);
			}
		}
		return INSTANCE;
	}

	/**
	 * The stored value of key, or defValue when none is stored.
	 */
	public boolean loadBooleanKey(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}
}
