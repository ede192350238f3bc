/*
 * Drives the account screens through Robolectric. Each test builds MainActivity, clicks real views
 * and waits for toasts or started activities. It then checks the stored user and token, the
 * server's last SMS for a number, the device token the server holds and the local lock table.
 * Helpers open the person tab and the login screen, and waitNext polls until a start is recorded
 * before taking it. The tests share the app's stored user, so each one either uses a fresh number
 * from newMobile or sets the user explicitly.
 */
package cn.elnetia.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import cn.elnetia.parking.activity.AgreeParkingActivity;
import cn.elnetia.parking.activity.FindPasswordActivity;
import cn.elnetia.parking.activity.GrantActivity;
import cn.elnetia.parking.activity.LoginActivity;
import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.activity.RegisterActivity;
import cn.elnetia.parking.activity.SysActivity;
import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parkinglock.utils.Mdutils;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.example.parkinglock.R;
import com.tallalix.zxing.activity.CaptureActivity;
import com.umeng.message.UmengRegistrar;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Register, log in, find a password, the agreement, the person tab and log out. */
public class AccountTest extends AppTestBase {
	/**
	 * Replaced on every personTab call, so helpers that take started activities from main always
	 * use the latest MainActivity.
	 */
	private MainActivity main;

	/** The main screen with its person tab open. */
	private View personTab() {
		// setup() runs create, start and resume, so the fragments exist before the tab is clicked.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_bottom_person);
		// Finds the fragment by its tag; if it is missing, the test fails with a
		// NullPointerException rather than an assertion.
		return main.getSupportFragmentManager().findFragmentByTag("PersonInfoFragment").getView();
	}

	private LoginActivity loginScreen() {
		personTab().findViewById(R.id.person_login).performClick();
		// The person fragment starts the login screen through main, so it is taken from main's
		// started activities.
		return next(main, LoginActivity.class);
	}

