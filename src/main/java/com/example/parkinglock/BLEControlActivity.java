/*
 * Drives a single Bluetooth LE parking lock: it binds BLEservice, connects to the device address
 * passed in the Intent, and turns the service's broadcasts into screen updates. A SlideSwitch
 * stays hidden until the lock reports its current state. After that, toggling it writes an open or
 * close command to a fixed GATT characteristic. When a "public" lock confirms it opened or closed,
 * the change is posted to the server, and the reply decides which screen comes next. The
 * mDiscoveryed flag, set by the receiver, gates every command write.
 */
package com.example.parkinglock;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.BLEservice;
import cn.elnetia.parking.activity.BaseActivity;
import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.activity.OrderPaymentActivity;
import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parking.view.SlideSwitch;
import cn.elnetia.parkinglock.utils.LogManager;
import cn.elnetia.parkinglock.utils.MyApplication;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.UUID;

/**
 * Holds the bound service reference, connection flags and view references shared between the
 * lifecycle callbacks, the broadcast receiver and the command methods.
 */
public class BLEControlActivity extends BaseActivity implements  View.OnClickListener{
	private Handler mHandler;
	/**
	 * Read from the LOCK_STYLE extra. Only the value "public" makes open and close confirmations
	 * get reported to the server.
	 */
	private String lock_style;
	private  TextView title,connect_lockname;
	private SlideSwitch open_switch;
	private LinearLayout rLayout;
	private RelativeLayout cLayout;
	private  ImageView back;
	
	private TextView lock_name;
	private ImageView lock_state;
	private TextView lock_connect;
	
	private TextView hint_search;
	/**
	 * Progress indicator shown from initView until the first connection-state broadcast hides it.
	 */
	private View pro;
	
	private String mDeviceName;
	private String mDeviceAddress;
	private BLEservice mBluetoothLeService;
	private boolean mConnected=false;
	/**
	 * Becomes true only on ACTION_GATT_SERVICES_DISCOVERED and is never reset here. Both openlock
	 * and locklock write nothing while it is false.
	 */
	private boolean mDiscoveryed=false;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private final static String TAG = BLEControlActivity.class.getSimpleName();
	
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	public static final String LOCK_STYLE = "searchbluetooth_type";//公共锁和私有锁标记
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 加载界面
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, because initView looks up every view by id.
		setContentView(R.layout.parkorder_lock);
		//获取蓝牙地址和蓝牙名称
		final Intent intent = getIntent();
		mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		lock_style=intent.getStringExtra(LOCK_STYLE);
		// 初始化界面
		initView();
		
		//启动后台服务
		Intent gattServiceIntent = new Intent(this, BLEservice.class);
		
