/*
 * Finds a nearby Bluetooth LE parking lock and hands it to BLEControlActivity. The
 * "searchbluetooth_type" extra picks the mode. "public" scans at once and looks for the reserved
 * lock address kept in MyApplication. Any other value first downloads the user's own locks over
 * HTTP and starts scanning only when that list arrives. Scan results come in on a Bluetooth thread
 * and are matched on the UI thread. The first match stops the scan, opens the control screen with
 * the lock's name and colon-formatted address, and finishes this activity. A scan also stops after
 * SCAN_PERIOD or when the activity is destroyed.
 */
package cn.elnetia.parking.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.elnetia.parking.models.MyLock;
import cn.elnetia.parkinglock.utils.LogManager;
import cn.elnetia.parkinglock.utils.MyApplication;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;

import com.example.parkinglock.BLEControlActivity;
import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private boolean mScanning;
	private Handler mHandler;

	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * The user's private locks parsed from the server response; filled in the same loop as
	 * maclist, so index i refers to the same lock in both lists.
	 */
	private ArrayList<MyLock> entites = new ArrayList<MyLock>();
	private ArrayList<String> maclist = new ArrayList<String>();
	// Stops scanning after 20 seconds.
	private static final long SCAN_PERIOD = 20000;
	private Button exit;
	/**
	 * Mode from the launching intent; "public" uses the reservation match, while the scan callback
	 * treats "private" as the own-lock list match.
	 */
	private String lock_style;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set once a private lock matches; nothing in this class clears it again.
	 */
	private boolean is_search;
	/**
	 * Keeps the "no lock nearby" toast to a single showing, since every non-matching advertisement
	 * would otherwise raise it again.
	 */
	private boolean is_hinted;// 已提示过附近没有地锁

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluesearch_activity);
		initView();

	}

	private void initView() {
		Intent intent = getIntent();
		lock_style = intent.getStringExtra("searchbluetooth_type");

		exit = (Button) findViewById(R.id.bluesearch_exit);
		exit.setOnClickListener(this);

		mHandler = new Handler();
		checkBluetooth();
		// Without this return, scanLeDevice and getLockList would go on to use a null adapter.
		if (mBluetoothAdapter == null) {// checkBluetooth已关闭界面
			return;
		}
		entites = new ArrayList<MyLock>();
		if (lock_style.equals("public")) {// 判断是私有锁还是公共锁 公有
			scanLeDevice(true);

		} else {
			// Private mode: scanning waits for the lock list, because scanLeDevice(true) is called
			// from the request's onSuccess.
			getLockList();
		}
	}

	/**
	 * 检查蓝牙usage：蓝牙4.0支持的设备才能使用app检查，并且确定有一个可用的蓝牙适配器
	 */
	private void checkBluetooth() {
		/*
		 * 检查设备是否支持蓝牙4.0支持的设备才能使用app列表
		 */
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "不支持蓝牙", Toast.LENGTH_SHORT).show();
			// finish() only schedules closing, so the method keeps running and still queries the
			// Bluetooth service.
			finish();
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 确定有一个可用的蓝牙适配器adapter
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Enabling is asynchronous; onActivityResult starts the scan only if the user
				// agrees.
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed stop so it cannot run after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (mBluetoothAdapter != null) {
			scanLeDevice(false);
		}
	}

	/**
	 * scanning Bluetooth devices
	 * 
	 * @param enable
	 */
	private void scanLeDevice(final boolean enable) {
		// true schedules a stop after SCAN_PERIOD (20 000 ms) and then starts the scan; false
		// stops the scan immediately.
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);
			LogManager.LogShow("asd", "搜索开始", 112);
			mScanning = true;
			// The service UUID filter means the callback fires only for devices advertising that
			// service.
			mBluetoothAdapter
					.startLeScan(
							new UUID[] { UUID
									.fromString("0000fee7-0000-1000-8000-00805f9b34fb") },
							mLeScanCallback);

		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);

		}

	}

	/**
	 * 监听ble设备是否有改变
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// onLeScan is not called on the main thread, so toasts and starting activities are
			// posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogManager.LogShow("asd", lock_style + "",
							112);
					String mac;
					if (lock_style.equals("private")) {// 判断私有的蓝牙锁
						LogManager.LogShow("asd", "列表" + maclist.size(),
								112);
						String mylock = null;
						String scanDevice_addr = null;
						if (maclist != null && maclist.size() > 0) {// 如果有私人的蓝牙锁
							// Each stored MAC is reformatted with colons and compared
							// case-sensitively with the device address. For example, stored
							// "001A2B3C4D5E" matches a device reporting "00:1A:2B:3C:4D:5E", so
							// stored MACs must use the same letter case.
							for (int i = 0; i < maclist.size(); i++) {
								// 历遍私人的蓝牙锁mac地址
								String mac2 = maclist.get(i);
								String mac3 = entites.get(i).getMac();
								subStringmac(maclist.get(i));
								LogManager.LogShow("asd",
										subStringmac(maclist.get(i)),
										112);
								// 并和扫描到的设备地址做对比
								if (device.getAddress()
										.equals(subStringmac(entites.get(i)
												.getMac()))) {
									mylock = entites.get(i).getName();// 匹配成功之后匹配成功的蓝牙锁的名称
									scanDevice_addr = subStringmac(entites
											.get(i).getMac());// 匹配成功之后匹配成功的蓝牙锁的mac地址
									is_search = true;// 判断附近蓝牙的标志位
									break;// 如果搜索到了就退出
								}
							}
							if (is_search) {// 如果搜索到了
									// 就传值
								Intent intent = new Intent(SearchActivity.this,
										BLEControlActivity.class);
								intent.putExtra("DEVICE_NAME", mylock);// 搜索到蓝牙的名称
								intent.putExtra("DEVICE_ADDRESS",
										scanDevice_addr);//搜索到蓝牙的MAC
								intent.putExtra("searchbluetooth_type","private");

								// Stop scanning before leaving so further callbacks cannot open a
								// second control screen.
								scanLeDevice(false);
								startActivity(intent);
								SearchActivity.this.finish();

							} else if (!is_hinted) {// 没有就提示一次
								is_hinted = true;
								LogManager.LogShow("BLE", "周围没有可供您操作的地锁",
										112);
								Toast.makeText(SearchActivity.this, "周围没有可供您操作的地锁",
										Toast.LENGTH_LONG).show();

							}

						}
					} else {// 判断公共蓝牙锁
					
						// Public mode re-reads the reserved MAC on every result; devices that
						// don't match are ignored silently, with no hint.
						mac = MyApplication.reservation_mac;
						LogManager.LogShow("asd",mac,112);
						String scanDevice_addr1 =subStringmac(mac);
						if(device.getAddress().equals(scanDevice_addr1)){
							Intent intent = new Intent(SearchActivity.this,BLEControlActivity.class);
							intent.putExtra("DEVICE_NAME",MyApplication.reservation_name);
							intent.putExtra("DEVICE_ADDRESS",subStringmac(mac));
							intent.putExtra("searchbluetooth_type","public");

							scanLeDevice(false);
							startActivity(intent);
							SearchActivity.this.finish();
							
						}
						
					}
				}
			});
		}
	};

	@Override
	public void onClick(View v) {

		finish();
	}

	/**
	 * 发起http请求得到我的车位锁列表信息
	 */
	private void getLockList() {
		// Clearing keeps a repeated call from appending duplicates.
		if (entites != null && entites.size() != 0) {
			entites.clear();

		}
		RequestParams rp = new RequestParams();
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		// The query carries the stored user mobile from ShareDataTool and the getMyParklocks
		// search type.
		utils.send(HttpRequest.HttpMethod.GET, "http://www.parking-service.example/app/servlet/ParklockServlet"
				+ "?search_mobile="+ShareDataTool.getUser(SearchActivity.this) + "&search_type="
				+ "getMyParklocks", rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The response must be a JSON array of lock objects, each mapped to MyLock by
					// Gson. Any other body throws JSONException and shows the failure toast.
					JSONArray state = new JSONArray(responseInfo.result);
					if (state != null && state.length() > 0) {
						LogManager.LogShow("asd",
								"mac地址" + responseInfo.result,
								112);
						for (int i = 0; i < state.length(); i++) {
							MyLock lock = new MyLock();
							JSONObject js = state.getJSONObject(i);
							Gson gson = new Gson();
							lock = gson
									.fromJson(js.toString(), MyLock.class);
							entites.add(lock);
							String mac = entites.get(i).getMac();
							maclist.add(mac);

						}
						// Asks again if Bluetooth was turned off meanwhile; the scan below starts
						// regardless.
						if (!mBluetoothAdapter.isEnabled()) {
							if (!mBluetoothAdapter.isEnabled()) {
								Intent enableBtIntent = new Intent(
										BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableBtIntent,
										REQUEST_ENABLE_BT);
							}
						}
						// An empty array skips this, so no scan starts and no message is shown.
						scanLeDevice(true);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.displayFailureToast(SearchActivity.this);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.displayFailureToast(SearchActivity.this);
			}

		});
	}

	/**
	 * Inserts a colon after every two characters of a bare MAC: "001A2B3C4D5E" becomes
	 * "00:1A:2B:3C:4D:5E". Characters after the tenth all go into the last group. Input shorter
	 * than 10 characters throws StringIndexOutOfBoundsException, and null throws
	 * NullPointerException.
	 */
	public String subStringmac(String mac) {
		String MyString = mac.substring(0, 2) + ":" + mac.substring(2, 4)
				+ ":" + mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":"
				+ mac.substring(8, 10) + ":" + mac.substring(10);

		return MyString;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // requestCode is not checked, and cancelling the enable prompt leaves no scan running.
	        if (resultCode == Activity.RESULT_OK) {
	        	
	        	scanLeDevice(true);
	        	
	        }
	    }

}
