/*
 * Tests for granting another phone the use of one's lock for a time window, through GrantActivity.
 * They reuse LockTest's statics to create a bound lock, open the person tab, and check list rows.
 * A grant is first refused locally, then made, and is then seen from the other phone by switching
 * the saved user. The address field is checked on its round trip through the map screen and its
 * result.
 */
package cn.elnetia.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import cn.elnetia.parking.activity.GrantActivity;
import cn.elnetia.parking.activity.LockAddressActivity;
import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.parkinglock.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Grant another phone the use of my lock for a time window. */
public class GrantTest extends AppTestBase {

	@Test
	public void grantNeedsMobileAndLock() throws Exception {
		logIn();
		GrantActivity grant = openGrant();
		// The cases run in order on one screen, so the checks go: empty mobile, then a number that
		// is not a mobile, then a valid mobile with no lock chosen.
		String[][] cases = { { "", "手机号不能为空" }, { "12345", "帐号不是手机号" }, { newMobile(), "请选择地锁" } };
		for (String[] c : cases) {
			type(grant, R.id.grant_editphone, c[0]);
			click(grant, R.id.grant_submit);
			// Only the latest toast is read, so each case must produce its own toast.
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void grantLockToOtherPhone() throws Exception {
		String owner = logIn();
		// The lock is bound on the server and in the local table, so the name popup has a row to
		// offer.
		LockTest.ownLock(app, owner, "授权车位");
		String other = newMobile();
		register(other);
		final GrantActivity grant = openGrant();
		type(grant, R.id.grant_editphone, other);
		// This button opens a popup of the owner's lock names. The popup is held in the field
		// "menuWindow" and reached by reflection.
		click(grant, R.id.grantname_sure);
		ListView names = (ListView) ((PopupWindow) ReflectionHelpers.getField(grant, "menuWindow")).getContentView()
				.findViewById(R.id.pop_mylockname_lv);
		assertTrue(LockTest.listed(names, "授权车位"));
		// Row 0 is chosen because this owner has just the one lock.
		names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
		waitFor("lock name", new Callable<Boolean>() {
			public Boolean call() {
				return text(grant, R.id.grant_editname).equals("授权车位");
			}
		});

		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, -1);
		Calendar end = Calendar.getInstance();
		// The end is set an hour before the start, so the screen refuses it before sending
		// anything.
		end.add(Calendar.HOUR_OF_DAY, -2);
		pickTime(grant, R.id.time_grantstart, start);
		pickTime(grant, R.id.time_grantend, end);
		click(grant, R.id.grant_submit);
		assertEquals("结束时间须晚于开始时间", ShadowToast.getTextOfLatestToast());
		// Adding four hours to the end gives two hours after the start, a window that covers now.
		end.add(Calendar.HOUR_OF_DAY, 4);
		pickTime(grant, R.id.time_grantend, end);
		click(grant, R.id.grant_submit);
		waitForToast("授权成功");
		next(grant, MainActivity.class);
		// the refused window never reached the server
		assertFalse(ShadowToast.showedToast("结束时间必须晚于开始时间"));

		// Switching the saved user lets the phone act as the granted mobile.
		ShareDataTool.saveUser(app, other);
		assertTrue(LockTest.listed(LockTest.myLocks(null), "授权车位"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_bottom_warrant);
		final ListView mine = (ListView) main.getSupportFragmentManager().findFragmentByTag("WarrantFragment").getView()
				.findViewById(R.id.war_mygrant_list);
		// The end time is read as the form shows it, so the warrant tab is checked for the same
		// text.
		final String until = text(grant, R.id.time_grantend);
		waitFor("grant in the warrant tab", new Callable<Boolean>() {
			public Boolean call() {
				return LockTest.listed(mine, "授权车位") && LockTest.listed(mine, until);
			}
		});
	}

	@Test
	public void addressPickedOnMapReachesTheFormAndStaysWhenNonePicked() throws Exception {
		logIn();
		GrantActivity grant = openGrant();
		// Text typed first shows that a picked address replaces it.
		type(grant, R.id.grant_editmap, "海淀区");
		// The first pass picks a point on the map. The second goes back without picking, and the
		// field must keep the address from the first pass.
		for (int i = 0; i < 2; i++) {
			click(grant, R.id.grantmap_sure);
			LockAddressActivity map = next(grant, LockAddressActivity.class);
			ShadowActivity.IntentForResult started;
			// Earlier starts from the grant screen are skipped until the entry whose intent
			// matches the map screen.
			do {
				started = shadowOf(grant).getNextStartedActivityForResult();
			} while (!started.intent.filterEquals(map.getIntent()));
			// Android delivers a result only to a start made with a non-negative request code.
			assertTrue("a result comes back only to a start that asks for one", started.requestCode >= 0);
			if (i == 0) {
				((MapView) map.findViewById(R.id.map_blue_address)).getMap().performLongClick(new LatLng(39.93, 116.45));
				waitForToast(LockTest.ADDRESS);
			}
			click(map, R.id.title_back);
			// Robolectric does not route the result back by itself, so the map's result code and
			// intent are handed to the grant screen.
			shadowOf(grant).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
			assertEquals(LockTest.ADDRESS, text(grant, R.id.grant_editmap));
		}
	}

	/** Opens the grant screen from the person tab's + popup. */
	private static GrantActivity openGrant() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment person = LockTest.personTab(main);
		// The + button shows a popup held in the fragment field "warWindow", and its grant item
		// opens the grant screen.
		person.getView().findViewById(R.id.title_add).performClick();
		((PopupWindow) ReflectionHelpers.getField(person, "warWindow")).getContentView()
				.findViewById(R.id.pop_shouquan_war).performClick();
		return next(main, GrantActivity.class);
	}

	/** Sets the time field through its date-time dialog. */
	private static void pickTime(GrantActivity grant, int field, Calendar c) {
		// The click opens a date-time dialog, and the latest alert dialog is that one.
		click(grant, field);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(c.get(Calendar.HOUR_OF_DAY));
		((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(c.get(Calendar.MINUTE));
		// Confirming the dialog and running the looper writes the chosen time into the field as
		// "yyyy-MM-dd HH:mm", which the assertion then checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()), text(grant, field));
	}
}
