// Stand-in for the Baidu map SDK (com.baidu.mapapi): no native engine, no key check.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Starts the map SDK. As in Baidu's SDK, a MapView made before initialize() fails.
 */
public class SDKInitializer {
	private static boolean sInitialized;

	public static void initialize(Context context) {
		sInitialized = true;
	}

	/** Stand-in only: whether initialize() has run (MapView checks it). */
	public static boolean isInitialized() {
		return sInitialized;
	}
}
