/*
 * Sink for debug, error, stack-context and crash log lines.
 */
package com.dortafen.util.log.callback;

public interface LogCallback {
	void d(String tag, String msg);

	void e(String tag, String msg);

	void s(String tag, String msg, String content);

	void crash(String tag, String msg);
}
