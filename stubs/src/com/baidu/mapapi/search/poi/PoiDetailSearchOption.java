// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi).
package com.baidu.mapapi.search.poi;

/**
 * Which place's details to fetch.
 */
public class PoiDetailSearchOption {
	String uid;

	public PoiDetailSearchOption poiUid(String uid) {
		this.uid = uid;
		return this;
	}
}
