/*
 * Appends timestamped log entries to text files in a shared static directory and prunes old
 * entries there. Each of d, e, s and crash tags its message with a level letter and hands it to
 * writeCharToLogFile, which formats the entry and appends it to the log file, or to the crash file
 * for level C. Both file names embed a time captured once when the class is initialized, so all
 * writes after that go to the same pair of files. setLogPath replaces the directory for every
 * later write and for clearLog, which deletes entries older than ten days.
 */
package com.dortafen.util.log.file;

import android.content.Context;
import android.os.Environment;

import com.dortafen.util.log.callback.LogCallback;
import com.dortafen.util.log.csl.LogConstants;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogAdapter implements LogCallback {
	/**
	 * Relative default directory, used until setLogPath replaces it; it ends in a separator
	 * because file names are appended to it directly.
	 */
	private static String logPath = "synoto/log/";
	/**
	 * Month-day_hour_minute_second, taken once at class initialization, so the two file names
	 * never change afterwards.
	 */
	private static String initTime = new SimpleDateFormat("MM-dd_HH_mm_ss").format(new java.util.Date());

	/**
	 * 设置日志存储地址,路径末尾追加以包名命名的目录;
	 */
	public static void setLogPath(Context ctx, String path){
		// External storage is used only when mounted; otherwise the path is placed under the
		// download cache directory.
		boolean hasSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if(hasSDCard){
			logPath = new File(Environment.getExternalStorageDirectory().toString() + File.separator + path).getAbsolutePath();
			// Example: path "app/log" and package "p" give "<root>/app/log/p/"; the trailing
			// separator lets callers append a file name directly.
			logPath = logPath + File.separator + ctx.getPackageName() + File.separator;
		}else {
			logPath = new File(Environment.getDownloadCacheDirectory().toString() + File.separator + path).getAbsolutePath();
			logPath = logPath + File.separator + ctx.getPackageName() + File.separator;
		}
	}

	public static String getLogPath(){
		// Full path of the regular log file only; crash entries go to a separate file.
		return logPath + getNowLogFileName();
	}

	public static void clearLog() {
		try{
			File logRoot = new File(logPath);
			// Only the directory's direct entries are tested; nowTime is read once, so every entry
			// is compared with the same instant, and ten days is 864,000,000 ms.
			File[] needRemoveLog = logRoot.listFiles(new FileFilter() {
				long nowTime = System.currentTimeMillis();
				@Override
				public boolean accept(File file) {
					// older than 10 days
					return nowTime - file.lastModified() > (1000l * 3600 * 24 * 10);
				}
			});
			// listFiles returns null when the directory does not exist or cannot be read.
			if(needRemoveLog != null){
				for (File f : needRemoveLog) {
					deleteDir(f);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Depth-first, because File.delete fails on a non-empty directory; the first failure returns
	 * false and leaves the remaining children in place.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}


	@Override
	public void d(String TAG, String data) {
		writeCharToLogFile("D", TAG, data);
	}

	@Override
	public void e(String TAG, String data) {
		writeCharToLogFile("E", TAG, data);
	}

	@Override
	public void s(String TAG, String data, String task) {
		// With SWITCH_TASK_FILE off, the message just gains a trailing newline and the task text
		// is dropped.
		data = data +"\n"+ (LogConstants.SWITCH_TASK_FILE ? task: "");
		writeCharToLogFile("T", TAG, data);
	}
	
	@Override
	public void crash(String TAG, String data) {
		writeCharToLogFile("C", TAG, data);
	}

	public static void writeCharToLogFile(String level, String tag, String msg) {
		// Formatters are created per call, so concurrent writers never share a SimpleDateFormat,
		// which is not thread-safe.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(new java.util.Date());
		dDateFormat.format(new java.util.Date());
		try {
			// The regex matches the literal four characters backslash, n, backslash, t and turns
			// them into a real newline and tab, matching the indent placed after the tag line.
			String logString = "[" + level + "]" + date + "->  " + tag +"\n\t"+ msg.replaceAll("\\\\n\\\\t", "\n\t")+"\n";
			String filePath;
            if("C".equals(level)){
                filePath = logPath + getNowCrashFileName();
            }else{
                filePath = logPath + getNowLogFileName();
            }

			File file = new File(filePath);
			 // Parent directories are created on the first write to a new file.
			 if (!file.exists()) {
				File dir = new File(file.getParent());
				dir.mkdirs();
                file.createNewFile();
			}
			// Append mode; the stream is opened and closed for each entry, so nothing stays
			// buffered between calls.
			FileOutputStream outStream = new FileOutputStream(file, true);
			outStream.write(logString.getBytes());
			outStream.close();
		} catch (Exception ex) {
		}
	}

	public static String getNowLogFileName(){
		return "log_" + initTime + ".txt";
	}

    public static String getNowCrashFileName(){
        return "crash_" + initTime + ".txt";
    }


}
