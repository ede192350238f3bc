/*
 * Drives the settings screen and the person tab against the test server. The update check must
 * offer a download when the server's version is newer and hand the downloaded apk to the
 * installer; otherwise it must report the app as up to date or the network as failing. Feedback
 * must reach the server. The about screen must show the manifest version. The map tab must place
 * parking markers around the location set in the baidu.location property. Tests that change the
 * server version or system properties restore them in finally.
 */
package cn.elnetia.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.activity.SuggestActivity;
import cn.elnetia.parking.activity.SysActivity;
import cn.elnetia.parkinglock.utils.StorageUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.example.parkinglock.AboutUsActivity;
import com.example.parkinglock.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Update, feedback, about, and the parking map. */
public class SettingsTest extends AppTestBase {

	private static SysActivity settings() {
		return Robolectric.buildActivity(SysActivity.class).setup().get();
	}

	/** Waits for the update offer, says yes, and checks the apk reaches the installer from the storage folder. */
	private void acceptUpdate(final Activity from) throws Exception {
		waitFor("update offer", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "有最新的软件包，是否下载更新？".equals(shadowOf(d).getMessage().toString());
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the test waits until the installer intent
		// appears.
		waitFor("installer", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The apk must be saved in the storage folder and be non-empty.
		assertEquals(StorageUtils.getStoragePath(app), apk.getParentFile());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void settingsUpdateDownloadsNewerVersionOrSaysLatest() throws Exception {
		SysActivity sys = settings();
		click(sys, R.id.person_update);
		acceptUpdate(sys);
		try {
			// With the server at version 2, the settings check reports no update is needed.
			server.setAppVersion(2);
			click(sys, R.id.person_update);
			waitForToast("软件为最新版本，无需更新");
			// Proxy port 1 makes requests fail, which yields the network failure toast.
			System.setProperty("http.proxyPort", "1"); // no network
			click(sys, R.id.person_update);
			waitForToast("网络连接失败");
		} finally {
			// Version 3 and the server's own port are put back so later tests reach the server
			// normally.
			server.setAppVersion(3);
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Test
	public void personTabUpdateReachesStubServer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_bottom_person);
		click(main, R.id.update_list);
		acceptUpdate(main);
		try {
			server.setAppVersion(1);
			click(main, R.id.update_list);
			// The person tab reports being up to date with its own toast text, different from the
			// settings screen's.
			waitForToast("已是最新版本");
		} finally {
			server.setAppVersion(3);
		}
	}

	@Test
	public void feedbackIsKeptAndEmptyIsRefused() throws Exception {
		SysActivity sys = settings();
		click(sys, R.id.person_suggest);
		SuggestActivity suggest = next(sys, SuggestActivity.class);
		String phone = newMobile();
		type(suggest, R.id.sug_text, "地图定位不准");
		type(suggest, R.id.sug_phone, phone);
		click(suggest, R.id.sug_ok);
		waitForToast("提交反馈成功");
		// The server keeps the feedback under the phone that was typed.
		assertEquals("地图定位不准", server.feedbackOf(phone));

		click(sys, R.id.person_suggest);
		suggest = next(sys, SuggestActivity.class);
		// With no text at all, the combined content-or-phone toast is shown.
		type(suggest, R.id.sug_phone, phone);
		click(suggest, R.id.sug_ok);
		waitForToast("请输入内容或正确的手机号");
		// Text made only of spaces is refused with a separate message.
		type(suggest, R.id.sug_text, "   ");
		click(suggest, R.id.sug_ok);
		waitForToast("反馈内容不能为空");
	}

	@Test
	public void aboutShowsManifestVersion() throws Exception {
		SysActivity sys = settings();
		click(sys, R.id.person_about);
		AboutUsActivity about = next(sys, AboutUsActivity.class);
		// The version is read from the package manager, so the expected text follows the manifest.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals("版本号：" + version, text(about, R.id.about_version));
	}

	/** Waits until the map holds this many markers, and returns the one at lat,lng (or null). */
	private static Marker markers(final BaiduMap map, final int count, double lat, double lng) throws Exception {
		// The wait needs exactly count markers. Coordinates are then compared exactly, and the
		// last matching marker or null is returned.
		waitFor(count + " markers", new Callable<Boolean>() {
			public Boolean call() {
				return map.getOverlays().size() == count;
			}
		});
		Marker at = null;
		for (Overlay o : map.getOverlays()) {
			LatLng p = ((Marker) o).getPosition();
			at = p.latitude == lat && p.longitude == lng ? (Marker) o : at;
		}
		return at;
	}

	@Test
	public void mapTabShowsParkingNearFixAndDragAndNamesTappedPlace() throws Exception {
		// The location comes from this property. It is cleared in finally so other tests see no
		// set location.
		System.setProperty("baidu.location", "39.9005,116.3905");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			click(main, R.id.main_bottom_find);
			BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
			// One parking marker appears near the start point, and the map is centred on the
			// location itself.
			assertTrue(markers(map, 1, 39.9, 116.39) != null);
			assertFalse(ShadowToast.showedToast("未找到结果"));
			assertEquals(39.9005, map.getMapStatus().target.latitude, 1e-9);
			assertEquals(116.3905, map.getMapStatus().target.longitude, 1e-9);

			// Moving the map centre loads the parks around the new centre, which gives three
			// markers.
			map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.916, 116.405)));
			Marker wangfujing = markers(map, 3, 39.917, 116.41);
			assertTrue(markers(map, 3, 39.915, 116.404) != null && markers(map, 3, 39.92, 116.4) != null);
			// performMarkerClick returns true when a listener handled the tap. The toast joins the
			// park's name and address.
			assertTrue(map.performMarkerClick(wangfujing));
			waitForToast("王府井地下停车场东城区王府井大街20号");

			// A search replaces the markers with its single match.
			type(main, R.id.searchMap, "王府井");
			click(main, R.id.serchok);
			assertFalse(ShadowToast.showedToast("未找到结果"));
			assertTrue(markers(map, 1, 39.917, 116.41) != null);
			click(main, R.id.reloction);
			// Recentring is asynchronous, so the test waits until the target latitude returns to
			// the set location.
			waitFor("map back on the fix", new Callable<Boolean>() {
				public Boolean call() {
					return map.getMapStatus().target.latitude == 39.9005;
				}
			});
		} finally {
			System.clearProperty("baidu.location");
		}
	}
}
