/*
 * Publishes an owner's parking lock for rental. The lock name, address and mac arrive as intent
 * extras, and the start and end times are chosen in a popup with wheel date and time pickers. Each
 * time a popup opens, the select* and current* fields are reset to now. The two shared change
 * listeners then update the select* fields, and the OK handler compares them with current* to
 * reject past times. releaseLock posts everything with the logged-in user's phone and reacts to
 * status codes "1" to "4"; only "3" leaves the screen.
 */
package cn.elnetia.parking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;

import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sxkeji.timeswitch.widget.DatePicker;
import com.sxkeji.timeswitch.widget.TimePicker;

import java.util.Calendar;

/**
 * @Description 车位发布界面 @
 */
public class ReleaseActivity extends BaseActivity implements View.OnClickListener {

	private TextView title, lock_name, lock_address;
	private EditText lock_detail, lock_price, releasestart, releaseend;
	private TextView tv_ok, tv_cancel, release_sure;
	private ImageView back;
	private String lockname = null;
	private String lockaddress = null;
	private String lockmac = null;
	/**
	 * Holds the date part with a trailing space, so selectDate + selectTime reads like "2094-3-22
	 * 18:01".
	 */
	private String selectDate;// 选择的日期(2094-3-22)
	private String selectTime;// 选择出的时间（18:01）
	/**
	 * Days are encoded as year*10000 + month*100 + day so plain int comparison orders them by
	 * date. For example, 2094-3-22 gives 20940000 + 300 + 22 = 20940322.
	 */
	private int selectDay, currentDay;// 选择的 日期 和当前 日期(yyyyMMdd)
	private int selectMinute, currentMinute;// 选择的 分和当前的 分
	private int selectHour, currentHour;// 选择的 时 和当前 时
	private String order_starttime = null;
	private String order_endtimeString = null;
	/**
	 * Root layout, used only as the anchor view for the picker popup.
	 */
	private RelativeLayout Rl_all;
	private DatePicker dp_test;
	private TimePicker tp_test;
	private PopupWindow pw;
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlock_release);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		lockname = intent.getStringExtra("lockname");
		lockaddress = intent.getStringExtra("lockaddress");
		lockmac = intent.getStringExtra("lockmac");
		Rl_all = (RelativeLayout) findViewById(R.id.Rl_alllayout);
		calendar = Calendar.getInstance();
		title = (TextView) findViewById(R.id.title_title);
		title.setText("车位发布");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		lock_name = (TextView) findViewById(R.id.release_lockname);
		lock_name.setText(lockname);
		lock_address = (TextView) findViewById(R.id.release_lockaddress);
		lock_address.setText(lockaddress);
		lock_detail = (EditText) findViewById(R.id.release_lockdetail);
		lock_price = (EditText) findViewById(R.id.release_lockprice);
		releasestart = (EditText) findViewById(R.id.userlock_releasestart);
		// TYPE_NULL means no text input for these fields; their text is set only by the picker's
		// OK button.
		releasestart.setInputType(InputType.TYPE_NULL);
		releasestart.setOnClickListener(this);
		releaseend = (EditText) findViewById(R.id.userlock_releaseend);
		releaseend.setInputType(InputType.TYPE_NULL);
		releaseend.setOnClickListener(this);
		release_sure = (TextView) findViewById(R.id.userlock_sure);
		release_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.userlock_releasestart:
			View view = View.inflate(this, R.layout.dialog_release_wheel, null);
			// Taking a fresh Calendar each time keeps "now" current for a popup opened long after
			// the screen was created.
			calendar = Calendar.getInstance();
			// Calendar.MONTH counts from zero, so 1 is added to get the month shown to the user
			// and used in currentDay.
			selectDate = (calendar.get(Calendar.YEAR)) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ (calendar.get(Calendar.DAY_OF_MONTH)) + " ";
			currentDay = calendar.get(Calendar.YEAR) * 10000
					+ (calendar.get(Calendar.MONTH) + 1) * 100
					+ calendar.get(Calendar.DAY_OF_MONTH);
			// The select* values start equal to now, so pressing OK without touching the wheels
			// passes the past-time check.
			selectDay = currentDay;
			currentMinute = calendar.get(Calendar.MINUTE);
			selectMinute = currentMinute;
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			selectHour = currentHour;
			// Only the minute is zero-padded: 9 hours and 5 minutes become "9:05".
			selectTime = currentHour + ":"
					+ ((currentMinute < 10) ? ("0" + currentMinute)
							: currentMinute);
			dp_test = (DatePicker) view.findViewById(R.id.dp_test);
			tp_test = (TimePicker) view.findViewById(R.id.tp_test);
			tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			// Both popups share these two listener objects, and the listeners write the same
			// fields, which is why each opening resets those fields first.
			dp_test.setOnChangeListener(dp_onchanghelistener);
			tp_test.setOnChangeListener(tp_onchanghelistener);
			// The third argument makes the popup focusable.
			pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			pw.showAtLocation(Rl_all, Gravity.NO_GRAVITY, 0, Gravity.END);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An earlier day is rejected. On the same day an earlier hour is rejected, and
					// in the same hour an earlier minute is rejected; any later day is accepted
					// whatever its time. With now at 20940322 18:01, picking 17:59 the same day
					// fails on the hour, 18:00 fails on the minute, and 20940323 00:00 passes.
					if (selectDay <= currentDay) {
						if (selectDay < currentDay || selectHour < currentHour) {
							Toast.makeText(getApplicationContext(),
									"不能选择过去的时间\n        请重新选择",
									Toast.LENGTH_SHORT).show();
						} else if (selectHour == currentHour
								&& selectMinute < currentMinute) {
							Toast.makeText(getApplicationContext(),
									"不能选择过去的时间\n        请重新选择",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									selectDate + selectTime,
									Toast.LENGTH_SHORT).show();
							// Only an accepted time fills the field and closes the popup; a
							// rejected time leaves the popup open for another choice.
							releasestart.setText(selectDate + selectTime);
							pw.dismiss();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								selectDate + selectTime, Toast.LENGTH_SHORT)
								.show();
						releasestart.setText(selectDate + selectTime);
						pw.dismiss();
					}

				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel closes the popup and leaves the field's previous text unchanged.
					pw.dismiss();
				}
			});

			break;
		// Same flow as the start picker but writes releaseend; the only check made here is against
		// the current time.
		case R.id.userlock_releaseend:
			View endView = View.inflate(this, R.layout.dialog_release_wheel, null);
			calendar = Calendar.getInstance();
			selectDate = (calendar.get(Calendar.YEAR)) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ (calendar.get(Calendar.DAY_OF_MONTH)) + " ";
			currentDay = calendar.get(Calendar.YEAR) * 10000
					+ (calendar.get(Calendar.MONTH) + 1) * 100
					+ calendar.get(Calendar.DAY_OF_MONTH);
			selectDay = currentDay;
			currentMinute = calendar.get(Calendar.MINUTE);
			selectMinute = currentMinute;
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			selectHour = currentHour;
			selectTime = currentHour + ":"
					+ ((currentMinute < 10) ? ("0" + currentMinute)
							: currentMinute);
			dp_test = (DatePicker) endView.findViewById(R.id.dp_test);
			tp_test = (TimePicker) endView.findViewById(R.id.tp_test);
			tv_ok = (TextView) endView.findViewById(R.id.tv_ok);
			tv_cancel = (TextView) endView.findViewById(R.id.tv_cancel);
			dp_test.setOnChangeListener(dp_onchanghelistener);
			tp_test.setOnChangeListener(tp_onchanghelistener);
			pw = new PopupWindow(endView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			pw.showAtLocation(Rl_all, Gravity.NO_GRAVITY, 0, Gravity.END);
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectDay <= currentDay) {
						if (selectDay < currentDay || selectHour < currentHour) {
							Toast.makeText(getApplicationContext(),
									"不能选择过去的时间\n        请重新选择",
									Toast.LENGTH_SHORT).show();
						} else if (selectHour == currentHour
								&& selectMinute < currentMinute) {
							Toast.makeText(getApplicationContext(),
									"不能选择过去的时间\n        请重新选择",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									selectDate + selectTime,
									Toast.LENGTH_SHORT).show();
							releaseend.setText(selectDate + selectTime);
							pw.dismiss();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								selectDate + selectTime, Toast.LENGTH_SHORT)
								.show();
						releaseend.setText(selectDate + selectTime);
						pw.dismiss();
					}

				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			break;
		case R.id.userlock_sure:
			releaseLock();
			break;
		default:
			break;
		}
	}

	// 时间处理监听器
	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {

		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			// The date is encoded the same way as currentDay so the OK handler can compare the
			// two; the month is used as the picker reports it.
			selectDay = year * 10000 + month * 100 + day;
			selectDate = year + "-" + month + "-" + day + " ";
		}
	};

	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {

		@Override
		public void onChange(int hour, int minute) {
			// Hour and minute are stored separately for the comparison, and selectTime keeps the
			// padded display form.
			selectTime = hour + ":"
					+ ((minute < 10) ? ("0" + minute) : minute);
			selectHour = hour;
			selectMinute = minute;
		}
	};

	/*
	 * 业主发布车位
	 */
	private void releaseLock() {
		RequestParams rp = new RequestParams();
		// Form-encoded UTF-8 body. The phone comes from ShareDataTool.getUser rather than from
		// this screen.
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		rp.addBodyParameter("search_mobile", ShareDataTool.getUser(this));
		rp.addBodyParameter("search_mac", lockmac);
		// Price, times and description are sent exactly as the fields hold them, with no checks;
		// an empty field is sent as an empty string. search_parkid is always empty.
		rp.addBodyParameter("search_price", lock_price.getText().toString());
		rp.addBodyParameter("search_start_time", releasestart.getText()
				.toString());
		rp.addBodyParameter("search_end_time", releaseend.getText().toString());
		rp.addBodyParameter("search_address", lockaddress);
		rp.addBodyParameter("search_des", lock_detail.getText().toString());
		rp.addBodyParameter("search_parkid", "");
		rp.addBodyParameter("search_type", "parklock_rental");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(20000);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.parking-service.example/app/servlet/ParklockServlet", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Gson gson = new Gson();
							LoginState state = gson.fromJson(
									responseInfo.result, LoginState.class);
							// Codes "1", "2" and "4" show the server's message and stay on the
							// form. Code "3" shows the message, opens MainActivity and finishes
							// this screen. Any other code shows nothing.
							if ("1".equals(state.statusCode)) {
								Toast.makeText(ReleaseActivity.this,
										state.message, Toast.LENGTH_SHORT)
										.show();
							}
							if ("2".equals(state.statusCode)) {
								Toast.makeText(ReleaseActivity.this,
										state.message, Toast.LENGTH_SHORT)
										.show();
							}
							if ("3".equals(state.statusCode)) {
								Toast.makeText(ReleaseActivity.this,
										state.message, Toast.LENGTH_SHORT)
										.show();
								Intent intent = new Intent(ReleaseActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}
							if ("4".equals(state.statusCode)) {
								Toast.makeText(ReleaseActivity.this,
										state.message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							// A bad or empty body, including a null result from Gson, lands here
							// and shows the generic failure toast.
							ToastUtils.displayFailureToast(ReleaseActivity.this);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure shows the same generic toast as a bad response.
						ToastUtils.displayFailureToast(ReleaseActivity.this);
					}
				});
	}
}
