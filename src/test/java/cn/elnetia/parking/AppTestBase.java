/*
 * Base class for Robolectric UI tests that drive the parking app against an in-process stub
 * server. startServer runs before every test: it starts the stub server at most once and points
 * the JVM's HTTP proxy at it, so every HttpURLConnection request reaches that server. The app's
 * own requests and the test's direct `call` posts therefore share one server state. The helpers
 * register and log in users, click and read views, and start the next activity. The app does its
 * network work off the main thread and posts results back, so tests wait with `waitFor`, which
 * keeps running the main looper until a condition holds.
 */
package cn.elnetia.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elnetia.parkinglock.utils.Mdutils;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ParkingServer;

/**
 * Runs each test on Robolectric's phone with the stub server in stubs/ answering every request
 * through the JVM proxy setting, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * All direct posts go to this address. Because of the proxy properties, the host only has to
	 * appear in the request line and never has to resolve.
	 */
	protected static final String SERVLET = "http://www.parking-service.example/app/servlet/ParklockServlet";
	/**
	 * The counter starts at a time-based multiple of 1000 in 0..999000, so separate runs against a
	 * longer-lived server are unlikely to reuse numbers. Example: a nanoTime ending in 123 gives
	 * 123000, and the first `newMobile` is then "13900123001".
	 */
	private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);
	/**
	 * The server is static, so it outlives a single test instance and every test reuses the one
	 * started first.
	 */
	protected static ParkingServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Starting the server and setting the proxy happen only once. Later tests keep the same
		// port and whatever users, locks and orders earlier tests left behind, which is why each
		// test makes fresh mobiles.
		if (server == null) {
			server = ParkingServer.start();
			// `http.proxyHost` and `http.proxyPort` apply to plain-http HttpURLConnection
			// requests, from both the app and `call`. A test that wants a network failure points
			// the port at 1 for a while.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		// Robolectric gives each test a fresh application and shadow state, so the LE feature flag
		// and the enabled adapter are set again every time.
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter.getDefaultAdapter().enable();
	}

	/** A mobile number no other test uses. */
	protected static String newMobile() {
		// "139" followed by the counter zero-padded to eight digits always gives an 11-digit
		// string, for example 42 -> "13900000042".
		return String.format("139%08d", MOBILES.incrementAndGet());
	}

	/** Registers the mobile on the server as a user would; returns its password. */
	protected static String register(String mobile) throws Exception {
		// The server answers the password request with an SMS. `lastSms` reads that SMS back, and
		// registration then sends the MD5 of it, the same hash `logIn` stores as the token.
		call("search_type=getPasswordBySM&search_mobile=" + mobile);
		String password = server.lastSms(mobile);
		call("search_type=register&search_mobile=" + mobile + "&search_password=" + Mdutils.GetMD5Code(password));
		return password;
	}

	/** Registers a new user and saves it as the phone's logged-in user; returns the mobile. */
	protected String logIn() throws Exception {
		String mobile = newMobile();
		String password = register(mobile);
		// The saved user and token make the app treat this mobile as logged in. A later `saveUser`
		// with another mobile switches the phone to that user.
		ShareDataTool.saveUser(app, mobile);
		ShareDataTool.saveToken(app, Mdutils.GetMD5Code(password));
		return mobile;
	}

	/** Posts a form to the server's ParklockServlet, as another phone or the owner's setup would. */
	protected static String call(String form) throws Exception {
		// Only the value after the first '=' of each pair is URL-encoded; the key and the
		// separators stay literal. Example: "a=东城&b=1" is sent as "a=%E4%B8%9C%E5%9F%8E&b=1".
		// Values must not contain '&', because that would split them.
		String[] pairs = form.split("&");
		StringBuilder body = new StringBuilder();
		for (String pair : pairs) {
			// A pair with no '=' gives eq = -1. Nothing of the key is appended, and the whole pair
			// is sent encoded.
			int eq = pair.indexOf('=');
			body.append(body.length() > 0 ? "&" : "").append(pair, 0, eq + 1)
					.append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVLET).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// For a 4xx or 5xx status, HttpURLConnection throws from getInputStream, so a server error
		// fails the test instead of returning a body.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/** Runs the main looper until the condition holds, as the phone would while the answer comes. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds of wall time, which covers the app's background network
		// threads as well.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling runs every task the app posted to the main thread, such as network callbacks,
			// before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			// The short sleep lets background threads make progress between looper passes.
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The activity that the given one started last, created and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity can be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible, with
		// the intent the app used.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Clicks the view and then runs the main looper, so handlers the click posted have run by the
	 * time this returns.
	 */
	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Whether some visible text view under the root shows this text. */
	protected static boolean shows(View root, String text) {
		// A subtree that is not VISIBLE is skipped entirely, even when one of its children is
		// marked visible. Text matches by containment, so "3" also matches "3.00".
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
