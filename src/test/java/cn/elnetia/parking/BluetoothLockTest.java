/*
 * Tests for opening and closing a ground lock over Bluetooth LE. The test plays the lock: `scan`
 * feeds addresses to the app's LE scan callbacks, `control` binds BLEservice and serves it a GATT
 * service, `slide` drags the switch, and `answer` sends notifications. `control` sets the `gatt`
 * and `notify` fields that `answer` and `written` use, so it must run before any slide or answer
 * in a test. Server-side effects such as order state are checked by posting straight to the stub
 * server.
 */
package cn.elnetia.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.elnetia.parking.activity.BLEservice;
import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.activity.OrderPaymentActivity;
import cn.elnetia.parking.activity.ReservationActivity;
import cn.elnetia.parking.activity.SearchActivity;
import cn.elnetia.parking.view.SlideSwitch;
import cn.elnetia.parkinglock.utils.MyApplication;

import com.byl.datepicker.wheelview.WheelView;
import com.example.parkinglock.BLEControlActivity;
import com.example.parkinglock.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Opening and closing a ground lock over Bluetooth LE, the lock played through the GATT shadows. */
public class BluetoothLockTest extends AppTestBase {
	/**
	 * The suffix of the standard Bluetooth base UUID; `uuid` puts a short id in front of it.
	 */
	private static final String UUID_TAIL = "-0000-1000-8000-00805f9b34fb";
	/**
	 * Set in `control` from the service's connection; `answer` and `written` use it.
	 */
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notify;

	@Before
	public void resetStatics() {
		// These statics belong to the app and keep their values across tests, so they are reset
		// before each one.
		BLEservice.isFirstopen = true;
		BLEservice.isFirstclose = true;
		// `reserve` waits for nowOrderid to become non-null, which only works if it starts as
		// null.
		MyApplication.nowOrderid = MyApplication.reservation_mac = MyApplication.reservation_name = null;
		MyApplication.isPAy = false;
	}

