/* Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. */
package com.umeng.message;

import android.content.Context;

/** Remembers whether push was enabled; there is no push service behind it. */
public class PushAgent {

	private static PushAgent instance;
	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/**
	 * Only sets a flag; the Umeng SDK registers the device with Umeng's servers here.
	 */
	public void enable() {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
