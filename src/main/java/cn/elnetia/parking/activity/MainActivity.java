/*
 * Hosts the four bottom tabs over a single fragment back stack whose bottom entry is always
 * LockFragment. Selecting another tab pops back down to that entry, hides LockFragment and adds a
 * fresh fragment for the tab, so a switch leaves two entries; back pops that entry and rechecks
 * the lock tab. onCreate also enables the push agent and logs its state and device token. From the
 * lock page, two back presses timed by handler close the app.
 */
package cn.elnetia.parking.activity;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.elnetia.parking.activity.fragment.LockFragment;
import cn.elnetia.parking.activity.fragment.MapFindFragment;
import cn.elnetia.parking.activity.fragment.PersonInfoFragment;
import cn.elnetia.parking.activity.fragment.WarrantFragment;

import com.example.parkinglock.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 * Extends FragmentActivity rather than BaseActivity, so it removes its own title in onCreate.
 */
public class MainActivity extends FragmentActivity
		implements View.OnClickListener {

	private RadioButton lock;
  private RadioButton find;
  private RadioButton warrant;
  private RadioButton person;
  private RadioGroup group;
  private BluetoothAdapter mBluetoothAdapter;
  private boolean mScanning;
  private Handler mHandler;
  private View rrr;
  private boolean flag = true;

  private PopupWindow menuWindow;
  /**
   * Armed by the first back press on the lock page and cleared by handler 2000 ms later.
   */
  private boolean canExit = false;
  /**
   * Disarms the double-back exit; the message contents are ignored.
   */
  private Handler handler = new Handler()
  {
  	@Override
  	public void handleMessage(Message msg) {
  		canExit = false;
  	}
  };


	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// Set before super.onCreate so the screen stays on for as long as this activity's window
		// is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
		                               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		//友盟推送功能
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
        String token = UmengRegistrar.getRegistrationId(this);
        Log.e("asd", "推送是否启动"+mPushAgent.isEnabled());
        Log.e("asd", "设备token"+token);
		// fmgr is static and must be set before initView and initFragment use it.
		fmgr = getSupportFragmentManager();
		initView();
		// A recreated activity gets its fragments and back stack back from the saved state.
		if (savedInstanceState == null)
			initFragment();
	}

	/**
	 * LockFragment is always the bottom back-stack entry. The other tabs pop down to it and hide
	 * it, so it keeps its state under them.
	 */
	private void initFragment() {
		FragmentTransaction ft = fmgr.beginTransaction();
		LockFragment lockFragment = new LockFragment();
		ft.add(R.id.main_fragment, lockFragment, "LockFragment");
		ft.addToBackStack("LockFragment");
		ft.commit();
	}

	private void initView() {
		group = (RadioGroup) findViewById(R.id.main_rg);
		lock = (RadioButton) findViewById(R.id.main_bottom_lock);
		find = (RadioButton) findViewById(R.id.main_bottom_find);
		warrant = (RadioButton) findViewById(R.id.main_bottom_warrant);
		person = (RadioButton) findViewById(R.id.main_bottom_person);

		rrr = (View) findViewById(R.id.main_fragment);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Fires only when the checked button changes; tapping the tab that is already
				// checked calls nothing.
				switch (checkedId) {
				case R.id.main_bottom_lock:
					// Re-selecting the lock tab while LockFragment is already showing does
					// nothing.
					if(fmgr.findFragmentByTag("LockFragment") == null || !fmgr.findFragmentByTag("LockFragment").isVisible())
					{
						// flag starts true and is never reassigned in this class. A recreated
						// activity restoring another tab unchecks this button, which reports
						// its id too; the restored fragments stay then.
						if(flag && lock.isChecked())
							popAllFragmentExceptTheBottomOne();
					}
					break;

				case R.id.main_bottom_find:
					// Trace: with [Lock, Warrant] on the stack, tapping the find tab pops 1 entry
					// to [Lock], then hides Lock and adds a new MapFindFragment, giving [Lock,
					// Find]. The old tab's fragment is discarded, so a tab always reopens fresh.
					popAllFragmentExceptTheBottomOne();
					FragmentTransaction ft3 = fmgr.beginTransaction();
					// Hidden, not removed. Popping the tab's entry reverses the hide and shows
					// LockFragment again.
					ft3.hide(fmgr.findFragmentByTag("LockFragment"));
					MapFindFragment findFragment = new MapFindFragment();
					// Tagged MapFragmentDemo, not by its class name; nothing in this class looks
					// it up by that tag.
					ft3.add(R.id.main_fragment, findFragment, "MapFragmentDemo");
					// The entry name is never read here; pops go by count only.
					ft3.addToBackStack("WarrantFragment");
					ft3.commit();
					break;

				case R.id.main_bottom_warrant:
					popAllFragmentExceptTheBottomOne();
					FragmentTransaction ft = fmgr.beginTransaction();
					ft.hide(fmgr.findFragmentByTag("LockFragment"));
					WarrantFragment warantFragment = new WarrantFragment();
					ft.add(R.id.main_fragment, warantFragment, "WarrantFragment");
					ft.addToBackStack("WarrantFragment");
					ft.commit();
					break;

				case R.id.main_bottom_person:
					popAllFragmentExceptTheBottomOne();
					FragmentTransaction ft2 = fmgr.beginTransaction();
					ft2.hide(fmgr.findFragmentByTag("LockFragment"));
					PersonInfoFragment personInfoFragment = new PersonInfoFragment();
					ft2.add(R.id.main_fragment, personInfoFragment,
							"PersonInfoFragment");
					ft2.addToBackStack("WarrantFragment");
					ft2.commit();
					break;

				default:
					break;
				}
			}
			// Pops every entry except the first, LockFragment. For example, 3 entries gives 2
			// pops. The pops are queued, so the hide/add commit that follows runs after them.
			private void popAllFragmentExceptTheBottomOne() {
				// 首先弹出栈内所有的，除了Lock
				int count = fmgr.getBackStackEntryCount() - 1;
				// On an empty back stack count is -1, and on one entry it is 0, so the body never
				// runs and nothing is popped.
				for (int i = 0; i < count; i++) {
					fmgr.popBackStack();
				}

			}

		});

	}

	/**
	 * 按下返回键,逻辑为，如果在主界面则提示再按一次退出，请按两次退出程序否则先退出当前stack级别
	 *
	 */
	@Override
	public void onBackPressed() {
		// On the lock page the first back press only shows a toast and arms canExit. A second
		// press within 2000 ms finishes the activity. On any other page, back pops the top tab
		// entry.
		if(fmgr.findFragmentByTag("LockFragment") != null && fmgr.findFragmentByTag("LockFragment").isVisible()){
			if(canExit)
			{
				finish();
			}else{
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				canExit = true;
				// Within that window a second press takes the finish branch above; after it, the
				// next press counts as a first press again.
				handler.sendEmptyMessageDelayed(0, 2000);
				
			}

		}else
		{
			// With a tab entry on top, FragmentActivity pops it here instead of finishing.
			super.onBackPressed();
			// Back has shown LockFragment again; check its tab so the tab left can be tapped again.
			lock.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}
	/**
	 * Public and static, it holds the manager of the MainActivity that last ran onCreate.
	 */
	public static FragmentManager fmgr;
	
}
