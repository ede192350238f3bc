// Stand-in for the Baidu location SDK (com.baidu.location): the device's position comes from a setting.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's locator. After start() it gives a fix to its listeners on the main thread, then
 * one every scan span (if 1000 ms or more) until stop(). The fix is the system property
 * baidu.location ("lat,lng"), else the first place of /parking-data.json, read at each fix,
 * with an accuracy of 10 m.
 */
public class LocationClient {
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private final Runnable mFix = new Runnable() {
		@Override
		public void run() {
			BDLocation location = currentFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
			if (mStarted && mOption.getScanSpan() >= 1000) {
				mMain.postDelayed(this, mOption.getScanSpan());
			}
		}
	};

	/**
	 * The context is ignored, while Baidu's client uses it to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/** Starts locating, or locates again at once when already started. */
	public void start() {
		mStarted = true;
		mMain.removeCallbacks(mFix);
		mMain.post(mFix);
	}

	public void stop() {
		mStarted = false;
		mMain.removeCallbacks(mFix);
	}

	private static BDLocation currentFix() {
		String setting = System.getProperty("baidu.location");
		if (setting != null) {
			String[] latLng = setting.split(",");
			return new BDLocation(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()), 10);
		}
		PoiInfo first = Places.all().get(0);
		return new BDLocation(first.location.latitude, first.location.longitude, 10);
	}
}
