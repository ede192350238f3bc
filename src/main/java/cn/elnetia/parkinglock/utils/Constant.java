/*
 * Holds app-wide compile-time settings: log switches, server base URLs, payment identifiers and
 * the first-run flag values. Because they are static final primitives and strings, callers get
 * these values inlined when they compile.
 */
package cn.elnetia.parkinglock.utils;

public class Constant {
	public static final boolean LOGOFF_DEBUG = false;
	public static final boolean LOGOFF_VERBOSE = false;
	public static final boolean LOGOFF = true;

	public static final String ROOT_PATH = "http://share.vendor.example/portal/services/";
	public static final String ROOT_PATH1 = "http://share.vendor.example/servlet/";
	public static final String ROOT_PATH2 = "http://share.vendor.example/";
	/**
	 * Base of the bind request URL. ResultActivity appends the servlet name directly, so this
	 * value must keep its trailing slash.
	 */
	public static final String ROOT_CESHI = "http://www.service.example/app/servlet/";
	public static final String ROOT_CESHI1 = "http://192.168.1.102:9999/tcsw";
	public static final String ROOT_PATH5 = "http://192.168.1.101:9999/tcsw/servlet/";
	public static final String ROOT_PATH6 = "http://192.168.1.102:9999/tcsw";
	public static final String ROOT_PATH4 = "http://www.vendor.example/";
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String MCH_ID = "YOUR_MCH_ID";
	public static final String APP_ID = "YOUR_APP_ID";

	public static final String IS_FIRST_RUN = "isFirstRun";
	public static final int IS_FIRST = -1;
	public static final int NOT_FIRST = 1;
}
