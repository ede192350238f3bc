// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * The address found for a point.
 */
public class ReverseGeoCodeResult extends SearchResult {
	LatLng location;
	String address;

	/** The point that was asked about. */
	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}
}
