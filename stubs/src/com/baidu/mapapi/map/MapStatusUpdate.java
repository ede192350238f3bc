// Stand-in for the Baidu map SDK (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A change of the map's status, made by MapStatusUpdateFactory.
 */
public final class MapStatusUpdate {
	/** New centre, or null to keep it. */
	private final LatLng mTarget;
	/** New zoom, or NaN to keep it. */
	private final float mZoom;

	MapStatusUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	MapStatus apply(MapStatus status) {
		return new MapStatus(mTarget != null ? mTarget : status.target, Float.isNaN(mZoom) ? status.zoom : mZoom);
	}
}
