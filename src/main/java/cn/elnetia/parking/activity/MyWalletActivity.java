/*
 * Shows wallet totals. onCreate binds three TextViews, then initData posts the stored phone with
 * search_type "myWallet". JsonParserUtils turns the reply into a MyWalletBean, and profit, account
 * balance and cumulative spend are each formatted into their own view, with "0.00" when a value is
 * null. The View-taking public methods serve taps: one shows a one-button withdrawal notice, one
 * opens CumulativeDetailActivity, one closes the screen.
 */
package cn.elnetia.parking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.models.MyWalletBean;
import cn.elnetia.parkinglock.utils.ConfirmDialog;
import cn.elnetia.parkinglock.utils.DecimalFormatTool;
import cn.elnetia.parkinglock.utils.JsonParserUtils;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.example.parkinglock.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MyWalletActivity extends BaseActivity {

	private TextView tv_zongshouyi;
	private TextView tv_zhanghuyue;
	private TextView tv_leijixiaofei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		initView();
		// initView must run first, because the response callback writes into the fields it
		// assigns.
		initData();
	}

	/**
	 * 从本地获取手机号、向服务器发请求，拿到总收益、账户余额、累计消费
	 */
	private void initData() {
		// The constructor argument sets a 20000 ms connection timeout, the same value other
		// screens set through configTimeout.
		HttpUtils httpUtils = new HttpUtils(20000);
		RequestParams params = new RequestParams();
		String userPhone = ShareDataTool.getUser(this);
		params.addBodyParameter("search_type", "myWallet");
		params.addBodyParameter("search_mobile", userPhone);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://lock-app.example/app/servlet/ParklockServlet", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A null or empty body shows the "data empty" toast, and the three views
						// keep their layout text.
						if (!TextUtils.isEmpty(result)) {
							MyWalletBean myWallet = JsonParserUtils.parserMyWallet(result);
							String profit = myWallet.getProfit();
							String accountbalance = myWallet.getAccountbalance();
							String money = myWallet.getMoney();
							// Each field falls back to "0.00" on its own, so a reply missing only
							// the profit still shows the other two totals formatted.
							if (profit == null) {
								tv_zongshouyi.setText("0.00");
							} else {
								tv_zongshouyi.setText(DecimalFormatTool.formatNumber(profit));
							}
							if (accountbalance == null) {
								tv_zhanghuyue.setText("0.00");
							} else {
								tv_zhanghuyue.setText(DecimalFormatTool.formatNumber(accountbalance));
							}
							if (money == null) {
								tv_leijixiaofei.setText("0.00");
							} else {
								tv_leijixiaofei.setText(DecimalFormatTool.formatNumber(money));
							}
						} else {
							Toast.makeText(MyWalletActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a toast appears, and the three values are left as they
						// were.
						Toast.makeText(MyWalletActivity.this, "网络异常，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initView() {
		tv_zongshouyi = (TextView) findViewById(R.id.tv_zongshouyi_mywallet_num);
		tv_zhanghuyue = (TextView) findViewById(R.id.zhanghuyue_balance_num);
		tv_leijixiaofei = (TextView) findViewById(R.id.zhanghuyue_consumption_num);
	}

	/**
	 * 提交提现 弹出提示对话框：如果账户余额大于200元请联系客服
	 */
	public void submitNow(View view) {
		// No request is made here; the handler only shows the notice dialog.
		ShowAlertdialog(this);
	}

	/**
	 * 查看我的累计消费详情
	 */
	public void cumulativeDetail(View view) {
		startActivity(new Intent(this, CumulativeDetailActivity.class));
	}

	/**
	 * 点击回退
	 */
	public void clickBack(View view) {
		finish();
	}

	/**
	 * Static, so it works with any Context. The listener is attached right after show(), and both
	 * confirm and cancel only dismiss the dialog, so no withdrawal action is ever started from it.
	 */
	public static void ShowAlertdialog(Context mContext) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "提示", "如果账户余额大于200元，请联系享停客服", "确认");
		confirmDialog.show();
		confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				confirmDialog.dismiss();
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}
		});
	}

}
