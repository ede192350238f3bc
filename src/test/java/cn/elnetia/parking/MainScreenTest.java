/*
 * Drives MainActivity through Robolectric as a user would: each bottom tab must show its tagged
 * fragment and hide the previous one, the sliding menu rows must start their screens, and the lock
 * tab's park rows and buttons must lead to login when nobody is logged in and to reservation,
 * search or radar once someone is. It also checks the back key's tab and exit behaviour. Each
 * screen is built with setup() and the main looper is idled so posted work runs before assertions.
 * Data that arrives later, such as list rows and map overlays, is awaited with waitFor.
 * MyApplication.reservation_mac is static and one test sets it, so it is cleared after every test.
 */
package cn.elnetia.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import cn.elnetia.parking.activity.LoginActivity;
import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.activity.ParkRecordActivity;
import cn.elnetia.parking.activity.ProduceActivity;
import cn.elnetia.parking.activity.RadarActivity;
import cn.elnetia.parking.activity.ReservationActivity;
import cn.elnetia.parking.activity.SearchActivity;
import cn.elnetia.parking.activity.SysActivity;
import cn.elnetia.parking.activity.UserLockActivity;
import cn.elnetia.parkinglock.utils.MyApplication;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.baidu.mapapi.map.MapView;
import com.example.parkinglock.R;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity as a user taps it: its four tabs, the side menu, the lock tab's ways in and back. */
public class MainScreenTest extends AppTestBase {

	/**
	 * reservation_mac is a static field that outlives each test. Without this reset, a later run
	 * of the lock-tab test would start a search at its "no reservation" step instead of showing
	 * the toast.
	 */
	@After
	public void noReservation() {
		MyApplication.reservation_mac = null;
	}

