/* Stand-in for the wheel picker library (com.byl.datepicker.wheelview), which no registry serves. */
package com.byl.datepicker.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.byl.datepicker.wheelview.adapter.ArrayWheelAdapter;

/** A wheel of text items, handed on to the framework's NumberPicker; not cyclic by default. */
public class WheelView extends NumberPicker {

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWrapSelectorWheel(false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int state) {
				if (scrollState == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE) {
					for (OnWheelScrollListener l : scrollingListeners) {
						l.onScrollingStarted(WheelView.this);
					}
				} else if (scrollState != SCROLL_STATE_IDLE && state == SCROLL_STATE_IDLE) {
					for (OnWheelScrollListener l : scrollingListeners) {
						l.onScrollingFinished(WheelView.this);
					}
				}
				scrollState = state;
			}
		});
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				for (OnWheelChangedListener l : changingListeners) {
					l.onChanged(WheelView.this, oldVal, newVal);
				}
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		String[] values = new String[adapter.getItemsCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = adapter.getItemText(i).toString();
		}
		setDisplayedValues(null);
		setMinValue(0);
		// With an empty adapter this passes -1, which NumberPicker rejects with
		// IllegalArgumentException; the library's WheelView shows an empty wheel instead.
		setMaxValue(values.length - 1);
		setDisplayedValues(values);
	}

	public void setCurrentItem(int index) {
		// NumberPicker clamps an out-of-range index and does not call the changing listeners on
		// setValue, while the library's WheelView ignores such an index when not cyclic and
		// notifies its changing listeners.
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	/** No-op: NumberPicker always shows three items and has no setting for it. */
	public void setVisibleItems(int count) {
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
}
