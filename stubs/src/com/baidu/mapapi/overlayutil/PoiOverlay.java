// Stand-in for the overlay utility of Baidu's map demo (com.baidu.mapapi.overlayutil).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a search's places on a map as markers. Set it as the map's marker click listener and a
 * tap on one of its markers calls onPoiClick with that place's index in the result.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mBaiduMap;
	private PoiResult mPoiResult;
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	public PoiOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		mPoiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return mPoiResult;
	}

	/** Adds a marker for each place of the result. */
	public void addToMap() {
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(android.R.drawable.ic_dialog_map);
		for (PoiInfo poi : mPoiResult.getAllPoi()) {
			mMarkers.add((Marker) mBaiduMap.addOverlay(new MarkerOptions().position(poi.location).icon(icon)));
		}
	}

	/** Called when the place at index is tapped; true if handled. Does nothing here. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = mMarkers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
