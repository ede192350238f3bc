/*
 * Looks the app's own package up in PackageManager and returns its versionCode, returning 0 when
 * the lookup throws.
 */
package cn.elnetia.parkinglock.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version.
 */
public class PackageUtils {
	/** the manifest's versionCode, 0 if the package is not found */
	public static int getPackageCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
