/*
 * Front end of the logging system: static d, e, s and p calls fan out to every LogCallback in
 * logCallback. init installs the crash handler, sets the log path, clears old log files, resets
 * the callback list to the console and file adapters and loads the switches from LogConfigFile, so
 * callbacks added before init are discarded. proxyCallback wraps a listener so that each call
 * through it is logged.
 */
package com.dortafen.util.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dortafen.util.log.callback.LogCallback;
import com.dortafen.util.log.csl.BaseCrashHandler;
import com.dortafen.util.log.csl.CLogAdapter;
import com.dortafen.util.log.csl.LogConstants;
import com.dortafen.util.log.file.FileLogAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class LogUtil {

	public static final int TYPE_NEED_DELETE = 0;
	public static final int TYPE_NOTHING = 1;
	public static final int TYPE_RENAME = 2;

	/**
	 * Also read by BaseCrashHandler, which sends crash reports to the same callbacks; it must not
	 * be changed while a log call is iterating it.
	 */
	public static List<LogCallback> logCallback = new ArrayList<LogCallback>(2);

	public static String getLogPath() {
		return FileLogAdapter.getLogPath();
	}

	public static void init(Context context, String logPath) {
		LogConstants.LOG_HEAD = "csl_";
		// The application context is preferred so the crash handler does not hold on to an
		// Activity.
		BaseCrashHandler.getInstance().init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		FileLogAdapter.setLogPath(context, logPath);
		FileLogAdapter.clearLog();
		logCallback.clear();
		logCallback.add(new CLogAdapter());
		logCallback.add(new FileLogAdapter());
		initForLocal(context);
	}

	public static void addLogCallback(LogCallback... callback) {
		if (callback != null) {
			for (LogCallback aCallback : callback) {
				logCallback.add(aCallback);
			}
		}
	}


	/**
	 * Keys "1" to "6" map to SWITCH_ANDROID, SWITCH_TASK_ANDROID, SWITCH_KPFILE, SWITCH_TASK_FILE,
	 * SWITCH_ENCRYPT_FILE and SWITCH_ENCRYPT_NET, each passing its current value as the default.
	 */
	public static void initForLocal(Context context) {
		LogConfigFile config = LogConfigFile.getInstance(context);
		LogConstants.SWITCH_ANDROID = config.loadBooleanKey("1", LogConstants.SWITCH_ANDROID);
		LogConstants.SWITCH_KPFILE = config.loadBooleanKey("3", LogConstants.SWITCH_KPFILE);
		LogConstants.SWITCH_TASK_FILE = config.loadBooleanKey("4", LogConstants.SWITCH_TASK_FILE);
		LogConstants.SWITCH_TASK_ANDROID = config.loadBooleanKey("2", LogConstants.SWITCH_TASK_ANDROID);
		LogConstants.SWITCH_ENCRYPT_FILE = config.loadBooleanKey("5", LogConstants.SWITCH_ENCRYPT_FILE);
		LogConstants.SWITCH_ENCRYPT_NET= config.loadBooleanKey("6", LogConstants.SWITCH_ENCRYPT_NET);
	}

	/**
	 * 获取设备IMEI，取不到时使用WiFi的MAC地址
	 */
	@SuppressLint("MissingPermission")
	private static String getIMEI(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String s = null;
		if (!TextUtils.isEmpty(tm.getDeviceId())) {
			s = replaceUrlChar(tm.getDeviceId());
		} else {
			WifiManager wifi = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			s = replaceUrlChar(info.getMacAddress());
		}
		return s;
	}

	private static String replaceUrlChar(String olds) {
		try {
			if (olds != null && !TextUtils.isEmpty(olds)) {
				olds = olds.replaceAll("[+=# :%$]", "_");
			}
		} catch (Exception e) {
		}
		return olds;
	}

	public static void d(String tag, String msg) {
		if (logCallback != null) {
			for (LogCallback i : logCallback) {
				i.d(tag, msg);
			}
		}
	}

	public static void e(String tag, String msg) {
		if (logCallback != null) {
			for (LogCallback i : logCallback) {
				i.e(tag, msg);
			}
		}
	}

	public static void s(String TAG, String msg) {
		if (logCallback != null) {
			// Frame 0 is s itself, so the trace starts at its caller, one "at
			// Class.method(File:line)" line per frame.
			StackTraceElement[] trace = (new Throwable()).getStackTrace();
			StringBuilder builder = new StringBuilder();
			for (int i = 1; i < trace.length; i++) {
				StackTraceElement st = trace[i];
				builder.append("at " + st.getClassName() + "."
						+ st.getMethodName() + "(" + st.getFileName() + ":"
						+ st.getLineNumber() + ") \n");
			}
			// The header names main or other thread plus process and thread IDs, and goes to each
			// callback with the message, a null message being sent as an empty string.
			String logContent = "当前执行环境: " + (Looper.getMainLooper() == Looper.myLooper() ? "主线程 ":"非主线程 ") + "进程:" + android.os.Process.myPid() + "; 线程:" + android.os.Process.myTid() + "\n" + builder.toString();
			for (LogCallback i : logCallback) {
				i.s(TAG, msg != null ? msg : "", logContent);
			}
		}
	}

	public static void p(String TAG, String msg, Object param) {
		// Concatenation prints a null param as "null".
		e(TAG, msg + "\n param :" + param);
	}

	public static void utilLog(String msg) {
	}

	public static <T> T proxyCallback(String TAG, T callback) {
		InvocationHandler invocationHandler = new LogProxyHandler(callback, TAG);

		ClassLoader loader = callback.getClass().getClassLoader();
		// getInterfaces returns only the interfaces the class itself declares, not a superclass's,
		// and T must be one of them or the cast fails at the call site.
		Class<?>[] ifaces = callback.getClass().getInterfaces();

		return (T) Proxy.newProxyInstance(loader, ifaces, invocationHandler);
	}

	public static <T> T proxyCallback(T callback) {
		return proxyCallback("proxyCallback", callback);
	}
}
