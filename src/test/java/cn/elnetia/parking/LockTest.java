/*
 * Tests for a user's own locks: scanning a QR code to bind one with an address picked on the map,
 * binding while offline, releasing a lock for rent with time checks, and deleting locks. `scan`
 * draws the code into a camera preview frame, so the app's real decoder reads it. Locks that tests
 * need ready-made come from `ownLock`, which binds on the server and writes the local row as the
 * app would. `myLocks`, `listed` and `personTab` are package-visible and also used by GrantTest.
 */
package cn.elnetia.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import cn.elnetia.parking.activity.LockAddressActivity;
import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.activity.MyLockListActivity;
import cn.elnetia.parking.activity.ReleaseActivity;
import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.parkinglock.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tallalix.zxing.activity.CaptureActivity;
import com.tallalix.zxing.activity.ResultActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scan and bind a lock with an address picked on the map, list, release and delete it. */
public class LockTest extends AppTestBase {
	/** The seed place nearest (39.93, 116.45), the address of person park 3. */
	static final String ADDRESS = "朝阳区阳光小区3栋";

	@Test
	public void scanPickAddressOnMapAndBind() throws Exception {
		// The mac is "C0FFEE" plus the mobile from index 5. Example: mobile 13900123001 gives
		// "C0FFEE123001".
		String mac = "C0FFEE" + logIn().substring(5);
		ResultActivity result = scan("LOCK:" + mac);

		// An empty form is refused for its name before its address, one toast at a time.
		click(result, R.id.submit_sure);
		assertEquals("请输入地锁名称", ShadowToast.getTextOfLatestToast());
		type(result, R.id.scan_editname, "扫码车位");
		click(result, R.id.submit_sure);
		assertEquals("请输入地锁地址", ShadowToast.getTextOfLatestToast());

		click(result, R.id.map_sure);
		LockAddressActivity map = next(result, LockAddressActivity.class);
		((MapView) map.findViewById(R.id.map_blue_address)).getMap().performLongClick(new LatLng(39.93, 116.45));
		waitForToast(ADDRESS);
		click(map, R.id.title_back);
		// Robolectric does not deliver activity results by itself, so the map's result is passed
		// to the result screen by hand.
		shadowOf(result).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals(ADDRESS, text(result, R.id.scan_editaddress));

		click(result, R.id.submit_sure);
		waitForToast("绑定成功");
		MainActivity home = next(result, MainActivity.class);
		// A successful bind also writes exactly one local row for the mac.
		assertEquals(1, localRows(app, mac));
		assertTrue(listed(myLocks(home), "扫码车位"));
	}

