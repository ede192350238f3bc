/*
 * Shows the user agreement layout with its title set; the title bar's back button only finishes
 * the screen.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.parkinglock.R;

/**
 * 用户协议
 */
public class AgreeParkingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since BaseActivity requests the no-title window feature
		// here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree_parking);
		((TextView) findViewById(R.id.title_title)).setText("用户协议");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
