/*
 * Tests the order-payment screen, the wallet and its detail list under Robolectric. Each test
 * first builds a known finished order through raw servlet requests in finishedOrder, then opens
 * the screens and checks what they show. Every test uses a new owner mobile and a lock mac made
 * from it, so the owner's totals and rows come only from that order. The screens load their data
 * asynchronously, so each check first waits with waitFor or waitForToast. The network test changes
 * the JVM-wide http.proxyPort and puts it back in finally, because the other tests share that
 * setting.
 */
package cn.elnetia.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnetia.parking.activity.CumulativeDetailActivity;
import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.activity.MyWalletActivity;
import cn.elnetia.parking.activity.OrderPaymentActivity;
import cn.elnetia.parking.activity.UserLockActivity;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.example.parkinglock.R;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Paying for a finished personal-space order, the wallet and its payment rows. */
public class WalletTest extends AppTestBase {

	/** Owner binds and releases a space at park 3 for 6.5 an hour, the logged-in renter orders it, the lock opens and closes: {owner, renter, orderId, start}. */
	private String[] finishedOrder() throws Exception {
		// The mac is built from the new owner's mobile so each run binds a lock no one holds yet;
		// the stub server's bind refuses a mac that is already bound.
		String renter = logIn(), owner = newMobile(), mac = "AA" + owner;
		register(owner);
		// Times sent to the server use this pattern, which ParkingServer.parse reads; the order's
		// start time is later echoed back as yyyy-MM-dd HH:mm (see the last element returned).
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:mm");
		long now = System.currentTimeMillis();
		// personSpaces lists a space only when its address equals the park's own address, so this
		// string must match park 3 in the seed data, or the paging loop below fails with "space
		// not listed".
		String at = f.format(new Date(now)), address = "&search_address=朝阳区阳光小区3栋&search_parkid=3";
		call("search_type=bind&search_mobile=" + owner + "&search_name=车位" + owner + "&search_mac=" + mac + address);
		// The release window runs from one hour before now to two hours after, so `at` (now) falls
		// inside [start, end), which the list query requires.
		call("search_type=parklock_rental&search_mobile=" + owner + "&search_mac=" + mac + "&search_price=6.5&search_des=近电梯"
				+ "&search_start_time=" + f.format(new Date(now - 3600000)) + "&search_end_time="
				+ f.format(new Date(now + 7200000)) + address);
		String space = null;
		// Walks 10-row pages until this mac shows up; an empty page ends the test through the
		// assertion instead of looping forever.
		for (int page = 0; space == null; page++) {
			JSONArray list = new JSONArray(call("search_type=getPersonalParkLockList&search_parkId=3&search_start_time=" + at
					+ "&search_page=" + page));
			assertTrue("space not listed", list.length() > 0);
			for (int i = 0; i < list.length(); i++) {
				// The ternary keeps an earlier match when later rows on the page differ, so one
				// match on a page is enough.
				space = mac.equals(list.getJSONObject(i).getString("mac")) ? list.getJSONObject(i).getString("id") : space;
			}
		}
		// orderSuccess answers with a one-element array; if ordering fails, that element is a
		// status map without orderId, and getString throws JSONException, failing the test here.
		String orderId = new JSONArray(call("search_type=orderSuccess&search_parkid=3&search_start_time=" + at
				+ "&search_rentermobile=" + renter + "&search_platenumber=京A12345&search_parktype=person&search_parklockid="
				+ space + "&orderduration=1&search_orderpaytype=1")).getJSONObject(0).getString("orderId");
		// "Y" moves the reserved order to in place and "N" closes it; closing only matches an
		// order already opened, so the order of the two states matters.
		for (String state : new String[] { "Y", "N" }) {
			call("search_type=parklockOpenClose&search_mobile=" + renter + "&search_state=" + state + "&search_mac=" + mac
					+ "&search_orderId=" + orderId + "&search_power=90");
		}
		// order[3] uses the same minute as `at`, which became the order's start time, so it
		// matches the screen however long the calls took.
		return new String[] { owner, renter, orderId, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)) };
	}

	/** The first view under root showing exactly this text. */
	private static View withText(View root, String text) {
		// Depth-first, parent before children, comparing the full text; null when nothing matches,
		// which makes the caller's performClick throw.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void paymentScreenShowsFinishedOrderAndPays() throws Exception {
		String[] order = finishedOrder();
		Intent intent = new Intent(app, OrderPaymentActivity.class).putExtra("orderid", order[2]);
		// setup() takes the activity through create, start and resume, which starts its order
		// request.
		final OrderPaymentActivity pay = Robolectric.buildActivity(OrderPaymentActivity.class, intent).setup().get();
		waitFor("order details", new Callable<Boolean>() {
			public Boolean call() {
				return text(pay, R.id.pay_paymoneyprice).length() > 0;
			}
		});
		// The server charges whole hours with a minimum of one, so an order opened and closed at
		// once costs 1 × 6.5 = 6.50; 0 minutes of use gives the 0小时0分钟 below.
		assertEquals("6.50", text(pay, R.id.pay_paymoneyprice));
		assertEquals("地锁名车位" + order[0], text(pay, R.id.pay_carparkname));
		assertEquals("订单号" + order[2], text(pay, R.id.pay_carparkpayid));
		assertEquals("车牌号京A12345", text(pay, R.id.pay_chepai));
		assertEquals("手机号" + order[1], text(pay, R.id.pay_phone));
		assertEquals("订单时间" + order[3], text(pay, R.id.pay_starttime));
		assertEquals("停车时间0小时0分钟", text(pay, R.id.pay_endtime));

		((View) pay.findViewById(R.id.checkBox2).getParent()).performClick();
		((View) pay.findViewById(R.id.checkBox1).getParent()).performClick();
		click(pay, R.id.reservation_paysure);
		waitForToast("暂不支持，请使用支付宝支付");
		((View) pay.findViewById(R.id.checkBox2).getParent()).performClick();
		// With the second method chosen again, confirming leads to the Alipay demo activity, which
		// must show the same 6.50.
		click(pay, R.id.reservation_paysure);
		Activity alipay = next(pay, PayDemoActivity.class);
		assertTrue(shows(alipay.getWindow().getDecorView(), "金额：6.50元"));
		withText(alipay.getWindow().getDecorView(), "支付").performClick();
		// Pressing pay in the demo ends in the unpaid failure toast here.
		waitForToast("支付失败：未付款");
	}

	@Test
	public void paymentScreenTellsWhenTheNetworkFails() throws Exception {
		// Binding port 0 takes a free port, and closing the socket leaves a port nothing listens
		// on, so every request through the proxy is refused and the screen's failure toast
		// appears.
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			Robolectric.buildActivity(OrderPaymentActivity.class,
					new Intent(app, OrderPaymentActivity.class).putExtra("orderid", "1")).setup();
			waitForToast("网络连接失败,请重新尝试");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Opens the wallet from the side menu as that phone's user, and waits for the server's totals. */
	private MyWalletActivity wallet(String mobile, final int id, final String value) throws Exception {
		// The stored user decides whose wallet the screens load, so this must happen before
		// MainActivity is built.
		ShareDataTool.saveUser(app, mobile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.mune_warrant);
		UserLockActivity locks = next(main, UserLockActivity.class);
		click(locks, R.id.user_lockmoney);
		final MyWalletActivity wallet = next(locks, MyWalletActivity.class);
		// Waits until the chosen field shows the expected value, because the totals arrive after
		// the screen is shown.
		waitFor("wallet totals", new Callable<Boolean>() {
			public Boolean call() {
				return text(wallet, id).equals(value);
			}
		});
		return wallet;
	}

	/** The money column of the phone's payment rows, opened from the wallet's detail row. */
	private String detail(MyWalletActivity wallet) throws Exception {
		((View) withText(wallet.getWindow().getDecorView(), "明细 >").getParent()).performClick();
		// The detail screen is reached by clicking the parent row of the "明细 >" label.
		CumulativeDetailActivity detail = next(wallet, CumulativeDetailActivity.class);
		final ListView list = (ListView) detail.findViewById(R.id.cumulative_list);
		waitFor("payment rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Exactly one row is expected: the server lists only finished orders, and this phone has
		// one.
		assertEquals(1, list.getAdapter().getCount());
		// The row is built straight from the adapter with no view to reuse, so it does not depend
		// on the list being laid out.
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.tv_money_cumulativedtail)).getText().toString();
	}

	@Test
	public void walletShowsSpendingEarningsAndRows() throws Exception {
		String[] order = finishedOrder();
		// The renter's spending is the finished order's total, while their earnings stay 0.00;
		// their row shows the amount as spent (-).
		MyWalletActivity renter = wallet(order[1], R.id.zhanghuyue_consumption_num, "6.50");
		assertEquals("0.00", text(renter, R.id.tv_zongshouyi_mywallet_num));
		assertEquals("-6.50￥", detail(renter));

		MyWalletActivity owner = wallet(order[0], R.id.tv_zongshouyi_mywallet_num, "6.50");
		assertEquals("0.00", text(owner, R.id.zhanghuyue_consumption_num));
		// The balance equals earnings because the server's withdrawn amount is always 0, so 6.50 −
		// 0 = 6.50.
		assertEquals("6.50", text(owner, R.id.zhanghuyue_balance_num));
		assertEquals("+6.50￥", detail(owner));

		// Withdrawing opens a notice dialog; its OK button must dismiss it.
		withText(owner.getWindow().getDecorView(), "提现").performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(shows(notice.getWindow().getDecorView(), "如果账户余额大于200元，请联系享停客服"));
		notice.findViewById(R.id.confirm_ok).performClick();
		assertFalse(notice.isShowing());
	}
}
