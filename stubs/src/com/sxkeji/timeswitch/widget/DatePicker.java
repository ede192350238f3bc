/* Stand-in for the time switch picker widgets (com.sxkeji.timeswitch.widget), which no registry serves. */
package com.sxkeji.timeswitch.widget;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;

/** A date picker handed on to the framework's; tells its listener the month as 1-12 and the day of the week. */
public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(final OnChangeListener listener) {
		setOnDateChangedListener(new OnDateChangedListener() {
			@Override
			public void onDateChanged(android.widget.DatePicker view, int year, int month, int day) {
				Calendar c = Calendar.getInstance();
				c.set(year, month, day);
				listener.onChange(year, month + 1, day, c.get(Calendar.DAY_OF_WEEK));
			}
		});
	}

	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}
}
