/*
 * Reads Constant's flags on every call, so a change takes effect at once. Level 111 needs only the
 * master flag, while 112 and every other level also need their own flag.
 */
package cn.elnetia.parkinglock.utils;

import android.util.Log;

/**
 * Logging switched by Constant's flags: 111 is info, 112 debug, any other level verbose.
 */
public class LogManager {
	// Each LOGOFF flag switches its logging on when true: LOGOFF all, LOGOFF_DEBUG 112, LOGOFF_VERBOSE the rest.
	public static void LogShow(String tag, String msg, int level) {
		if (!Constant.LOGOFF) {
			return;
		}
		if (level == 111) {
			Log.i(tag, msg);
		} else if (level == 112) {
			if (Constant.LOGOFF_DEBUG) {
				Log.d(tag, msg);
			}
		} else if (Constant.LOGOFF_VERBOSE) {
			Log.v(tag, msg);
		}
	}
}
