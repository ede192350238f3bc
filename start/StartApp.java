/*
 * Runs the app by hand against the in-process stub server and prints the launcher screen as text.
 * Bluetooth LE is reported as present and the adapter is switched on before the activity is built.
 * The main looper is then run again and again for a fixed five seconds, so that replies from the
 * background requests get shown. After that, print walks the visible view tree, turning list
 * adapters into rows, and the server is stopped.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import cn.elnetia.parking.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ParkingServer;

/**
 * The start, not a test: starts the stub server, points the app at it with the JVM proxy setting,
 * boots the launcher activity under Robolectric and prints the screen it shows. Run it with the
 * README's start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ParkingServer server = ParkingServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Both the feature flag and the enabled adapter are set before MainActivity is built, so
		// it sees Bluetooth LE as available when it starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter.getDefaultAdapter().enable();

		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait is fixed rather than tied to a condition: each pass runs whatever is queued on
		// the main looper and then sleeps 50 ms, for five seconds in all.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
		print(activity.getWindow().getDecorView(), "");
		server.stop();
	}

	private static void print(View view, String indent) {
		// Views that are INVISIBLE or GONE are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() > 0) {
			try {
				// Ids that are not in the app's resources make this throw
				// Resources.NotFoundException, a RuntimeException, so the bare number is printed
				// instead.
				id = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = String.valueOf(view.getId());
			}
		}
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		// Views with neither an id nor text print no line of their own, but their children are
		// still visited, one indent deeper.
		if (id.length() > 0 || text.length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName()
					+ (id.length() > 0 ? " #" + id : "") + (text.length() > 0 ? " \"" + text + "\"" : ""));
		}
		// Checked before ViewGroup because AbsListView is one. Its rows are built from the
		// adapter, one for every item, not only those laid out on screen, and each is marked "  -
		// ".
		if (view instanceof AbsListView) {
			Adapter adapter = ((AbsListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				print(adapter.getView(i, null, (ViewGroup) view), indent + "  - ");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
