// Stand-in for the Baidu location SDK (com.baidu.location).
package com.baidu.location;

/**
 * How LocationClient locates. The stand-in has one source of fixes, so only the scan span
 * changes what it does.
 */
public class LocationClientOption {
	private int mScanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; below 1000 locates once per start(). */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}
}
