/*
 * Shows the details of one parking order and lets the user pick a payment method before opening
 * the Alipay payment screen. initView binds the views, ties the two payment check boxes together,
 * and resolves the order id from the intent or from MyApplication.nowOrderid. It then calls
 * getPersonDetail, which posts that id to the server and parses the JSON array reply with Gson
 * into PayEntity objects. The parsed values are copied into the string fields, and stateHandler is
 * signalled to copy them into the text views on the main thread. The confirm button passes the
 * displayed amount and the order id on to PayDemoActivity.
 */
package cn.elnetia.parking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.models.PayEntity;
import cn.elnetia.parking.models.PersonDetail;
import cn.elnetia.parkinglock.utils.MyApplication;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToosUtils;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class OrderPaymentActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Detail views filled in by stateHandler; sure_pay is the confirm button, and money's text is
	 * also read back as the price sent to payment.
	 */
	private TextView title, sure_pay,name,payid,chepai,phone,startTime,parkTime,money;
	private ImageView back;
	private CheckBox cb_alipayBox, cb_wechat;
	private String price = null;    //订单总价
	private String ordernumber = null;//订单号
	private String orderid = null; //订单id
	private String platenumber = null;
	private String mobile = null;
	private String starttime = null;
	private String parktime = null;
	private String parkname = null;
	/**
	 * ordernumberString holds the entity id from the server reply and is shown as the order
	 * number; moneyString holds the end total price.
	 */
	private String ordernumberString = null;
	private String moneyString = null;
	/**
	 * Message code that stateHandler reacts to; any other code is ignored.
	 */
	private static final int UPDATE_UI = 1111;

	private List<PayEntity> payEntities;
	private List<PersonDetail> personOrder;

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may touch views; it only copies the current string fields, so whichever values
	 * were set last are the ones shown.
	 */
	private Handler stateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_UI:
				name.setText("地锁名"+parkname);
				payid.setText("订单号"+ordernumberString);
				chepai.setText("车牌号"+platenumber);
				phone.setText("手机号"+mobile);
				startTime.setText("订单时间"+starttime);
				parkTime.setText("停车时间"+parktime);
				// Set without a label, unlike the other views, so that the text read at the
				// confirm click is the bare amount.
				money.setText(moneyString);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpayment);
		initView();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		title.setText("支付");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		// 以上为固定代码

		name = (TextView) findViewById(R.id.pay_carparkname);
		payid = (TextView) findViewById(R.id.pay_carparkpayid);
		chepai = (TextView) findViewById(R.id.pay_chepai);
		phone = (TextView) findViewById(R.id.pay_phone);
		startTime = (TextView) findViewById(R.id.pay_starttime);
		parkTime = (TextView) findViewById(R.id.pay_endtime);
		money = (TextView) findViewById(R.id.pay_paymoneyprice);

		sure_pay = (TextView) findViewById(R.id.reservation_paysure);    //确认支付按钮
		cb_alipayBox = (CheckBox) findViewById(R.id.checkBox2);
		cb_alipayBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking one box clears the other, and clearing one checks the other, so
						// exactly one stays checked. The nested setChecked calls stop because a
						// listener fires only when the state really changes. For example, tapping
						// Alipay while WeChat is on sets WeChat off; WeChat's listener then calls
						// setChecked(true) on the already checked Alipay box, which fires nothing
						// more.
						if (isChecked) {
							// 支付宝被选中
							cb_wechat.setChecked(false);
						} else {
							cb_wechat.setChecked(true);
						}
					}
				});
		cb_wechat = (CheckBox) findViewById(R.id.checkBox1);
		cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 微信被选中
					cb_alipayBox.setChecked(false);
				} else {
					cb_alipayBox.setChecked(true);
				}
			}
		});

		// WeChat is the default; if this changes the box, its listener clears Alipay.
		cb_wechat.setChecked(true);
		// Phone number of the stored user, shown by stateHandler.
		mobile = ShareDataTool.getUser(this);

		sure_pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With WeChat chosen, only a toast appears and the page stays; only Alipay goes on
				// to payment.
				if (cb_wechat.isChecked()) {
					Toast.makeText(OrderPaymentActivity.this, "暂不支持，请使用支付宝支付", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(OrderPaymentActivity.this, PayDemoActivity.class);
					Bundle bundle = new Bundle();
					// The price is whatever the money view shows at click time: the end total
					// price once the reply has arrived, or the layout's own text before that.
					bundle.putString("price",money.getText().toString());
					bundle.putString("outTradeNo", orderid);
					intent.putExtras(bundle);
					OrderPaymentActivity.this.startActivity(intent);
					// This page leaves the back stack, so going back from payment does not return
					// here.
					OrderPaymentActivity.this.finish();
				}
			}
		});
		// The intent extra "orderid" is used first; MyApplication.nowOrderid is the fallback
		// whenever ToosUtils.isStringNotEmpty rejects the extra.
		orderid = getIntent().getStringExtra("orderid");
		if (!ToosUtils.isStringNotEmpty(orderid)) {
			orderid = MyApplication.nowOrderid;
		}
		// The lists must exist before the request, because its success callback appends to
		// payEntities.
		personOrder = new ArrayList<PersonDetail>();
		payEntities = new ArrayList<PayEntity>();
		getPersonDetail();
	}
	/**
	 * Sends search_orderId with type getAllOrderInfoByOrderId as a form POST with a 20 second
	 * timeout; the clearing step below matters because the callback reads payEntities.get(i) for
	 * the item it just added.
	 */
	private void getPersonDetail() {
		// 按订单id获取订单详情
		if (payEntities!=null && payEntities.size()>0) {
			payEntities.clear();
		}
		RequestParams rp = new RequestParams();
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		rp.addBodyParameter("search_orderId", orderid);
		rp.addBodyParameter("search_type", "getAllOrderInfoByOrderId");
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20 * 1000);
		utils.send(HttpRequest.HttpMethod.POST, "http://www.parklock-server.example/app/servlet/ParklockServlet", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONArray state = new JSONArray(
									responseInfo.result);

							// An empty array changes nothing, so the views keep their layout text.
							if (state != null&&state.length()>0) {
								ArrayList<PayEntity> list = new ArrayList<PayEntity>();

								// Every element overwrites the same fields and posts its own
								// update, so with several elements the screen ends up showing the
								// last one.
								for (int i = 0; i < state.length(); i++) {
									JSONObject jsonObject = (JSONObject) state
											.get(i);

									PayEntity se = new PayEntity();
									JSONObject js = state.getJSONObject(i);
									Gson gson = new Gson();
									PayEntity pse = gson.fromJson(js
											.toString(), PayEntity.class);
									list.add(pse);

									payEntities.add(pse);
									moneyString = payEntities.get(i).getEndtotalprice();
									platenumber = payEntities.get(i).getPlatenumber();
									parkname = payEntities.get(i).getName();
									parktime = payEntities.get(i).getActualUseTime();
									starttime = payEntities.get(i).getStartTime();
									ordernumberString = payEntities.get(i).getId();
									// The thread exists only to send the message; the handler
									// applies the texts later on the main thread.
									new Thread(new Runnable() {
										@Override
										public void run() {
											Message message = new Message();
											message.what = UPDATE_UI;
											stateHandler.sendMessage(message);
										}
									}).start();
									Log.e("asd", "" + moneyString);
								}
							}
						} catch (JSONException e) {
							// Reply text that is not a JSON array, or whose elements are not
							// objects, lands here.
							Toast.makeText(OrderPaymentActivity.this, "没有数据",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(OrderPaymentActivity.this, "网络连接失败,请重新尝试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/***
	 * 获取支付信息
	 */
	private void getPayInfo() {
		// Runs the same order query keyed by ordernumber, but only logs the raw reply; failures
		// are ignored.
		RequestParams rp = new RequestParams();
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		rp.addBodyParameter("search_orderId", ordernumber);
		rp.addBodyParameter("search_type", "getAllOrderInfoByOrderId");
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20 * 1000);
		utils.send(HttpRequest.HttpMethod.POST, "http://www.parklock-server.example/app/servlet/ParklockServlet", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONArray array = new JSONArray(
									responseInfo.result);
							Log.e("asd", responseInfo.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@Override
	public void onClick(View v) {
	}

	// 使用支付宝支付
	public void usePayForZFB(View view) {
		// Checking Alipay makes its listener clear WeChat.
		cb_alipayBox.setChecked(true);
	}

	// 使用微信支付
	public void usePayForWX(View viwe) {
		// Checking WeChat makes its listener clear Alipay.
		cb_wechat.setChecked(true);
	}

	/**
	 * Posts a closeParklockPay request with the order id, both totals "1", empty code fields, pay
	 * type "1" and the stored user's phone; the reply is only logged.
	 */
	private void sendPaysuccess(){
		HttpUtils httpUtils = new HttpUtils(20 * 1000);
		RequestParams rp = new RequestParams();
		String userPhone = ShareDataTool.getUser(OrderPaymentActivity.this);
		rp.addBodyParameter("search_orderId", orderid);
		rp.addBodyParameter("search_start_totalprice", "1");
		rp.addBodyParameter("search_end_totalprice", "1");
		rp.addBodyParameter("search_code", "");
		rp.addBodyParameter("search_code_price", "");
		rp.addBodyParameter("search_pay_type", "1");
		rp.addBodyParameter("search_type", "closeParklockPay");
		rp.addBodyParameter("search_mobile", userPhone);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.parklock-server.example/app/servlet/ParklockServlet", rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.d("tag",result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}
}
