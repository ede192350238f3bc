/*
 * Common parent of the app's simple screens; it removes the window title before any subclass calls
 * setContentView.
 */
package cn.elnetia.parking.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the app's screens: each draws its own title bar.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
