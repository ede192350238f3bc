// Stand-in for the Baidu map SDK (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Turns points into view pixels (Mercator, 256 px world at zoom 0, the centre in the middle of the view).
 */
public class Projection {
	private final MapStatus mStatus;
	private final int mWidth;
	private final int mHeight;

	Projection(MapStatus status, int width, int height) {
		mStatus = status;
		mWidth = width;
		mHeight = height;
	}

	public Point toScreenLocation(LatLng point) {
		double world = 256 * Math.pow(2, mStatus.zoom);
		double x = (point.longitude - mStatus.target.longitude) / 360 * world;
		double y = (mercator(mStatus.target.latitude) - mercator(point.latitude)) / (2 * Math.PI) * world;
		return new Point((int) Math.round(mWidth / 2.0 + x), (int) Math.round(mHeight / 2.0 + y));
	}

	private static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
