/* Stand-in for the time switch picker widgets (com.sxkeji.timeswitch.widget), which no registry serves. */
package com.sxkeji.timeswitch.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A 24-hour time picker handed on to the framework's. */
public class TimePicker extends android.widget.TimePicker {

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIs24HourView(true);
	}

	public void setOnChangeListener(final OnChangeListener listener) {
		setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(android.widget.TimePicker view, int hour, int minute) {
				listener.onChange(hour, minute);
			}
		});
	}

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}
}
