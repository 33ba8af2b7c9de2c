/*
 * Process-wide uncaught-exception handler kept as a singleton. init remembers the previous default
 * handler and installs this one. On a crash it gathers the package version and Build fields into
 * infos, builds a JSON report with the stack trace and device details, and hands it to each
 * LogUtil callback's crash method before killing the process. init must run first, since the
 * report reads the stored context.
 */
package com.dortafen.util.log.csl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.dortafen.util.log.LogUtil;
import com.dortafen.util.log.callback.LogCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 未捕获异常处理接口
public class BaseCrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "csl_crash";

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// BaseCrashHandler实例
	private static BaseCrashHandler instance = null;
	// 程序的Contextc对象
	private Context mContext = null;
	// 用来存储设备信息和异常信息
	private Map<String, String> infos = new HashMap<String, String>();
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH_mm_ss");

	private BaseCrashHandler() {
	}

	public static BaseCrashHandler getInstance() {
		if (instance == null) {
			instance = new BaseCrashHandler();
		}
		return instance;
	}

	public void init(Context ctx) {
		mContext = ctx;
		// The earlier handler is kept so a null Throwable can still be passed on to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		// handleException returns false only for a null Throwable; any real crash is reported here
		// and ends the process with exit code 1 instead of reaching the previous handler.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		} else {
			collectDeviceInfo(mContext);
			notifyLog(ex);
		}
		return true;
	}

	private void notifyLog(Throwable ex) {
		try {
			JSONObject crashInfo = new JSONObject();
			// The title is ex.toString(), class name plus message, and it also prefixes each crash
			// line sent to the callbacks.
			crashInfo.put("crashtitle", "" + ex.toString());// 获取异常信息
			for (Map.Entry<String, String> entry : infos.entrySet()) {// 获取设备的详细信息
				String key = entry.getKey();
				String value = entry.getValue();
				crashInfo.put("" + key, "" + value);
			}
			crashInfo.put("exception", "" + ex.getClass().getName());
			crashInfo.put("crashtime", "" + System.currentTimeMillis());
			crashInfo.put("package", "" + mContext.getPackageName());
			crashInfo.put("devicename", "" + Build.MODEL);
			crashInfo.put("rom", "");
			crashInfo.put("thread", (Looper.getMainLooper() == Looper
					.myLooper()) ? "主线程 " : "非主线程 ");
			crashInfo.put("cpu", "" + Build.CPU_ABI);
			crashInfo.put("android", "" + Build.VERSION.SDK_INT);

			// 收集异常原因链的堆栈（结果未使用）
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			String result = writer.toString();

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			// The full stack trace of ex, including its causes, goes under "crash".
			crashInfo.put("crash", sw.toString());
			sw.close();
			pw.close();

			if ((LogUtil.logCallback != null)) {
				for (LogCallback i : LogUtil.logCallback) {
					// Each callback gets the title, a newline, then the whole JSON text.
					i.crash("crash", crashInfo.getString("crashtitle") + "\n" + crashInfo.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "an error occured while writing log file...", e);
		}
	}


	/**
	 * Entries accumulate in infos across calls, later puts replacing earlier values; the version
	 * keys end in a full-width colon.
	 */
	public void collectDeviceInfo(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = "" + pi.versionCode;
				infos.put("versionName：", versionName);
				infos.put("versionCode：", versionCode);
			}

			// Every declared field of Build is read with get(null); a field that is null or cannot
			// be read is skipped by the inner catch.
			Field[] fields = android.os.Build.class.getDeclaredFields(); // 反射机制
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				try {
					String value = field.get(null).toString();
					infos.put(name, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
			e.printStackTrace();
		}
	}
}
