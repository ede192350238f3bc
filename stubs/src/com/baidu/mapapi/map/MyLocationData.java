// Stand-in for the Baidu map SDK (com.baidu.mapapi.map).
package com.baidu.mapapi.map;

/**
 * Data of the map's location dot.
 */
public class MyLocationData {
	public final double latitude;
	public final double longitude;
	/** Accuracy radius in metres. */
	public final float accuracy;
	/** Heading in degrees. */
	public final float direction;

	MyLocationData(Builder builder) {
		latitude = builder.mLatitude;
		longitude = builder.mLongitude;
		accuracy = builder.mAccuracy;
		direction = builder.mDirection;
	}

	public static class Builder {
		private double mLatitude;
		private double mLongitude;
		private float mAccuracy;
		private float mDirection;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			mDirection = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
