/*
 * Shows the product introduction layout with its title set; the title bar's back button finishes
 * the screen.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.parkinglock.R;

/**
 * 产品介绍
 */
public class ProduceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first so BaseActivity's no-title request comes before setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.produce);
		((TextView) findViewById(R.id.title_title)).setText("产品介绍");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
