/*
 * At application start, before any activity, initialises the universal image loader once per
 * process with its default configuration. It also keeps the current reservation in static fields
 * that every screen shares. Those fields live only as long as the process and are not saved, so
 * after a restart they are back to null and false.
 */
package cn.elnetia.parkinglock.utils;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the reservation in progress and sets up the image loader.
 */
public class MyApplication extends Application {
	/** id of the order whose lock is opened and closed */
	public static String nowOrderid;
	/** mac of the reserved lock */
	public static String reservation_mac;
	/** name of the reserved lock */
	public static String reservation_name;
	/** true when the reservation is of a personal space, paid when its lock closes */
	public static boolean isPAy;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
