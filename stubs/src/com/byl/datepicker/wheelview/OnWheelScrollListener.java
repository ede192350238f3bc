/* Stand-in for the wheel picker library (com.byl.datepicker.wheelview), which no registry serves. */
package com.byl.datepicker.wheelview;

/** Told when a wheel starts and stops scrolling. */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
