/*
 * Shows a radar-style scan screen whose scan image spins without end. initview starts the
 * rotation; fillData has an empty body. Once the window gains or loses focus and layout exists,
 * onWindowFocusChanged reads the scan image's bounds and works out half its width and height as
 * centre values.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.parkinglock.R;

/**
 * 雷达界面
 */
public class RadarActivity extends BaseActivity{
	private ImageView im_scan;//scan图片
	private LinearLayout ll_scanText;//扫描的文字
	private ProgressBar pb_loding;
	private ImageView im_dian;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radar);
		initview();
	}
	
	

	private void initview() {
		im_scan = (ImageView) findViewById(R.id.im_scan);
		// The pivot sits at 50% of the image's width and 90% of its height, so it turns about a
		// point near its bottom centre, one full turn every 2000 ms.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.9f);
		rotateAnimation.setDuration(2000);//设置动画的执行时间
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		im_scan.startAnimation(rotateAnimation);
		fillData();
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// These bounds are zero until layout, which is why they are read here and not in onCreate.
		// For example, left 100 and right 400 give width 300, so centerX is 150.
		int left = im_scan.getLeft();
		int right = im_scan.getRight();
		int width = right - left;
		int radioWidth = width / 2;
		int top = im_scan.getTop();
		int bottom = im_scan.getBottom();
		int centerX = radioWidth;
		int centerY = (bottom - top)/2;
	}
	private void fillData() {
	}
}
