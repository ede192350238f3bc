// Stand-in for the Baidu location SDK (com.baidu.location).
package com.baidu.location;

/**
 * Receives LocationClient's fixes on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
