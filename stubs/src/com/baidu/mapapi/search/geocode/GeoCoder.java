// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): answers from the place list of Places instead of Baidu's servers.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Geocoding. Answers reach the listener later, on the main thread.
 */
public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** Releases the search: no answer reaches the listener after this. */
	public void destroy() {
		mListener = null;
	}

	/** The address of the place nearest to the option's point. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		double best = Double.MAX_VALUE;
		for (PoiInfo poi : Places.all()) {
			double d = Places.distance(option.location, poi.location);
			if (d < best) {
				best = d;
				result.address = poi.address;
				result.error = SearchResult.ERRORNO.NO_ERROR;
			}
		}
		Places.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
