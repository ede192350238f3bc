/* Stand-in for the wheel picker library (com.byl.datepicker.wheelview), which no registry serves. */
package com.byl.datepicker.wheelview;

/** Told when a wheel's current item changes. */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