	@Test
	public void myLockFoundInScanOpensAndCloses() throws Exception {
		// The mac is "C" plus the 11-digit mobile, which makes 12 characters, unique per test.
		String mobile = logIn(), mac = "C" + mobile;
		call("search_type=bind&search_mobile=" + mobile + "&search_name=我的车库锁&search_mac=" + mac
				+ "&search_address=东城区中心广场1号&search_parkid=1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.lock_open_mine);
		SearchActivity search = next(main, SearchActivity.class);
		// An address that matches none of the user's locks produces the hint toast on the first
		// scan.
		scan("0A:0B:0C:0D:0E:0F");
		waitForToast("周围没有可供您操作的地锁");
		int toasts = ShadowToast.shownToastCount();
		// Seeing the same stranger again must not show the hint again, so the toast count stays
		// the same.
		scan("0A:0B:0C:0D:0E:0F");
		assertEquals("the hint is not repeated", toasts, ShadowToast.shownToastCount());
		scan(colons(mac));
		BLEControlActivity ble = control(search, mac, "我的车库锁");

		// Sliding the knob from x 0 to 100 makes the app write 0xF1. The lock echoes that command,
		// and the screen then shows the open text and image.
		slide(ble, 0, 100);
		assertEquals((byte) 0xF1, written()[0]);
		answer(0xF1);
		assertState(ble, "地锁处于开启状态", R.drawable.openstate);
		slide(ble, 100, 0);
		assertEquals((byte) 0xF2, written()[0]);
		answer(0xF2);
		assertState(ble, "地锁处于关闭状态", R.drawable.lock_state90);
		// A disconnect from the lock's address returns the title to its not-connected text.
		shadowOf(gatt).notifyDisconnection(colons(mac));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未连接地锁", text(ble, R.id.lock_name));
	}

	@Test
	public void reservedPublicLockOpensAndClosesItsOrder() throws Exception {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		reserve(main, 0, null);
		// Saved right away, because later app steps can change or clear this static.
		String order = MyApplication.nowOrderid;
		click(main, R.id.lock_open_reserved);
		BLEControlActivity ble = openReserved(main, "A1B2C3D4E5F1", "中心广场停车场");
		// orderInfo returns the server's raw response, so the order state is matched as a
		// substring.
		assertTrue(orderInfo(order).contains("\"orderstate\":\"2\""));

		slide(ble, 100, 0);
		answer(0xF2);
		// Closing the lock makes the app report to the server, and the next screen starts only
		// after the answer. `started` only peeks, so `next` can still take that intent.
		waitFor("main screen", started(ble));
		next(ble, MainActivity.class);
		String info = orderInfo(order);
		// Closing the order must set state 3, a total of 5.00 and a non-empty actual use time.
		assertTrue(info, info.contains("\"orderstate\":\"3\"") && info.contains("\"endtotalprice\":\"5.00\"")
				&& !info.contains("\"actualUseTime\":\"\""));
		assertTrue(ble.isFinishing());
	}

	@Test
	public void closingPersonalSpaceOpensPaymentForThatOrder() throws Exception {
		// Owner, mac and name all include a fresh mobile, so `reserve` can pick this space by name
		// out of the released list.
		String owner = newMobile(), mac = "D" + owner, name = "共享锁" + owner;
		register(owner);
		call("search_type=bind&search_mobile=" + owner + "&search_name=" + name + "&search_mac=" + mac
				+ "&search_address=朝阳区阳光小区3栋&search_parkid=3");
		// The rental window runs from an hour ago to a day ahead, so the space can be reserved
		// now. The pattern has no zero padding, e.g. "2024-3-5 9:07".
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:mm");
		long now = System.currentTimeMillis();
		call("search_type=parklock_rental&search_mobile=" + owner + "&search_mac=" + mac + "&search_price=3"
				+ "&search_start_time=" + f.format(new Date(now - 3600000)) + "&search_end_time="
				+ f.format(new Date(now + 86400000)) + "&search_address=朝阳区阳光小区3栋&search_des=近电梯&search_parkid=3");
		// logIn saves a second, new user, so the reservation is made by someone other than the
		// owner.
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Row 2 of the park list is the park whose released spaces include this one.
		reserve(main, 2, name);
		String order = MyApplication.nowOrderid;
		click(main, R.id.lock_open_reserved);
		BLEControlActivity ble = openReserved(main, mac, name);

		slide(ble, 100, 0);
		answer(0xF2);
		waitFor("payment screen", started(ble));
		// Closing a reserved personal space leads to payment for the same order id instead of the
		// main screen.
		final OrderPaymentActivity pay = next(ble, OrderPaymentActivity.class);
		assertEquals(order, pay.getIntent().getStringExtra("orderid"));
		waitFor("the order shown", new Callable<Boolean>() {
			public Boolean call() {
				return text(pay, R.id.pay_carparkpayid).equals("订单号" + order) && text(pay, R.id.pay_paymoneyprice).equals("3.00");
			}
		});
	}

	@Test
	public void searchClosesWhereThePhoneHasNoBle() throws Exception {
		logIn();
		// Without the LE feature, the search screen shows a toast and finishes as soon as it is
		// created.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.lock_open_mine);
		SearchActivity search = next(main, SearchActivity.class);
		assertTrue(ShadowToast.showedToast("不支持蓝牙"));
		assertTrue(search.isFinishing());

		// The reserved-lock path is checked separately, with no adapter at all. It shows a
		// different toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		MyApplication.reservation_mac = "A1B2C3D4E5F1";
		click(main, R.id.lock_open_reserved);
		assertTrue(next(main, SearchActivity.class).isFinishing());
		assertTrue(ShadowToast.showedToast("设备不支持蓝牙"));
	}

	@Test
	public void exitingSearchStopsTheScan() throws Exception {
		logIn();
		MyApplication.reservation_mac = "A1B2C3D4E5F1";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.lock_open_reserved);
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The search screen's scan starts during setup, so at least one callback is registered.
		assertFalse(leScans().isEmpty());
		click(search.get(), R.id.bluesearch_exit);
		// The exit click alone is not checked; the scan set must be empty once the screen has gone
		// through pause, stop and destroy.
		search.pause().stop().destroy();
		assertTrue(leScans().isEmpty());
	}

