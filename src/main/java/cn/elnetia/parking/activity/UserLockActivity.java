/*
 * Menu screen for a lock owner: each entry opens a screen. These are the QR scanner for adding a
 * lock, the lock list, and the wallet. The record entry starts nothing.
 */
package cn.elnetia.parking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallalix.zxing.activity.CaptureActivity;
import com.example.parkinglock.R;

public class UserLockActivity extends BaseActivity implements View.OnClickListener {
	private TextView lock_add;
	private TextView lock_list;
	private TextView lock_money;
	private TextView lock_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_lock);
		initView();
	}

	private void initView() {
		lock_add = (TextView) findViewById(R.id.user_lockadd);
		lock_add.setOnClickListener(this);
		lock_list = (TextView) findViewById(R.id.user_locklist);
		lock_list.setOnClickListener(this);
		lock_money = (TextView) findViewById(R.id.user_lockmoney);
		lock_money.setOnClickListener(this);
		lock_record = (TextView) findViewById(R.id.user_lcokrecord);
		lock_record.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加车位锁，登记用户车位锁信息，
		case R.id.user_lockadd:
			// Adding a lock begins with the zxing CaptureActivity scanner.
			Intent intent = new Intent(UserLockActivity.this,
					CaptureActivity.class);
			startActivity(intent);
			break;
		//车位锁列表，
		case R.id.user_locklist:
			Intent intent2 = new Intent(UserLockActivity.this,
					MyLockListActivity.class);
			startActivity(intent2);
			break;
		// 钱包信息
		case R.id.user_lockmoney:
			Intent intent3 = new Intent(UserLockActivity.this,
					MyWalletActivity.class);
			startActivity(intent3);
			break;
		// The click is consumed without any action.
		case R.id.user_lcokrecord:

			break;

		default:
			break;
		}

	}

}
