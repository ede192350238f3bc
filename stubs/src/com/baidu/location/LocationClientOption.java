// Stand-in for the Baidu location SDK (com.baidu.location).
package com.baidu.location;

/**
 * How LocationClient locates. The stand-in has one source of fixes, so only the scan span
 * changes what it does.
 */
public class LocationClientOption {
	private boolean mOpenGps;
	private String mCoorType = "gcj02";
	private int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public boolean isOpenGps() {
		return mOpenGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public String getCoorType() {
		return mCoorType;
	}

	/** Milliseconds between fixes; below 1000 locates once per start(). */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}
}
