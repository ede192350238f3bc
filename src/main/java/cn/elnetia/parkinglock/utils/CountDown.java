/*
 * Wraps CountDownTimer with a 60-second span and one-second ticks; the caller starts it. The
 * view's original text is captured at construction so that onFinish can restore it.
 */
package cn.elnetia.parkinglock.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts a button down for 60 seconds after the SMS is sent: disabled in the waiting colour while
 * counting, then enabled again in the normal colour with its text restored.
 */
public class CountDown extends CountDownTimer {
	private final TextView view;
	private final int normalColor;
	private final int waitColor;
	private final CharSequence text;

	public CountDown(TextView view, int normalColor, int waitColor) {
		super(60 * 1000, 1000);
		this.view = view;
		this.normalColor = normalColor;
		this.waitColor = waitColor;
		// Captured once here, so any text set on the view during the countdown is overwritten by
		// onFinish.
		this.text = view.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setEnabled(false);
		view.setTextColor(waitColor);
		// Rounds up to whole seconds: with 59001 ms left it shows 60, and with 1 ms left it shows
		// 1.
		view.setText((millisUntilFinished + 999) / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		view.setEnabled(true);
		view.setTextColor(normalColor);
		view.setText(text);
	}
}
