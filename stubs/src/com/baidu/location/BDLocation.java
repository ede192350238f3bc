// Stand-in for the Baidu location SDK (com.baidu.location).
package com.baidu.location;

/**
 * A location fix.
 */
public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;

	public BDLocation(double latitude, double longitude, float radius) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return mRadius;
	}
}
