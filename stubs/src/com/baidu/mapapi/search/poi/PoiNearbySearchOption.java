// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * A nearby search: keyword, centre, radius in metres, and the page, numbered from 0 as in
 * Baidu's SDK, of 10 places.
 */
public class PoiNearbySearchOption {
	String keyword;
	LatLng location;
	int radius;
	int pageNum;
	int pageCapacity = 10;

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}

	public PoiNearbySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
