/*
 * Walks the reservation flow from the lock tab's park list through ReservationActivity, the plate
 * entry screen, the time wheels, the pay screen and the record list. It checks toasts on bad input
 * and checks orders on the server side through call. Helpers open a park row and wait for the
 * screen's time text, turn the wheel popup reached by reflection, tap plate tiles by their text,
 * unwrap the record list's header adapter, and wait for row counts or for a showing dialog with a
 * given text. Owners and spaces are made per test from a fresh mobile, so names do not clash
 * between runs.
 */
package cn.elnetia.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.activity.ParkDetailActivity;
import cn.elnetia.parking.activity.ParkRecordActivity;
import cn.elnetia.parking.activity.ReservationActivity;
import cn.elnetia.parking.activity.plate_number;

import com.byl.datepicker.wheelview.WheelView;
import com.example.parkinglock.PayForOrderActivity;
import com.example.parkinglock.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Reserving from the lock tab's park list (public, personal, prepaid), the plate screen,
 * and the records with their details and cancelling.
 */
public class ReservationTest extends AppTestBase {
	/**
	 * Used both to bind and rent the personal space and in the expected success dialog text.
	 */
	private static final String PARK3 = "朝阳区阳光小区3栋";

	@Test
	public void publicParkReservesPickedSlotOnceAndChecksInput() throws Exception {
		logIn();
		ReservationActivity res = openPark(0);
		click(res, R.id.parkorder_ok);
		waitForToast("请输入车牌号");
		type(res, R.id.edit_platefirst, "京A12345");
		type(res, R.id.tv_platetime, ""); // as before the screen has shown the current time
		click(res, R.id.parkorder_ok);
		waitForToast("请输入预约的时间");
		// Wheel arguments are item indexes, not clock values: minute item 3 shows 45, as the
		// suffix check confirms.
		pickTime(res, 2, 3);
		assertTrue(text(res, R.id.tv_platetime).endsWith(":45分"));
		// The public option must be chosen before confirming, or no slot is picked.
		click(res, R.id.reservation_selectpublic);
		click(res, R.id.parkorder_ok);
		// The success dialog's sure button leads on to the record list.
		dialogSaying("您已成功预约东城区中心广场1号").findViewById(R.id.btn_sure).performClick();
		ParkRecordActivity records = next(res, ParkRecordActivity.class);
		ListAdapter rows = rows(records);
		waitRows(rows, 1);
		View row = rows.getView(0, null, null);
		assertTrue(shows(row, "中心广场停车场") && shows(row, "已预约"));
		// The reservation screen is still alive, so confirming again asks for the same slot, and
		// the server refuses it.
		click(res, R.id.parkorder_ok);
		waitForToast("该时间段已被预约");
	}

	@Test
	public void personalParkListsReleasedSpaceWithPriceAndReservesIt() throws Exception {
		// name uses the digits after index 7 of the fresh mobile, and the lock's mac is "P" plus
		// the whole mobile.
		String owner = newMobile(), name = "车位" + owner.substring(7), lock = "&search_mac=P" + owner;
		register(owner);
		// Times go to the server unpadded, e.g. "2030-1-5 9:00".
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:mm");
		long now = System.currentTimeMillis();
		call("search_type=bind&search_mobile=" + owner + "&search_name=" + name + lock + "&search_address=" + PARK3
				+ "&search_parkid=3");
		// The rental runs from one hour ago to three hours ahead, so it covers the time the
		// reservation screen shows. Price 8 appears as "8 元/小时".
		call("search_type=parklock_rental&search_mobile=" + owner + lock + "&search_price=8&search_start_time="
				+ f.format(new Date(now - 3600000)) + "&search_end_time=" + f.format(new Date(now + 3 * 3600000))
				+ "&search_address=" + PARK3 + "&search_des=&search_parkid=3");
		String renter = logIn();
		ReservationActivity res = openPark(2);
		ListView spaces = (ListView) res.findViewById(R.id.reservation_selectperson);
		waitRows(spaces.getAdapter(), 1);
		type(res, R.id.edit_platefirst, "京E12345");
		click(res, R.id.parkorder_ok); // no space ticked
		waitForToast("请选择车位");
		// The refused attempt must leave no order on the server.
		assertEquals("[]", call("search_type=getUserOrderList&search_page=0&search_mobile=" + renter));
		View row = null;
		// The scan stops at the first row showing the name. If none does, row holds the last row
		// and the assertion below fails.
		for (int i = 0; i < spaces.getAdapter().getCount() && (row == null || !shows(row, name)); i++) {
			row = spaces.getAdapter().getView(i, null, spaces);
		}
		assertTrue(shows(row, name) && shows(row, "8 元/小时"));
		// Ticking the row's select control is what the earlier refused attempt lacked.
		row.findViewById(R.id.reservationitem_selectperson).performClick();
		click(res, R.id.parkorder_ok);
		dialogSaying("您已成功预约" + PARK3 + "的" + name);
		// Once reserved, the space is no longer listed as available from now.
		assertFalse(call("search_type=getPersonalParkLockList&search_parkId=3&search_page=0&search_start_time="
				+ f.format(new Date())).contains(name));
	}

