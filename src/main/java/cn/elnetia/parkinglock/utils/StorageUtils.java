/*
 * Returns the app's external files folder, creating it if it is absent. It returns null when
 * external storage is unavailable, when mkdirs fails or when the folder cannot be written.
 */
package cn.elnetia.parkinglock.utils;

import android.content.Context;

import java.io.File;

/**
 * Where downloads go.
 */
public class StorageUtils {
	/** the app's external files folder if it is writable, else null */
	public static File getStoragePath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
			return dir;
		}
		return null;
	}
}
