// Stand-in for the Baidu map SDK's LBS cloud search (com.baidu.mapapi.cloud): the app only releases it.
package com.baidu.mapapi.cloud;

/**
 * The cloud search singleton; destroy() releases it, the next getInstance() makes a new one.
 */
public class CloudManager {
	private static CloudManager sInstance;

	public static synchronized CloudManager getInstance() {
		if (sInstance == null) {
			sInstance = new CloudManager();
		}
		return sInstance;
	}

	public void destroy() {
		synchronized (CloudManager.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}
}
