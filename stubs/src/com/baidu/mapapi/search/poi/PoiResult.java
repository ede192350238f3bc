// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * One page of a nearby search.
 */
public class PoiResult extends SearchResult {
	/**
	 * Only the list is kept; Baidu's PoiResult also gives total and current page numbers.
	 */
	List<PoiInfo> allPoi;

	/** The page's places; null when none was found. */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