	@Test
	public void prepayParkOpensPayScreenWithPriceThatAnswersUnpaid() throws Exception {
		logIn();
		// Row 3 is the park whose name is asserted after the plate is entered.
		ReservationActivity first = openPark(3);
		click(first, R.id.edit_platefirst); // a new user has no plate yet
		plate_number plate = next(first, plate_number.class);
		click(plate, R.id.prounce1_select);
		tile(plate, R.id.pro1_layout, "京");
		tile(plate, R.id.letter1_layout, "D");
		type(plate, R.id.number1_select, "12345");
		click(plate, R.id.text_add);
		// The plate screen hands back by starting a new ReservationActivity. shown waits until
		// that screen has filled in its time.
		final ReservationActivity res = shown(next(plate, ReservationActivity.class));
		assertEquals("火车站预付停车场", text(res, R.id.text_plateaddress));
		pickTime(res, 1, 2);
		click(res, R.id.reservation_selectpublic);
		click(res, R.id.parkorder_ok);
		// The pay screen is started asynchronously. peek leaves the intent in place for next to
		// take.
		waitFor("pay screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(res).peekNextStartedActivity() != null;
			}
		});
		View pay = next(res, PayForOrderActivity.class).findViewById(android.R.id.content);
		// The pay screen shows the 10.00 amount, and the reservation screen finishes once it
		// opens.
		assertTrue(shows(pay, "10.00") && res.isFinishing());
		ArrayList<View> buttons = new ArrayList<View>();
		// The first view whose text contains "支付" is clicked, and the server's reply is shown as
		// an unpaid failure toast.
		pay.findViewsWithText(buttons, "支付", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		waitForToast("支付失败：未付款");
	}

	@Test
	public void plateScreenFillsTilesChecksPlateAndHandsItBack() throws Exception {
		logIn();
		ReservationActivity res = openPark(0);
		click(res, R.id.edit_platefirst);
		plate_number plate = next(res, plate_number.class);
		click(plate, R.id.prounce1_select);
		tile(plate, R.id.pro1_layout, "京");
		tile(plate, R.id.letter1_layout, "A");
		// Picking the province and then the letter fills the select field with both. Picking
		// another province afterwards replaces only the province, giving "沪A".
		assertEquals("京A", text(plate, R.id.prounce1_select));
		tile(plate, R.id.pro1_layout, "沪");
		// Four digits are refused and five are accepted.
		type(plate, R.id.number1_select, "1234");
		click(plate, R.id.text_add);
		waitForToast("请输入正确的车牌号");
		type(plate, R.id.number1_select, "12345");
		click(plate, R.id.text_add);
		assertEquals("沪A12345", text(next(plate, ReservationActivity.class), R.id.edit_platefirst));
		assertTrue(plate.isFinishing());
		// the first reservation screen gets the plate screen's result: no data
		shadowOf(res).receiveResult(plate.getIntent(), shadowOf(plate).getResultCode(),
				shadowOf(plate).getResultIntent());
		// The first reservation screen's plate field stays empty after that result.
		assertEquals("", text(res, R.id.edit_platefirst));
	}

	@Test
	public void plateScreenTakesGuizhouAndLetterIAndHandsBackNoWrongPlate() throws Exception {
		logIn();
		ReservationActivity res = openPark(0);
		click(res, R.id.edit_platefirst);
		plate_number plate = next(res, plate_number.class);
		// With nothing picked and four digits, the plate is refused.
		type(plate, R.id.number1_select, "1234");
		click(plate, R.id.text_add);
		waitForToast("请输入正确的车牌号");
		// Backing out of the plate screen gives the first screen a result that leaves its plate
		// empty.
		click(plate, R.id.title_back);
		shadowOf(res).receiveResult(plate.getIntent(), shadowOf(plate).getResultCode(),
				shadowOf(plate).getResultIntent());
		assertEquals("", text(res, R.id.edit_platefirst));
		click(res, R.id.edit_platefirst);
		plate = next(res, plate_number.class);
		click(plate, R.id.prounce1_select);
		tile(plate, R.id.pro1_layout, "贵");
		tile(plate, R.id.letter1_layout, "I");
		type(plate, R.id.number1_select, "12345");
		click(plate, R.id.text_add);
		assertEquals("贵I12345", text(next(plate, ReservationActivity.class), R.id.edit_platefirst));
	}

	@Test
	public void lateEveningOffersThisHourAndBooksHoursAfterMidnightForTomorrow() throws Exception {
		// The default zone is JVM-wide, so it is saved here and restored in finally.
		TimeZone zone = TimeZone.getDefault();
		long day = 86400000L, now = System.currentTimeMillis();
		// a zone where it is now 23:10
		TimeZone.setDefault(new SimpleTimeZone((int) ((83400000L - now % day + day + day / 2) % day - day / 2), "2310"));
		try {
			String mobile = logIn();
			ReservationActivity res = openPark(0);
			type(res, R.id.edit_platefirst, "京A12345");
			// In the late evening, hour item 0 is the current hour, 23.
			pickTime(res, 0, 3);
			assertEquals(" 23时:45分", text(res, R.id.tv_platetime));
			pickTime(res, 2, 0); // 1时
			// A time after midnight falls on the next day. The formatters are made after the zone
			// change, so tomorrow is formatted in the 23:10 zone.
			Date tomorrow = new Date(now + day);
			assertEquals(new SimpleDateFormat("yyyy-M-d").format(tomorrow), text(res, R.id.tv_plateday));
			click(res, R.id.reservation_selectpublic);
			click(res, R.id.parkorder_ok);
			dialogSaying("您已成功预约");
			// The server keeps the start zero-padded, with the hour as picked.
			assertEquals(new SimpleDateFormat("yyyy-MM-dd 01:00").format(tomorrow), new JSONArray(call(
					"search_type=getUserOrderList&search_page=0&search_mobile=" + mobile)).getJSONObject(0).get("startTime"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void recordsLoadNextPageOpenDetailsAndCancel() throws Exception {
		String mobile = logIn(), newest = null, cancelled = null;
		for (int i = 1; i <= 11; i++) {
			// cancelled takes the previous order number each round. After i = 11, newest is the
			// order for the 11th and cancelled the one for the 10th.
			cancelled = newest;
			newest = new JSONArray(call("search_type=orderSuccess&search_parkid=1&search_parktype=public"
					+ "&search_platenumber=京C12345&search_rentermobile=" + mobile + "&search_start_time=2031-1-" + i
					+ " 9:00")).getJSONObject(0).getString("orderNumber");
		}
		// The 10th order is cancelled on the server before the records screen loads.
		call("search_type=cancelOrderByOrderNumber&search_ordernumber=" + cancelled);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.menu_plate);
		ParkRecordActivity records = next(main, ParkRecordActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) records.findViewById(R.id.record_listview);
		ListView list = ptr.getRefreshableView();
		ListAdapter rows = rows(records);
		// The first page shows ten rows, and the eleventh arrives only after the refresh below.
		waitRows(rows, 10);
		// The listener is read by reflection so the test can trigger the page load without a
		// gesture.
		PullToRefreshBase.OnRefreshListener<ListView> pull = ReflectionHelpers.getField(ptr, "mOnRefreshListener");
		pull.onRefresh(ptr); // what pulling up past the end calls
		waitRows(rows, 11);
		// Row 0 is the newest order, as the detail screen's order number confirms below.
		View first = rows.getView(0, null, list);
		// the list shows the next rows too, the cancelled one in a reserved row's view
		View reused = rows.getView(1, rows.getView(2, null, list), list);
		// Row 1 is the cancelled order bound into a view made for a reserved row. It must show the
		// cancelled state and drop the cancel button text, so recycled views get reset.
		assertTrue(shows(reused, "已取消") && !shows(reused, "取消预约"));
		// Cancelling needs the confirm dialog's positive button before the success dialog appears.
		first.findViewById(R.id.record_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialogSaying("您已取消预约");
		// Positions count the header rows, so the first data row sits at getHeaderViewsCount().
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		final ParkDetailActivity detail = next(records, ParkDetailActivity.class);
		// Details load asynchronously, so the test waits for the state text before reading any
		// field.
		waitFor("details", new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.detail_orderstate).length() > 0;
			}
		});
		assertEquals(newest, text(detail, R.id.detail_odnumber));
		assertEquals("京C12345", text(detail, R.id.detail_odplatenumber));
		assertEquals("已取消", text(detail, R.id.detail_orderstate));
	}

	/** Opens the lock tab, taps the park in that row of its list and waits for the shown time. */
	private ReservationActivity openPark(int row) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView parks = (ListView) main.findViewById(R.id.lock_park_list);
		// At least four parks must be loaded, since rows 0 to 3 are opened by the tests.
		waitRows(parks.getAdapter(), 4);
		parks.performItemClick(parks.getAdapter().getView(row, null, parks), row, row);
		return shown(next(main, ReservationActivity.class));
	}

	/** Waits for the reservation screen to show the time. */
	private static ReservationActivity shown(final ReservationActivity res) throws Exception {
		waitFor("time", new Callable<Boolean>() {
			public Boolean call() {
				return text(res, R.id.tv_platetime).length() > 0;
			}
		});
		return res;
	}

	/** Opens the time popup, turns the hour and minute wheels to those items and confirms. */
	private static void pickTime(ReservationActivity res, int hour, int minute) {
		click(res, R.id.select_platetime);
		// The popup is held in the activity's pw field. Its min wheel holds hours and its sec
		// wheel holds minutes.
		View popup = ((PopupWindow) ReflectionHelpers.getField(res, "pw")).getContentView();
		((WheelView) popup.findViewById(R.id.min)).setCurrentItem(hour);
		((WheelView) popup.findViewById(R.id.sec)).setCurrentItem(minute);
		popup.findViewById(R.id.wheeltime_sure).performClick();
	}

	/**
	 * Tiles are matched by their text, not by index, and every match is clicked.
	 */
	private static void tile(Activity plate, int tiles, String text) {
		ViewGroup group = (ViewGroup) plate.findViewById(tiles);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((TextView) group.getChildAt(i)).getText().toString().equals(text)) {
				group.getChildAt(i).performClick();
			}
		}
	}

	/**
	 * The pull-to-refresh list wraps its adapter with header views. Unwrapping gives positions
	 * that count data rows only.
	 */
	private static ListAdapter rows(ParkRecordActivity records) {
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.record_listview)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * The wait passes at count or more rows, so later page loads don't break it.
	 */
	private static void waitRows(final ListAdapter rows, final int count) throws Exception {
		waitFor(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() >= count;
			}
		});
	}

	/**
	 * Only the latest dialog is checked, and it must be showing with the text. It is returned so
	 * callers can press its buttons.
	 */
	private static Dialog dialogSaying(final String text) throws Exception {
		waitFor("dialog " + text, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}
