package com.dortafen.util.log.csl;

import android.util.Log;

import com.dortafen.util.log.callback.LogCallback;

/**
 * Writes LogUtil output to Android's log, tagged with LogConstants.LOG_HEAD.
 */
public class CLogAdapter implements LogCallback {

	@Override
	public void d(String tag, String msg) {
		Log.d(LogConstants.LOG_HEAD + tag, "" + msg);
	}

	@Override
	public void e(String tag, String msg) {
		Log.e(LogConstants.LOG_HEAD + tag, "" + msg);
	}

	@Override
	public void s(String tag, String msg, String content) {
		// The stack and thread info are added only when SWITCH_TASK_ANDROID is on.
		Log.i(LogConstants.LOG_HEAD + tag, msg + "\n" + (LogConstants.SWITCH_TASK_ANDROID ? content : ""));
	}

	@Override
	public void crash(String tag, String msg) {
		Log.e(LogConstants.LOG_HEAD + tag, "" + msg);
	}
}
