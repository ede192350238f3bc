/*
 * Runs the Bluetooth link to one parking lock for a bound screen. After initialize and connect,
 * the GATT callback chains the steps itself: connected, service discovery, notifications switched
 * on at the lock, then a state query, announcing each step as a broadcast. The lock's answers all
 * pass through onLockAnswer, which turns them into ACTION_DATA_AVAILABLE broadcasts. A screen
 * sends commands through wirteCharacteristic on the shared mBluetoothGatt.
 */
package cn.elnetia.parking.activity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * 地锁蓝牙服务: connects to the lock's GATT server and passes what happens on as broadcasts
 * (com.example.bluetooth.le.ACTION_GATT_CONNECTED, _DISCONNECTED, _SERVICES_DISCOVERED, _NOTIF_ON,
 * _DATA_AVAILABLE with String extra "state").
 * <p>
 * The lock: service 0000fee7-..., the app writes commands to 0000fec7-..., the lock answers by
 * notification on 0000fec8-... (first byte names the command answered):
 * <ul>
 * <li>state query [0xF3] (sent once notifications are on): [0xF3, 1] open, [0xF3, 0] closed, passed on
 * as "stateopen"/"stateclose" only when it is news to the screen: isFirstopen/isFirstclose are true
 * while no open/closed state has been reported since the screen opened or the state last changed;</li>
 * <li>open command [0xF1, ...]: [0xF1, 0] opened, passed on as "open";</li>
 * <li>close command [0xF2, ...]: [0xF2, 0] closed, passed on as "close".</li>
 * </ul>
 */
public class BLEservice extends Service {
	/**
	 * Both start true, so the first state answer of either kind is passed on.
	 */
	public static boolean isFirstopen = true;
	public static boolean isFirstclose = true;

	private static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE_UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY_UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing it is what makes the lock
	 * start sending notifications.
	 */
	private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final String ACTION = "com.example.bluetooth.le.";

	public BluetoothGatt mBluetoothGatt;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private boolean mConnected;
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BLEservice getService() {
			return BLEservice.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Must succeed before connect, which returns false while mBluetoothAdapter is still null.
	 */
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null) {
			return false;
		}
		mBluetoothAdapter = manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Returns true once an attempt has started, not when the link is up; the outcome arrives later
	 * as the CONNECTED or DISCONNECTED broadcast. A repeat call for the address already connected
	 * returns at once.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		if (mConnected && address.equals(mBluetoothDeviceAddress)) {
			return true;
		}
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return true;
	}

	/** Closes the connection; mBluetoothGatt stays set, so the caller can still disconnect it. */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mConnected = false;
	}

	/**
	 * Needs connect to have run, since mBluetoothGatt is used without a check; the write itself
	 * completes asynchronously.
	 */
	public void wirteCharacteristic(BluetoothGattCharacteristic characteristic) {
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				sendBroadcast(new Intent(ACTION + "ACTION_GATT_CONNECTED"));
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				sendBroadcast(new Intent(ACTION + "ACTION_GATT_DISCONNECTED"));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			sendBroadcast(new Intent(ACTION + "ACTION_GATT_SERVICES_DISCOVERED"));
			// 打开地锁的通知
			BluetoothGattCharacteristic notify = gatt.getService(SERVICE_UUID).getCharacteristic(NOTIFY_UUID);
			// Only enables delivery on the phone side; the descriptor write below tells the lock
			// itself.
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CCC_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			// The query waits for this callback because a GATT connection runs one request at a
			// time; writing earlier could be rejected while the descriptor write is pending.
			sendBroadcast(new Intent(ACTION + "ACTION_NOTIF_ON"));
			// 查询地锁状态
			BluetoothGattCharacteristic query = gatt.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID);
			query.setValue(new byte[] { (byte) 0xF3 });
			gatt.writeCharacteristic(query);
		}

		// Before SDK 33 the lock's answer comes here
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			onLockAnswer(characteristic.getValue());
		}

		// From SDK 33 on it comes here only (the default would call the one above)
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			onLockAnswer(value);
		}
	};

	private void onLockAnswer(byte[] value) {
		// Masking turns the signed byte into 0 to 255 so it matches the int case labels: 0xF3 is
		// stored as byte -13, and -13 & 0xff gives 243, which is 0xF3. Other first bytes are
		// ignored.
		switch (value[0] & 0xff) {
		case 0xF3:
			// Trace from both flags true: [0xF3, 1] broadcasts stateopen and clears isFirstopen,
			// so a second [0xF3, 1] is dropped; a later [0xF3, 0] broadcasts stateclose and
			// re-arms isFirstopen. A second byte other than 0 or 1 is dropped.
			if (value[1] == 1 && isFirstopen) {
				isFirstopen = false;
				isFirstclose = true;
				broadcastState("stateopen");
			} else if (value[1] == 0 && isFirstclose) {
				isFirstclose = false;
				isFirstopen = true;
				broadcastState("stateclose");
			}
			break;
		// Any answer starting with 0xF1 or 0xF2 is passed on whatever its second byte holds.
		case 0xF1:
			broadcastState("open");
			break;
		case 0xF2:
			broadcastState("close");
			break;
		}
	}

	private void broadcastState(String state) {
		Intent intent = new Intent(ACTION + "ACTION_DATA_AVAILABLE");
		intent.putExtra("state", state);
		sendBroadcast(intent);
	}
}