	@Test
	public void failedLockListIsShown() throws Exception {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView parks = (ListView) main.findViewById(R.id.lock_park_list);
		waitFor("park list", new Callable<Boolean>() {
			public Boolean call() {
				return parks.getCount() > 0;
			}
		});
		System.setProperty("http.proxyPort", "1");// the network is down
		try {
			click(main, R.id.lock_open_mine);
			next(main, SearchActivity.class);
			waitForToast("网络连接失败");
		} finally {
			// This runs in finally because the server is shared: a port left at 1 would break
			// every later test.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	/** Reserves a slot at the park in that row of the lock tab; with a space name, that released space. */
	private void reserve(MainActivity main, final int row, String space) throws Exception {
		final ListView parks = (ListView) main.findViewById(R.id.lock_park_list);
		waitFor("park list", new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for more rows than the index makes sure the row exists before it is
				// clicked.
				return parks.getCount() > row;
			}
		});
		// The row view is made fresh from the adapter, as ListView would make it. Position and id
		// are both the row index.
		parks.performItemClick(parks.getAdapter().getView(row, null, parks), row, row);
		ReservationActivity res = next(main, ReservationActivity.class);
		type(res, R.id.edit_platefirst, "京A12345");
		click(res, R.id.select_platetime);
		// The time popup is held in the activity field "pw". It is not in the activity's own view
		// tree, so it is reached by reflection.
		PopupWindow pw = ReflectionHelpers.getField(res, "pw");
		((WheelView) pw.getContentView().findViewById(R.id.min)).setCurrentItem(1);
		((WheelView) pw.getContentView().findViewById(R.id.sec)).setCurrentItem(1);
		pw.getContentView().findViewById(R.id.wheeltime_sure).performClick();
		// With no space name, the public reservation is chosen. Otherwise the released spaces load
		// from the server first.
		if (space == null) {
			click(res, R.id.reservation_selectpublic);
		} else {
			final ListView list = (ListView) res.findViewById(R.id.reservation_selectperson);
			waitFor("released spaces", new Callable<Boolean>() {
				public Boolean call() {
					return list.getCount() > 0;
				}
			});
			// Every row that shows the name has its select button clicked. The name contains a
			// fresh mobile, so in practice one row matches.
			for (int i = 0; i < list.getCount(); i++) {
				View item = list.getAdapter().getView(i, null, list);
				if (shows(item, space)) {
					item.findViewById(R.id.reservationitem_selectperson).performClick();
				}
			}
		}
		click(res, R.id.parkorder_ok);
		// The order id appears in the static only after the server answers the reservation.
		waitFor("the order", new Callable<Boolean>() {
			public Boolean call() {
				return MyApplication.nowOrderid != null;
			}
		});
	}

	/** From the reserved lock's search, opens the lock and waits for the server's answer to the report. */
	private BLEControlActivity openReserved(Activity main, String mac, String name) throws Exception {
		SearchActivity search = next(main, SearchActivity.class);
		scan(colons(mac));
		BLEControlActivity ble = control(search, mac, name);
		slide(ble, 0, 100);
		// The first byte of the latest write is the command byte.
		assertEquals((byte) 0xF1, written()[0]);
		answer(0xF1);
		// The toast follows the server's answer to the open report, so it also proves the report
		// went through.
		waitForToast("地锁已打开");
		return ble;
	}

