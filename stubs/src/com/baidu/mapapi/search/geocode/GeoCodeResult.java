// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answer of an address-to-point search; the callers only reverse-geocode, so none is made.
 */
public class GeoCodeResult extends SearchResult {
}
