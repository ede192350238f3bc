/* Stand-in for the wheel picker library (com.byl.datepicker.wheelview), which no registry serves. */
package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

/** The items a WheelView shows, as text. */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An index outside the array throws here; the library's adapter returns null for it.
		return items[index].toString();
	}
}