	@Test
	public void scanShortCodeThenBindWithoutNetwork() throws Exception {
		logIn();
		// A short code rather than "LOCK:" plus a mac still leads to the bind form.
		ResultActivity result = scan("LOCK7");
		type(result, R.id.scan_editname, "短码车位");
		type(result, R.id.scan_editaddress, ADDRESS);
		// Port 1 makes the bind request fail, and finally restores the shared server's port for
		// the tests that follow.
		System.setProperty("http.proxyPort", "1");
		try {
			click(result, R.id.submit_sure);
			waitForToast("网络连接失败");
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Test
	public void releaseFromMyLocks() throws Exception {
		// With this flag, Robolectric throws when an activity that is started is not declared in
		// the manifest.
		shadowOf(app).checkActivities(true);
		String owner = logIn();
		String mac = ownLock(app, owner, "发布车位");
		ReleaseActivity release = openRelease(myLocks(null));
		Calendar day = Calendar.getInstance();
		// A day three days ahead keeps every picked hour in the future.
		day.add(Calendar.DAY_OF_MONTH, 3);
		type(release, R.id.release_lockprice, "5");
		pick(release, R.id.userlock_releasestart, day, 10, 0);
		// Ending at 8:00 after a 10:00 start must be refused with a toast.
		pick(release, R.id.userlock_releaseend, day, 8, 0);
		click(release, R.id.userlock_sure);
		waitForToast("结束时间必须晚于开始时间");
		pick(release, R.id.userlock_releaseend, day, 12, 0);
		click(release, R.id.userlock_sure);
		waitForToast("发布成功");
		assertTrue(release.isFinishing());
		// A time inside the released 10:00-12:00 window on that day must list the lock among park
		// 3's personal spaces.
		String at = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 11:00";
		assertTrue(call("search_type=getPersonalParkLockList&search_parkId=3&search_page=0&search_start_time=" + at)
				.contains(mac));

		// a phone granted the lock lists it too, but may not release it
		String other = newMobile();
		register(other);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long now = System.currentTimeMillis();
		// The grant is made straight on the server, with a window from an hour ago to an hour from
		// now, so it is in force now.
		call("search_type=grant&search_syzmobile=" + owner + "&search_customerMobile=" + other + "&search_mac=" + mac
				+ "&search_address=&search_startTime=" + f.format(now - 3600000) + "&search_endTime="
				+ f.format(now + 3600000));
		ShareDataTool.saveUser(app, other);
		click(openRelease(myLocks(null)), R.id.userlock_sure);
		waitForToast("不是您的地锁");
	}

	@Test
	public void releaseRefusesTimesThatHavePassed() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		long day = 86400000L, now = System.currentTimeMillis();
		// a zone where it is now 10:00 when the screen opens, and one where an hour has passed since
		int offset = (int) ((36000000L - now % day + day + day / 2) % day - day / 2);
		TimeZone.setDefault(new SimpleTimeZone(offset, "1000"));
		try {
			ownLock(app, logIn(), "久开车位");
			ReleaseActivity release = openRelease(myLocks(null));
			// The calendar is captured while it is 10:00 in the default zone.
			Calendar opened = Calendar.getInstance();
			// Moving the zone one hour ahead makes 11:00 the time now, so the captured hour and
			// minute now lie in the past.
			TimeZone.setDefault(new SimpleTimeZone(offset + 3600000, "1100"));
			pick(release, R.id.userlock_releasestart, opened, opened.get(Calendar.HOUR_OF_DAY), opened.get(Calendar.MINUTE));
			assertEquals("不能选择过去的时间\n        请重新选择", ShadowToast.getTextOfLatestToast());
			// a later hour of yesterday has passed; an earlier hour of this day next month has not
			opened.add(Calendar.DAY_OF_MONTH, -1);
			pick(release, R.id.userlock_releasestart, opened, 12, 0);
			// Noon yesterday is refused as well, so the field keeps its earlier empty text.
			assertEquals("", text(release, R.id.userlock_releasestart));
			opened.add(Calendar.DAY_OF_MONTH, 1);
			opened.add(Calendar.MONTH, 1);
			pick(release, R.id.userlock_releasestart, opened, 9, 0);
			// A morning hour next month is accepted and shown without zero padding, e.g. "2024-5-3
			// 9:00".
			assertEquals(opened.get(Calendar.YEAR) + "-" + (opened.get(Calendar.MONTH) + 1) + "-"
					+ opened.get(Calendar.DAY_OF_MONTH) + " 9:00", text(release, R.id.userlock_releasestart));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void deleteTwoLocksFromReusedRows() throws Exception {
		String owner = logIn();
		// The second lock uses the prefix C0FFEF so its mac differs from ownLock's. It is bound on
		// the server only, so only the first has a local row to check.
		String a = ownLock(app, owner, "车位甲"), b = "C0FFEF" + owner.substring(5);
		call("search_type=bind&search_mobile=" + owner + "&search_name=车位乙&search_mac=" + b + "&search_address="
				+ ADDRESS + "&search_parkid=");
		final ListView list = (ListView) myLocks(null).findViewById(R.id.my_locklistview);
		View first = list.getAdapter().getView(0, null, list);
		// a row view made for the first lock, scrolled away and reused for the second
		View second = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		first.findViewById(R.id.mylock_delete).performClick();
		// runOneTask runs just the click's first posted task, and the loop below waits until the
		// answer has posted more work.
		shadowOf(Looper.getMainLooper()).runOneTask();
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10); // until the first answer is in, before the second tap
		}
		second.findViewById(R.id.mylock_delete).performClick();
		waitFor("both locks deleted", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		assertEquals(0, localRows(app, a));
		String left = call("search_type=getMyParklocks&search_mobile=" + owner);
		// The server must list neither mac afterwards, so both deletes reached it.
		assertFalse(left.contains(a) || left.contains(b));
	}

	@Test
	public void deleteFromMyLocks() throws Exception {
		String owner = logIn();
		String mac = ownLock(app, owner, "删除车位");
		MyLockListActivity locks = myLocks(null);
		ListView list = (ListView) locks.findViewById(R.id.my_locklistview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.mylock_delete).performClick();
		waitForToast("删除成功");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, localRows(app, mac));
		assertFalse(call("search_type=getMyParklocks&search_mobile=" + owner).contains(mac));
	}

	/** Binds a lock to the mobile as ResultActivity does: on the server and in the local table; returns its mac. */
	static String ownLock(Context app, String mobile, String name) throws Exception {
		// The same mac formula as the scan test means one lock per mobile; a second lock needs
		// another prefix.
		String mac = "C0FFEE" + mobile.substring(5);
		call("search_type=bind&search_mobile=" + mobile + "&search_name=" + name + "&search_mac=" + mac
				+ "&search_address=" + ADDRESS + "&search_parkid=");
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("address", ADDRESS);
		values.put("mac", mac);
		values.put("type", "bind");
		// The local table the app reads for bound locks; the row's type marks it as a bind.
		new DBHelper(app).getWritableDatabase().insert("bluetoothh_device", null, values);
		return mac;
	}

	static int localRows(Context app, String mac) {
		// Counts only rows with type 'bind' for this mac, and closes the cursor before returning.
		Cursor rows = new DBHelper(app).getReadableDatabase()
				.query("bluetoothh_device", null, "mac=? and type='bind'", new String[] { mac }, null, null, null);
		int count = rows.getCount();
		rows.close();
		return count;
	}

	/** Shows the person tab of the main screen. */
	static Fragment personTab(MainActivity main) {
		click(main, R.id.main_bottom_person);
		return main.getSupportFragmentManager().findFragmentByTag("PersonInfoFragment");
	}

	/** Opens "my locks" from the person tab (of a new main screen if none) and waits for its first lock. */
	static MyLockListActivity myLocks(MainActivity main) throws Exception {
		// With null, a new main screen is built.
		main = main != null ? main : Robolectric.buildActivity(MainActivity.class).setup().get();
		personTab(main).getView().findViewById(R.id.lock_list).performClick();
		final MyLockListActivity locks = next(main, MyLockListActivity.class);
		// This waits for at least one row, so it times out for a user with no locks.
		waitFor("my locks", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) locks.findViewById(R.id.my_locklistview)).getAdapter().getCount() > 0;
			}
		});
		return locks;
	}

	/** Whether some row of the list shows the text. */
	static boolean listed(MyLockListActivity locks, String text) {
		return listed((ListView) locks.findViewById(R.id.my_locklistview), text);
	}

	static boolean listed(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is made fresh with no convert view and searched with `shows`, so only
			// visible text matches.
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}

	/** Scans the code with the person tab's scanner, as the camera sees it in a frame. */
	private static ResultActivity scan(String code) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		personTab(main).getView().findViewById(R.id.scan_lock).performClick();
		CaptureActivity capture = next(main, CaptureActivity.class);
		// A 640x480 preview frame in the YUV 4:2:0 layout: a 640*480 brightness plane followed by
		// half as many colour bytes. Filling with 255 makes the whole brightness plane white.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (qr.get(x, y)) {
					// The 300x300 code sits centred in the brightness plane at x 170 and y 90,
					// because (640-300)/2 = 170 and (480-300)/2 = 90. Its first pixel is byte
					// 90*640+170 = 57770.
					frame[(90 + y) * 640 + 170 + x] = 0;
				}
			}
		}
		// The frame goes to the preview callback of the camera the capture screen opened, read
		// from its field "camera".
		shadowOf((Camera) ReflectionHelpers.getField(capture, "camera")).invokePreviewCallback(frame);
		return next(capture, ResultActivity.class);
	}

	private static ReleaseActivity openRelease(MyLockListActivity locks) {
		ListView list = (ListView) locks.findViewById(R.id.my_locklistview);
		// Releases the first lock in the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.mylock_release).performClick();
		return next(locks, ReleaseActivity.class);
	}

	/** Picks the day at the hour and minute in the release time wheel of the field. */
	private static void pick(ReleaseActivity release, int field, Calendar day, int hour, int minute) {
		// The click shows the time popup, held in the field "pw".
		click(release, field);
		View wheel = ((PopupWindow) ReflectionHelpers.getField(release, "pw")).getContentView();
		((DatePicker) wheel.findViewById(R.id.dp_test)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) wheel.findViewById(R.id.tp_test)).setHour(hour);
		((TimePicker) wheel.findViewById(R.id.tp_test)).setMinute((minute + 1) % 60);
		((TimePicker) wheel.findViewById(R.id.tp_test)).setMinute(minute);
		// Confirming sets the field's text, or shows a refusal toast when the time has passed.
		wheel.findViewById(R.id.tv_ok).performClick();
	}
}