	@Test
	public void tabsShowTheirContentAndSideMenuRowsOpenTheirPages() throws Exception {
		// logIn returns the mobile that the person tab and the drawer header are later expected to
		// show.
		final String mobile = logIn();
		final MainActivity main = boot();
		final ListView parks = (ListView) main.findViewById(R.id.lock_park_list);
		// Row 0 is rendered with getView and no recycled view, so the check covers its bound park
		// name and not just that rows exist.
		waitFor("parks", new Callable<Boolean>() {
			public Boolean call() {
				return parks.getAdapter().getCount() > 0
						&& shows(parks.getAdapter().getView(0, null, parks), "中心广场停车场");
			}
		});

		// Tabs are told apart by fragment tag. Asserting that the previous tab's fragment is no
		// longer visible checks that the tab was swapped, not stacked over the old one.
		click(main, R.id.main_bottom_find);
		assertTrue(visible(main, "MapFragmentDemo"));
		final MapView map = (MapView) main.findViewById(R.id.bmapView);
		// Parking markers are added only after the map's data arrives, so the test waits until the
		// map holds any overlay.
		waitFor("parking markers", new Callable<Boolean>() {
			public Boolean call() {
				return !map.getMap().getOverlays().isEmpty();
			}
		});
		click(main, R.id.main_bottom_warrant);
		assertTrue(visible(main, "WarrantFragment") && !visible(main, "MapFragmentDemo"));
		assertTrue(shows(main.findViewById(R.id.main_fragment), "授权给我的地锁"));
		assertTrue(shows(main.findViewById(R.id.main_fragment), "我授权的地锁"));
		click(main, R.id.main_bottom_person);
		assertTrue(visible(main, "PersonInfoFragment") && !visible(main, "WarrantFragment"));
		assertEquals(mobile, text(main, R.id.username_show));

		// The drawer is reached as the parent of its content view. Its header already shows the
		// logged-in mobile before the drawer is opened.
		SlidingDrawer drawer = (SlidingDrawer) main.findViewById(R.id.main_menu_content).getParent();
		assertEquals(mobile, ((TextView) drawer.getContent().findViewById(R.id.person_login)).getText().toString());
		click(main, R.id.main_menu_handle);
		// Opening the drawer animates, so a second of looper time lets it settle before isOpened
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isOpened());
		// next runs after every row click, so each row is matched to the screen it started before
		// the next row is tapped.
		drawer.getContent().findViewById(R.id.mune_warrant).performClick();
		next(main, UserLockActivity.class);
		drawer.getContent().findViewById(R.id.menu_plate).performClick();
		next(main, ParkRecordActivity.class);
		drawer.getContent().findViewById(R.id.menu_system).performClick();
		next(main, SysActivity.class);
		drawer.getContent().findViewById(R.id.menu_produce).performClick();
		ProduceActivity produce = next(main, ProduceActivity.class);
		assertEquals("产品介绍", text(produce, R.id.title_title));
		// The title bar's back button finishes the product screen rather than starting another
		// one.
		click(produce, R.id.title_back);
		assertTrue(produce.isFinishing());
	}

	@Test
	public void lockTabOpensReservationLocksAndRadarOrLogin() throws Exception {
		// No logIn here, so the lock tab first acts for a logged-out user.
		MainActivity main = boot();
		final ListView parks = (ListView) main.findViewById(R.id.lock_park_list);
		// All four parks must be loaded before the loop below searches them by uid.
		waitFor("parks", new Callable<Boolean>() {
			public Boolean call() {
				return parks.getAdapter().getCount() >= 4;
			}
		});
		// The prepaid park is located by its uid 4, not by position. The rows hold Integer uids,
		// which is why Integer.valueOf(4) is compared with equals.
		int prepaid = 0;
		while (!Integer.valueOf(4).equals(((Map<?, ?>) parks.getAdapter().getItem(prepaid)).get("uid"))) {
			prepaid++;
		}
		// Logged out, the park row and each of the three lock buttons lead only to LoginActivity.
		parks.performItemClick(parks.getAdapter().getView(prepaid, null, parks), prepaid, prepaid);
		next(main, LoginActivity.class);
		for (int id : new int[] { R.id.lock_open_mine, R.id.lock_open_reserved, R.id.lock_radar }) {
			click(main, id);
			next(main, LoginActivity.class);
		}

		// After logIn the same, unrebuilt screen now opens the reservation, so the login state is
		// read on each tap.
		logIn();
		parks.performItemClick(parks.getAdapter().getView(prepaid, null, parks), prepaid, prepaid);
		ReservationActivity reservation = next(main, ReservationActivity.class);
		Intent intent = reservation.getIntent();
		// The reservation screen gets the uid, the park type and the prepay amount as extras.
		// ShareDataTool also keeps the uid as the string "4".
		assertEquals(4, intent.getIntExtra("uid", 0));
		assertEquals("public", intent.getStringExtra("parktype"));
		assertEquals("10.00", intent.getStringExtra("payForOrder"));
		assertEquals("4", ShareDataTool.getData(app));
		assertEquals("火车站预付停车场", text(reservation, R.id.text_plateaddress));

		// The "mine" button starts a search of type private.
		assertEquals("private", search(main, R.id.lock_open_mine));
		// With no reservation_mac, the reserved button only shows a toast and starts nothing. Once
		// a mac is set, it starts a public search.
		click(main, R.id.lock_open_reserved);
		waitForToast("您还没有预约车位");
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		MyApplication.reservation_mac = "A1:B2:C3:D4:E5:F1";
		assertEquals("public", search(main, R.id.lock_open_reserved));

		click(main, R.id.lock_radar);
		// The radar intent is taken from the main screen and rebuilt as its own activity, so the
		// radar screen runs a full lifecycle.
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RadarActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<RadarActivity> screen = Robolectric.buildActivity(RadarActivity.class, intent).setup();
		RadarActivity radar = screen.get();
		// The scan image must carry a started RotateAnimation while the screen is up.
		assertTrue(radar.findViewById(R.id.im_scan).getAnimation() instanceof RotateAnimation);
		assertTrue(radar.findViewById(R.id.im_scan).getAnimation().hasStarted());
		// Closed, the radar screen stops turning its sweep.
		View sweep = ((ViewGroup) radar.findViewById(R.id.im_scan).getParent()).getChildAt(0);
		// Teardown goes through pause and stop before destroy, as a real close would.
		screen.pause().stop().destroy();
		// The invalidated flag is cleared after teardown, so 100 ms of looper time then shows
		// whether anything still redraws the sweep.
		shadowOf(sweep).clearWasInvalidated();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(shadowOf(sweep).wasInvalidated());
	}

	@Test
	public void tabOpensAgainAfterBackAndRecreatedScreenKeepsItsTabs() throws Exception {
		// The controller is kept so the same screen can be recreated later in the test.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity main = screen.get();
		// Warrant tab, back, then warrant again: the tab must still open after back has popped it.
		click(main, R.id.main_bottom_warrant);
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.main_bottom_warrant);
		assertTrue(visible(main, "WarrantFragment") && !visible(main, "LockFragment"));

		// After recreation the restored back stack holds two entries with the warrant tab on top.
		// Back from it must land on the lock tab, just as it did before recreation.
		main = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(visible(main, "WarrantFragment") && !visible(main, "LockFragment"));
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visible(main, "LockFragment") && !visible(main, "WarrantFragment"));
	}

	@Test
	public void grantShowsInCustomersAndOwnersLists() throws Exception {
		// owner is a fresh mobile, so the lock name and mac built from it are new on every run.
		String owner = newMobile();
		register(owner);
		// For an owner 13800001234, substring(7) gives "1234", so the name is "车库1234".
		// substring(3) gives "00001234", so the mac is "C000001234".
		String lockName = "车库" + owner.substring(7);
		String mac = "C0" + owner.substring(3);
		// Binds the lock to the owner on park 2 directly through the server, before any screen is
		// opened.
		call("search_type=bind&search_mobile=" + owner + "&search_name=" + lockName + "&search_mac=" + mac
				+ "&search_address=海淀区科技园8号&search_parkid=2");
		String customer = logIn();
		// The grant reply counts as success when it contains the quoted "0".
		assertTrue(call("search_type=grant&search_syzmobile=" + owner + "&search_customerMobile=" + customer
				+ "&search_mac=" + mac + "&search_key=1&search_address=海淀区科技园8号"
				+ "&search_startTime=2030-01-01 08:00&search_endTime=2030-01-01 18:00&search_divicetype=android")
				.contains("\"0\""));

		// The customer is logged in first, so this boot shows the grant in the customer's list.
		warrantRow(boot(), R.id.war_mygrant_list, lockName);
		// Saving the owner as the user makes the next boot act as the owner and list the grants
		// they gave.
		ShareDataTool.saveUser(app, owner);
		MainActivity main = boot();
		warrantRow(main, R.id.war_ownergrant_list, lockName);
		ListView owned = (ListView) main.findViewById(R.id.war_ownergrant_list);
		// The owner's row must carry the lock name in its name field, not only somewhere in the
		// row.
		assertEquals(lockName, ((TextView) owned.getAdapter().getView(0, null, owned).findViewById(R.id.wargrant_name1))
				.getText().toString());
	}

	@Test
	public void backReturnsToLockTabThenTwiceWithinTwoSecondsExits() throws Exception {
		// Back from another tab returns to the lock tab without finishing the screen.
		MainActivity main = boot();
		click(main, R.id.main_bottom_warrant);
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visible(main, "LockFragment") && !visible(main, "WarrantFragment"));
		assertFalse(main.isFinishing());

		// The first back on the lock tab only shows the exit toast.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Letting 2.1 s pass runs out the two-second window. The next press therefore counts as a
		// first press again, and the press right after it, with no time passed, finishes the
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * setup() runs create, start and resume. Idling the looper then runs the work those steps
	 * posted.
	 */
	private static MainActivity boot() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * A tag that was never added gives null, so a missing fragment counts as not visible.
	 */
	private static boolean visible(FragmentActivity main, String tag) {
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.isVisible();
	}

	/** Clicks a lock button and returns the started SearchActivity's search type. */
	private static String search(Activity main, int button) {
		click(main, button);
		// getNextStartedActivity consumes the intent, so each call checks only the screen this
		// button started.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("searchbluetooth_type");
	}

	/** Opens the warrant tab and waits for the list's first row to show the text. */
	private static void warrantRow(MainActivity main, int listId, final String text) throws Exception {
		// Exactly one row is required, so any extra grant in the list keeps the wait from passing.
		click(main, R.id.main_bottom_warrant);
		final ListView list = (ListView) main.findViewById(listId);
		waitFor("grant in list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1 && shows(list.getAdapter().getView(0, null, list), text);
			}
		});
	}
}