	/** Meets the device in every running LE scan. */
	private void scan(String address) throws Exception {
		// The scan may start after the screen shows, so the test waits for a registered callback.
		waitFor("LE scan", new Callable<Boolean>() {
			public Boolean call() {
				return !leScans().isEmpty();
			}
		});
		// The set is copied first because a callback that finds the lock stops the scan, which
		// removes it from the live set during the loop. The scan reports an RSSI of -60 and an
		// empty scan record.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(leScans())) {
			callback.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), -60, new byte[0]);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Set<BluetoothAdapter.LeScanCallback> leScans() {
		return shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).getLeScanCallbacks();
	}

	/** The control screen the search opened, connected to the lock, which answers the state query "closed". */
	private BLEControlActivity control(SearchActivity search, String mac, String name) throws Exception {
		// The service is created directly, and its binder is handed to Robolectric so that a
		// bindService from the control screen receives this instance.
		BLEservice svc = Robolectric.setupService(BLEservice.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEservice.class), svc.onBind(null));
		BLEControlActivity ble = next(search, BLEControlActivity.class);
		assertTrue(search.isFinishing());
		assertTrue("scan stopped once the lock is found", leScans().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// The field is read after the looper has run, when the service has already begun
		// connecting to the lock.
		gatt = svc.mBluetoothGatt;
		// A primary service with a writable characteristic for commands and a notifying one for
		// answers.
		BluetoothGattService lock = new BluetoothGattService(uuid("fee7"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		lock.addCharacteristic(new BluetoothGattCharacteristic(uuid("fec7"), BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(uuid("fec8"), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		// 0x2902 is the standard client characteristic configuration descriptor, which has to
		// exist for the app to enable notifications.
		notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
		lock.addCharacteristic(notify);
		// The service is registered before the connection is reported, so the discovery that
		// follows the connection finds it.
		shadowOf(gatt).addDiscoverableService(lock);
		shadowOf(gatt).notifyConnection(colons(mac));
		shadowOf(Looper.getMainLooper()).idle();
		// Once connected, the app writes 0xF3 on its own, and the switch stays hidden until the
		// lock answers.
		assertEquals((byte) 0xF3, written()[0]);
		assertEquals(View.GONE, ble.findViewById(R.id.lock_wiperSwitch).getVisibility());
		// Answering 0xF3 with state 0 shows the switch, the connected text and the closed state.
		answer(0xF3, 0);
		assertEquals(View.VISIBLE, ble.findViewById(R.id.lock_wiperSwitch).getVisibility());
		assertEquals("已为您连接:" + name + " 祝您停车愉快", text(ble, R.id.lock_detailtext));
		assertState(ble, "地锁处于关闭状态", R.drawable.lock_state90);
		return ble;
	}

	/** Drags the switch's knob from x to x as a finger would. */
	private static void slide(Activity ble, int from, int to) {
		// The down, move and up events all use y 10 and are 10 ms apart. Only the x values from
		// and to differ.
		SlideSwitch sw = (SlideSwitch) ble.findViewById(R.id.lock_wiperSwitch);
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 10, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The lock notifies: [command] answers the command with 0, or [0xF3, state]. */
	private void answer(int command, int... rest) {
		// Notifications are always two bytes: the command plus rest[0] or 0. For example,
		// answer(0xF1) sends {0xF1, 0x00}.
		byte[] value = new byte[] { (byte) command, (byte) (rest.length > 0 ? rest[0] : 0) };
		// The characteristic change goes straight into the app's own GATT callback, as a
		// notification from the lock would.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] written() {
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	private static void assertState(Activity ble, String text, int image) {
		assertEquals(text, text(ble, R.id.tv_searching));
		ImageView state = (ImageView) ble.findViewById(R.id.lock_animation);
		// The image is compared by the resource id it was created from, not by pixels.
		assertEquals(image, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	private static Callable<Boolean> started(final Activity from) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// This peeks without consuming, so the caller can still take the intent with
				// `next`.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		};
	}

	private static String orderInfo(String order) throws Exception {
		return call("search_type=getAllOrderInfoByOrderId&search_orderId=" + order);
	}

	private static String colons(String mac) {
		// A colon goes after every two characters except the last pair. Example: "A1B2C3D4E5F1" ->
		// "A1:B2:C3:D4:E5:F1".
		return mac.replaceAll("(..)(?!$)", "$1:");
	}

	private static UUID uuid(String shortId) {
		// Example: "fee7" -> "0000fee7-0000-1000-8000-00805f9b34fb".
		return UUID.fromString("0000" + shortId + UUID_TAIL);
	}
}
