// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.core).
package com.baidu.mapapi.search.core;

/**
 * Base of every search answer: its error code.
 */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
