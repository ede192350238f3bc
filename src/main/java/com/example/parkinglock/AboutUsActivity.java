/*
 * A title-barred screen showing the app's label and version name; the back button finishes it.
 */
package com.example.parkinglock;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.elnetia.parking.activity.BaseActivity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		((TextView) findViewById(R.id.title_title)).setText("关于我们");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		String verName = "";
		try {
			// Looks the package up by a fixed name rather than getPackageName. If no installed
			// package has that name, the exception leaves verName empty and only the prefix is
			// shown.
			verName = getPackageManager().getPackageInfo("com.example.parkinglock", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText("版本号：" + verName);
	}
}