	/** Waits until the activity has started one of that type, and shows it. */
	private static <T extends Activity> T waitNext(final Activity from, Class<T> type) throws Exception {
		// Polls because the answer arrives asynchronously. Peeking leaves the intent queued, so
		// next can still consume it.
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from, type);
	}

	private static void logInWith(LoginActivity login, String mobile, String password) {
		type(login, R.id.loginphone, mobile);
		type(login, R.id.pasword, password);
		((CheckBox) login.findViewById(R.id.login_agreement)).setChecked(true);
		click(login, R.id.loginsure_ok);
	}

	@Test
	public void registerChecksInputGetsSmsPasswordAndLandsOnMain() throws Exception {
		personTab().findViewById(R.id.person_register).performClick();
		final RegisterActivity reg = next(main, RegisterActivity.class);
		// With the phone empty, the first check fails before any request is made.
		click(reg, R.id.register_ok);
		waitForToast("手机号不能为空");
		// 12345 is not 11 digits starting with 1, so the format check fails even though a password
		// is present.
		type(reg, R.id.edit_phone, "12345");
		type(reg, R.id.edit_password, "123456");
		click(reg, R.id.register_ok);
		waitForToast("帐号不是手机号");
		final String mobile = newMobile();
		type(reg, R.id.edit_phone, mobile);
		// A valid number without the agreement ticked is refused next, so the checks run in the
		// order empty, format, agreement.
		click(reg, R.id.register_ok);
		waitForToast("请阅读并同意协议");

		// Asking for a code makes the server record an SMS, and the button starts counting down.
		click(reg, R.id.getpassword_ok);
		waitForToast("获取成功");
		waitFor("countdown", new Callable<Boolean>() {
			public Boolean call() {
				View b = reg.findViewById(R.id.getpassword_ok);
				// While counting, the button is disabled and its label ends in 秒.
				return !b.isEnabled() && text(reg, R.id.getpassword_ok).endsWith("秒");
			}
		});
		assertNotNull(server.lastSms(mobile));
		// after the countdown, a number typed again may ask for a code again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// The field is cleared and the number retyped, and the test expects the code button to be
		// enabled again afterwards.
		type(reg, R.id.edit_phone, "");
		type(reg, R.id.edit_phone, mobile);
		assertTrue(reg.findViewById(R.id.getpassword_ok).isEnabled());
		// The SMS text serves as the password.
		type(reg, R.id.edit_password, server.lastSms(mobile));
		((CheckBox) reg.findViewById(R.id.agree_ment)).setChecked(true);
		// Toasts are counted before the click to check that exactly one appears for the
		// registration answer.
		int toasts = ShadowToast.shownToastCount();
		click(reg, R.id.register_ok);
		waitNext(reg, MainActivity.class);
		assertEquals("one toast for the answer", toasts + 1, ShadowToast.shownToastCount());
		// A successful registration also stores the mobile as the logged-in user.
		assertEquals(mobile, ShareDataTool.getUser(app));
	}

	@Test
	public void logInRefusesWrongPasswordThenSavesUserAndSendsDeviceToken() throws Exception {
		final String mobile = newMobile();
		// register returns the password of the newly created account.
		String password = register(mobile);
		LoginActivity login = loginScreen();
		int toasts = ShadowToast.shownToastCount();
		// Appending 9 gives a wrong password for the same account.
		logInWith(login, mobile, password + "9");
		waitForToast("密码错误");
		assertEquals("one toast for the answer", toasts + 1, ShadowToast.shownToastCount());
		// A failed login stores no user, so getUser still returns the empty string.
		assertEquals("", ShareDataTool.getUser(app));

		logInWith(login, mobile, password);
		waitNext(login, MainActivity.class);
		waitForToast("设备已登记");
		// Three toasts in all: the wrong-password answer, the login answer and the device
		// registration answer.
		assertEquals("one toast for each answer", toasts + 3, ShadowToast.shownToastCount());
		assertEquals(mobile, ShareDataTool.getUser(app));
		// The saved token is the MD5 of the password as Mdutils computes it, not the password
		// itself.
		assertEquals(Mdutils.GetMD5Code(password), ShareDataTool.getToken(app));
		// The device token is sent asynchronously, so the test polls until the server holds the
		// same id as the push registrar.
		waitFor("device token", new Callable<Boolean>() {
			public Boolean call() {
				return UmengRegistrar.getRegistrationId(app).equals(server.tokenOf(mobile));
			}
		});
	}

	@Test
	public void findPasswordSendsNewPasswordThatLogsIn() throws Exception {
		String mobile = newMobile();
		register(mobile);
		LoginActivity login = loginScreen();
		click(login, R.id.go_findpassword);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		click(find, R.id.find_getpassword);
		waitForToast("手机号不能为空");
		// 2345678901 has only 10 digits and starts with 2, so it fails the format check.
		type(find, R.id.find_phone, "2345678901");
		click(find, R.id.find_getpassword);
		waitForToast("帐号不是手机号");
		type(find, R.id.find_phone, mobile);
		click(find, R.id.find_getpassword);
		waitForToast("获取成功");
		// The note view has to show text containing 新密码 after a successful request.
		assertTrue(shows(find.findViewById(R.id.find_note), "新密码"));

		click(find, R.id.title_back);
		// Back only finishes this screen; the login screen underneath is reused for the login
		// below.
		assertTrue(find.isFinishing());
		// The SMS text is the new password.
		logInWith(login, mobile, server.lastSms(mobile));
		waitNext(login, MainActivity.class);
		assertEquals(mobile, ShareDataTool.getUser(app));
	}

	@Test
	public void agreementOpensFromLoginAndRegisterAndBackClosesIt() throws Exception {
		LoginActivity login = loginScreen();
		// The agreement link on the login screen opens the agreement screen.
		click(login, R.id.lockparking_agree);
		AgreeParkingActivity agree = next(login, AgreeParkingActivity.class);
		assertEquals("用户协议", text(agree, R.id.title_title));
		click(agree, R.id.title_back);
		// isFinishing confirms that back called finish, since Robolectric does not tear the
		// activity down by itself.
		assertTrue(agree.isFinishing());

		// The same agreement screen is reached from the register screen's link.
		click(login, R.id.go_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.consultation);
		agree = next(reg, AgreeParkingActivity.class);
		click(agree, R.id.title_back);
		assertTrue(agree.isFinishing());
	}

	@Test
	public void personTabShowsUserAndPopupLeadsToScanGrantOrLogin() throws Exception {
		// Each row holds the stored user, the class started by the first popup item and the class
		// started by the second. A logged-out user is sent to login by both items.
		String[][] cases = { { "", LoginActivity.class.getName(), LoginActivity.class.getName() },
				{ newMobile(), CaptureActivity.class.getName(), GrantActivity.class.getName() } };
		for (String[] c : cases) {
			ShareDataTool.saveUser(app, c[0]);
			View tab = personTab();
			// An empty user counts as logged out: the name view is hidden and the login and
			// register buttons are shown.
			boolean in = !c[0].isEmpty();
			assertEquals(in, tab.findViewById(R.id.username_show).isShown() && shows(tab, c[0]));
			assertEquals(!in, tab.findViewById(R.id.person_login).isShown());
			assertEquals(!in, tab.findViewById(R.id.person_register).isShown());
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("PersonInfoFragment");
			int[] items = { R.id.pop_serser_war, R.id.pop_shouquan_war };
			for (int i = 0; i < 2; i++) {
				tab.findViewById(R.id.title_add).performClick();
				// warWindow is a private field, so it is reached by reflection.
				PopupWindow pop = ReflectionHelpers.getField(fragment, "warWindow");
				assertTrue(pop.isShowing());
				pop.getContentView().findViewById(items[i]).performClick();
				// Choosing an item must dismiss the popup as well as start the next screen.
				assertFalse(pop.isShowing());
				// getNextStartedActivity consumes the intent, so each pass of the loop checks a
				// fresh start.
				assertEquals(c[i + 1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void logOutClearsUserAndLocalLocksAndOpensRegister() throws Exception {
		logIn();
		// Inserts a lock row, with only mac set, so the test can see logout empty the local table.
		ContentValues row = new ContentValues();
		row.put("mac", "A1B2C3D4E5F1");
		new DBHelper(app).getWritableDatabase().insert(DBHelper.REGISTER_TABLE_bluetoothh, null, row);
		personTab().findViewById(R.id.person_verson).performClick();
		SysActivity sys = next(main, SysActivity.class);
		click(sys, R.id.qiut_user);
		// Confirms the logout dialog through its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("用户已退出");
		assertEquals("", ShareDataTool.getUser(app));
		// Logout must delete every local lock row, not just the user.
		assertEquals(0, DatabaseUtils.queryNumEntries(new DBHelper(app).getReadableDatabase(),
				DBHelper.REGISTER_TABLE_bluetoothh));
		// After logout the register screen must be started from the settings screen.
		next(sys, RegisterActivity.class);
	}
}
