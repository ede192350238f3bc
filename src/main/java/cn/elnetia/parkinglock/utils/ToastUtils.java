/*
 * Shows short toasts. As Toast requires, calls must come from a thread with a Looper, normally the
 * main thread.
 */
package cn.elnetia.parkinglock.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {
	public static void displayShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** the network failure toast */
	public static void displayFailureToast(Context context) {
		displayShortToast(context, "网络连接失败");
	}
}
