/*
 * Global log switches and the tag prefix, kept as mutable statics that LogUtil.init and
 * initForLocal overwrite.
 */
package com.dortafen.util.log.csl;

public class LogConstants {
	public static final boolean SELF_DEBUG = false;

	public static boolean SWITCH_ANDROID = false;
	public static boolean SWITCH_KPFILE = true;
	public static boolean SWITCH_TASK_ANDROID = false;
	public static boolean SWITCH_TASK_FILE = false;
	public static boolean SWITCH_ENCRYPT_FILE = false;
	public static boolean SWITCH_ENCRYPT_NET = false;


	public static String LOG_HEAD = "csl_log_";

}
