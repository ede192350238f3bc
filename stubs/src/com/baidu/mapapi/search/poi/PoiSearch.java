// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi): searches the place list of Places instead of Baidu's servers.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search. Answers reach the listener later, on the main thread.
 */
public class PoiSearch {
	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/** Releases the search: answers still to come reach no listener. */
	public void destroy() {
		mListener = null;
	}

	/** The places whose name holds the keyword within the radius of the location, one page of them. */
	public boolean searchNearby(PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo poi : Places.all()) {
			if (poi.name.contains(option.keyword) && Places.distance(option.location, poi.location) <= option.radius) {
				found.add(poi);
			}
		}
		final PoiResult result = new PoiResult();
		int from = option.pageNum * option.pageCapacity;
		if (from < 0 || from >= found.size()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.allPoi = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
		}
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		// Always true here; in Baidu's SDK the return value tells whether the request could be
		// sent.
		return true;
	}

	/** The place with the option's uid. */
	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		final PoiDetailResult result = new PoiDetailResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (PoiInfo poi : Places.all()) {
			if (poi.uid.equals(option.uid)) {
				result.error = SearchResult.ERRORNO.NO_ERROR;
				result.name = poi.name;
				result.address = poi.address;
			}
		}
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiDetailResult(result);
				}
			}
		});
		return true;
	}
}