		// BIND_AUTO_CREATE starts the service if needed. The first connect call happens in
		// onServiceConnected once the binder arrives, not here.
		boolean BLEbind = bindService(gattServiceIntent, mServiceConnection, BLEservice.BIND_AUTO_CREATE);
		LogManager.LogShow(TAG, "bleControl=======服务绑定状态:"+BLEbind, 111);
	}




	/**
	 * Caches view references and starts in the searching state, with the switch hidden until a
	 * stateopen or stateclose broadcast reveals it.
	 */
	private void initView() {
		connect_lockname=(TextView) findViewById(R.id.lock_detailtext);
		hint_search=(TextView) findViewById(R.id.tv_searching);
		hint_search.setVisibility(View.VISIBLE);
		pro=findViewById(R.id.search_pro);
		pro.setVisibility(View.VISIBLE);
		
		title = (TextView) findViewById(R.id.title_title);
		title.setText("开关");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		

		lock_connect=(TextView) findViewById(R.id.lockdevice_state);
		lock_state=(ImageView) findViewById(R.id.lock_animation);
		lock_name=(TextView) findViewById(R.id.lock_name);
		open_switch = (SlideSwitch) findViewById(R.id.lock_wiperSwitch);
		open_switch.setVisibility(View.GONE);
		
		mHandler = new Handler();
		
		// A checked switch sends the open command and an unchecked one sends the close command.
		// Either call does nothing until services have been discovered.
		open_switch.setOnChangedListener(new SlideSwitch.OnChangedListener() {
			
			@Override
			public void onChange(SlideSwitch sw, boolean checkState) {
				if (checkState) {
					openlock();
				} else {
					locklock();
				}
			}
		});
	}



	/**
	 * The receiver is registered only while the activity is in the foreground. Reconnecting here
	 * only works after the service has been bound, so on the first resume the connect comes from
	 * onServiceConnected instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		if (mBluetoothLeService != null) {
			boolean	result = mBluetoothLeService.connect(mDeviceAddress);
			Log.d(TAG, "onResume==========连接结果=" + result );
		}
	}

	/**
	 * Closes the service's connection on every pause. This is why onResume has to call connect
	 * again when the activity returns.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
		if (mBluetoothLeService != null) {
			mBluetoothLeService.close();
		}
	}
	


	/**
	 * Resets the static first-open and first-close flags on BLEservice. It unbinds and drops the
	 * service reference only when a GATT connection object exists.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBluetoothLeService!=null) {
			BLEservice.isFirstopen=true;
			BLEservice.isFirstclose=true;
		}
		
		if(mBluetoothLeService != null && mBluetoothLeService.mBluetoothGatt != null){
			mBluetoothLeService.mBluetoothGatt.disconnect();
			unbindService(mServiceConnection);
			mBluetoothLeService = null;
			
		}
	};
	// Code to manage Service lifecycle.
		private final ServiceConnection mServiceConnection = new ServiceConnection() {
			// Obtains the service through its LocalBinder, initializes it, and connects to the
			// address taken from the Intent.
			@Override
			public void onServiceConnected(ComponentName componentName,
					IBinder service) {
				mBluetoothLeService = ((BLEservice.LocalBinder) service)
						.getService();
				if (!mBluetoothLeService.initialize()) {
					Log.e(TAG, "无法初始化蓝牙");
					finish();
				}
				// 自动连接
				mBluetoothLeService.connect(mDeviceAddress);
				LogManager.LogShow(TAG, "bleControl=======mServiceConnection执行了\tmBluetoothLeService.connect(mDeviceAddress);", 111);
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				// Clearing the reference makes the null checks in onResume, onPause and onDestroy
				// skip the service.
				mBluetoothLeService = null;
			}
		};
		
		/**
		 * Hides the progress indicator and shows the connection text. Posting through
		 * runOnUiThread lets it be called from any thread.
		 */
		private void updateConnectionState(final String state) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pro.setVisibility(View.GONE);
					lock_name.setText(state);
				}
			});
		}

		/**
		 * Dispatches on the action string. Only ACTION_DATA_AVAILABLE carries a payload, a "state"
		 * extra holding one of four values.
		 */
		private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				System.out.println("action = " + action);
				LogManager.LogShow(TAG, "action = " + action, 111);
				
				if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
					mConnected = true;
					updateConnectionState("连接上地锁");
					LogManager.LogShow(TAG, "BLEControl广播接收=======ACTION_GATT_CONNECTED:", 111);
				} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
					mConnected = false;
					updateConnectionState("未连接地锁");
					LogManager.LogShow(TAG, "BLEControl广播接收=======ACTION_GATT_DISCONNECTED:", 111);
					
				} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
					// 扫描服务完成
					mDiscoveryed = true;
					LogManager.LogShow(TAG, "BLEControl广播接收=======ACTION_GATT_SERVICES_DISCOVERED:", 111);
					
				} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
					// "open" and "close" confirm a command that was written. "stateopen" and
					// "stateclose" report the lock's current position and also reveal the switch.
					String temp = intent.getStringExtra("state");
					if (temp != null) {
						LogManager.LogShow(TAG, "BLEControl======"+temp, 112);
						
						
						 if ("open".equals(temp)) {
							 // A public lock is reported to the server before the image changes.
							 // Any other style only updates the image.
							 if (lock_style.equals("public")) {
								 openstate();
								setStateImage(true);
							} else {
								setStateImage(true);
							}
								LogManager.LogShow(TAG, "BLEControl==========开启成功！！！=======" + temp, 111);
								
						}else if ("close".equals(temp)) {
								
								LogManager.LogShow(TAG, "BLEControl==========关闭成功！！！=======" + temp, 111);
								if (lock_style.equals("public")) {
									locklocke();
									setStateImage(false);
								} else {
									setStateImage(false);
								}
							} else if("stateopen".equals(temp)){
								LogManager.LogShow(TAG, "BLEControl==========当前地锁开=="+temp, 111);
								// The first state report is what makes the switch visible, so the
								// user cannot send commands before the lock has answered at least
								// once.
								setChekState(true);
								setStateImage(true);
							} else if("stateclose".equals(temp)){
								LogManager.LogShow(TAG, "BLEControl==========当前地锁关=="+temp, 111);
								setChekState(false);
								setStateImage(false);
							}
					}
				} else if ("com.example.bluetooth.le.ACTION_NOTIF_ON".equals(action)) {
					LogManager.LogShow(TAG, "BLEControl==========蓝牙广播开启成功=======", 111);
				}
			}
            // Shows the switch, sets its checked state to match the lock, and fills in the
            // connected-lock caption built from mDeviceName.
            private void setChekState(final boolean b) {
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (b) {
							open_switch.setVisibility(View.VISIBLE);
							open_switch.setChecked(true);
							connect_lockname.setText("已为您连接:" + mDeviceName+" 祝您停车愉快");
						}else {
							open_switch.setVisibility(View.VISIBLE);
							open_switch.setChecked(false);
							connect_lockname.setText( mDeviceName);
							connect_lockname.setText("已为您连接:" + mDeviceName+" 祝您停车愉快");
						}
						
						
					}
				});
			}

			// Swaps the lock image and the hint text between the open and closed wording.
			private void setStateImage(final boolean b) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (b) {
							lock_state.setImageResource(R.drawable.openstate);
							hint_search.setText("地锁处于开启状态");
						} else {
							lock_state.setImageResource(R.drawable.lock_state90);
							hint_search.setText("地锁处于关闭状态");
						}
						
					}
				});
			}

			
		};
		
		/**
		 * Lists the actions the receiver accepts. Each string must match one compared in
		 * onReceive, or that branch never runs.
		 */
		private static IntentFilter makeGattUpdateIntentFilter() {
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
			intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
			intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
			intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
			return intentFilter;
		}
		/**
		 * Back finishes the activity and also disconnects and closes the GATT connection, without
		 * waiting for onPause or onDestroy.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
			
				finish();
				if (mBluetoothLeService != null && mBluetoothLeService.mBluetoothGatt != null) {
					mBluetoothLeService.mBluetoothGatt.disconnect();
					mBluetoothLeService.close();
				}
				break;
			}
		}
		
		/**
		 * Looks up the service and characteristic by fixed UUIDs on the live GATT connection,
		 * builds a 5-byte open command, and hands it to the service to write.
		 */
		private void openlock() {
			
		
			if (mDiscoveryed) {
				BluetoothGattService service = mBluetoothLeService.mBluetoothGatt.getService(UUID
						.fromString("0000fee7-0000-1000-8000-00805f9b34fb"));
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID
						.fromString("0000fec7-0000-1000-8000-00805f9b34fb"));
				String maString=mDeviceAddress;
				LogManager.LogShow("asd", mDeviceAddress, 112);
				// Assumes a colon-separated address. For one ending in 3C:4D, substring(length-2)
				// gives "4D" and substring(length-5, length-3) gives "3C".
				String macfirstString= maString.substring(maString.length()-2);
				String maclastString= maString.substring(maString.length()-5,maString.length()-3);
				LogManager.LogShow("asd", macfirstString+" "+maclastString, 112);
				
				// 开锁指令，后两字节取自MAC地址末两段
				byte[] cmd = new byte[5];
				    // The first two bytes are fixed per command and differ from the close command.
				    // Continuing the example, cmd[2] becomes 0x4D and cmd[3] becomes 0x3C, while
				    // cmd[4] keeps Java's default 0.
				    cmd[0] = (byte) 241;
		            cmd[1] = 14;
		            cmd[2]=(byte) (Integer.parseInt(macfirstString, 16)&0xff);
		            cmd[3]=(byte)(Integer.parseInt(maclastString, 16)&0xff);
		            characteristic.setValue(cmd );
		            // The result is not returned here. It arrives later as an
		            // ACTION_DATA_AVAILABLE broadcast with state "open".
		            mBluetoothLeService.wirteCharacteristic(characteristic);
			}

		}	
		
		/**
		 * Mirrors openlock with different leading bytes. Its confirmation arrives as state
		 * "close".
		 */
		private void locklock() {
			
			
			if (mDiscoveryed) {
				BluetoothGattService service = mBluetoothLeService.mBluetoothGatt.getService(UUID
						.fromString("0000fee7-0000-1000-8000-00805f9b34fb"));
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID
						.fromString("0000fec7-0000-1000-8000-00805f9b34fb"));
				String maString=mDeviceAddress;
				LogManager.LogShow("asd", mDeviceAddress, 112);
				String macfirstString= maString.substring(maString.length()-2);
				String maclastString= maString.substring(maString.length()-5,maString.length()-3);
				LogManager.LogShow("asd", macfirstString+" "+maclastString, 112);
				
				// 关锁指令，后两字节取自MAC地址末两段
				byte[] cmd = new byte[5];
				cmd[0] = (byte) 242;
				cmd[1] = 13;
				cmd[2]=(byte) (Integer.parseInt(macfirstString, 16)&0xff);
	            cmd[3]=(byte)(Integer.parseInt(maclastString, 16)&0xff);
				characteristic.setValue(cmd);
				mBluetoothLeService.wirteCharacteristic(characteristic);
				LogManager.LogShow(TAG, "是否执行关锁", 112);
			}
			
		}
		
		//上报地锁开启状态
		private void openstate() {
			// 查询网络，更新界面
			RequestParams rp = new RequestParams();
			// Posts a form-encoded report that a public lock is open, identified by the saved
			// user, reservation MAC and current order id.
			rp.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			// 组装id.
			rp.addBodyParameter("search_mobile",
					ShareDataTool.getUser(this));
			// "Y" marks open. locklocke sends "N" in the same field, and the power field is always
			// the fixed string "60%".
			rp.addBodyParameter("search_state", "Y");
			rp.addBodyParameter("search_power", "60%");
			// Both values come from static fields on MyApplication. locklocke clears them after a
			// successful close.
			rp.addBodyParameter("search_mac", MyApplication.reservation_mac);
			rp.addBodyParameter("search_orderId", MyApplication.nowOrderid);
			rp.addBodyParameter("search_type", "parklockOpenClose");
			
			HttpUtils http=new HttpUtils();
			// The timeout is given in milliseconds, so 1000*20 means 20 seconds.
			http.configTimeout(1000*20);
			// Post方式请求服务器
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.parklock.example/app/servlet/ParklockServlet", rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {

								Gson gson = new Gson();
								LoginState info=null;

								// Parses the reply into LoginState. Status "0" shows a long toast,
								// "1" opens MainActivity and finishes, and "2" shows a short
								// toast. A null or unparsable body throws inside the try and ends
								// in the failure toast.
								info = gson.fromJson(arg0.result, LoginState.class);
								if ("0".equals(info.statusCode)) {

									Toast.makeText(BLEControlActivity.this, info.message, Toast.LENGTH_LONG).show();
								}
								if ("1".equals(info.statusCode)) {
									ToastUtils.displayShortToast(BLEControlActivity.this, info.message);
									Intent in=new Intent(BLEControlActivity.this,MainActivity.class);
										startActivity(in);

										finish();
								}
								if ("2".equals(info.statusCode)) {
									ToastUtils.displayShortToast(BLEControlActivity.this, info.message);
									
									
								}

							} catch (Exception e) {
								ToastUtils.displayFailureToast(BLEControlActivity.this);
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Called on network or HTTP errors and shows the generic failure
							// toast.
							ToastUtils.displayFailureToast(BLEControlActivity.this);
						}
					});
		}
		
		//上报地锁关闭状态
		private void locklocke() {
			// 查询网络，更新界面
			RequestParams rp = new RequestParams();
			// Builds the same request as openstate but reports the lock as closed.
			rp.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			// 组装id.
			rp.addBodyParameter("search_mobile",
					ShareDataTool.getUser(this));
			
			rp.addBodyParameter("search_state", "N");
			rp.addBodyParameter("search_power", "60%");
			rp.addBodyParameter("search_mac", MyApplication.reservation_mac);
			rp.addBodyParameter("search_orderId", MyApplication.nowOrderid);
			rp.addBodyParameter("search_type", "parklockOpenClose");
			
			HttpUtils http=new HttpUtils();
			http.configTimeout(1000*20);
			// Post方式请求服务器
			http.send(HttpRequest.HttpMethod.POST,
					"http://api.parklock.example/app/servlet/ParklockServlet", rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {

								Gson gson = new Gson();
								LoginState info=null;

								info = gson.fromJson(arg0.result, LoginState.class);
								if ("0".equals(info.statusCode)) {

									Toast.makeText(BLEControlActivity.this, info.message, Toast.LENGTH_LONG).show();
								}
								if ("1".equals(info.statusCode)) {
									ToastUtils.displayShortToast(BLEControlActivity.this, info.message);

									// On status "1", isPAy decides whether the user is sent to
									// payment or back to MainActivity. Both branches clear the
									// saved order number, the saved MAC and the static fields.
									if(MyApplication.isPAy){

											Intent inWorkErr=new Intent(BLEControlActivity.this,OrderPaymentActivity.class);//付费
										// The order id has to be put into the Intent before
										// nowOrderid is set to null a few lines below, or the
										// payment screen would receive null.
										inWorkErr.putExtra("orderid", MyApplication.nowOrderid);
										ShareDataTool.saveOrderNumber(BLEControlActivity.this, null);
										ShareDataTool.saveOrderMac(BLEControlActivity.this, null);
										MyApplication.reservation_mac=null;
										MyApplication.nowOrderid=null;
									 startActivity(inWorkErr);

									}else{
										Intent inWorkErr = new Intent(BLEControlActivity.this, MainActivity.class);
										ShareDataTool.saveOrderNumber(BLEControlActivity.this, null);
										ShareDataTool.saveOrderMac(BLEControlActivity.this, null);
										MyApplication.reservation_mac=null;
										MyApplication.nowOrderid=null;
									startActivity(inWorkErr);

									finish();
									}

									// Runs after either branch, so the activity finishes whichever
									// screen it started.
									finish();
								}
								if ("2".equals(info.statusCode)) {
									ToastUtils.displayShortToast(BLEControlActivity.this, info.message);
									
									
								}

							} catch (Exception e) {
								ToastUtils.displayFailureToast(BLEControlActivity.this);
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ToastUtils.displayFailureToast(BLEControlActivity.this);
						}
					});
		}

}
