// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode).
package com.baidu.mapapi.search.geocode;

/**
 * Receives GeoCoder's answers on the main thread.
 */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
