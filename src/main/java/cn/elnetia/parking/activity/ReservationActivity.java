/*
 * Drives the screen for reserving a parking space. It reads the car park id, type, name and
 * optional price from the launching Intent, then fetches the user's latest order to prefill the
 * plate. For shared or exclusive car parks it also fetches server time and then the list of
 * personal spaces. A popup of three wheels lets the user pick today's hour and quarter-hour, and
 * getresertime turns the wheel positions into a start time. The confirm button posts an order
 * whose statusCode chooses a toast, a success dialog or the payment screen. Callbacks and
 * background threads pass view updates to the main-thread handler by message code, and the shared
 * time fields and the hours and minutes arrays are overwritten by whichever time method ran last.
 */
package cn.elnetia.parking.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.adapter.ParkingSpaceAdapter;
import cn.elnetia.parking.adapter.PersonSpaceAdapter;
import cn.elnetia.parking.models.OrderEntity;
import cn.elnetia.parking.models.PersonSpaceEntity;
import cn.elnetia.parking.models.RecordEntity;
import cn.elnetia.parking.models.ServletTime;
import cn.elnetia.parking.models.SpaceEntity;
import cn.elnetia.parkinglock.utils.ConfirmDialog;
import cn.elnetia.parkinglock.utils.CustomDialog;
import cn.elnetia.parkinglock.utils.MyApplication;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;
import cn.elnetia.parkinglock.utils.ToosUtils;

import com.byl.datepicker.wheelview.OnWheelChangedListener;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.ArrayWheelAdapter;
import com.example.parkinglock.PayForOrderActivity;
import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：预约界面
 * <dir>1.选择预约的停车地点</dir> <dir>2选择预约停车的时间</dir> <dir>3预约停车位置</dir>
 */
public class ReservationActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * minView holds the hour labels from hours, secView holds the quarter-hour labels from
	 * minutes, and timeView holds the single day entry. All three are rebound to fresh views each
	 * time showReservationtime inflates the popup, so the scroll listener's equals checks compare
	 * against the latest popup.
	 */
	private WheelView minView;
	private WheelView secView;
	private WheelView timeView;
	private LinearLayout show_datapicker;
	private String select_hour;
	private String select_minute;
	private TextView title;
	private ImageView back;

	private LinearLayout person_layout;
	private boolean tranpublic;
	/**
	 * Calendar snapshot taken when the popup is built and replaced again by getresertime. The
	 * popup's confirm listener reads year, month, day, hour and minute back from it.
	 */
	private Calendar c;
	private View pro;

	private LinearLayout public_layout;

	/**
	 * Car park id as text, sent by getPersonSpace. It starts as the decimal text of park_uid, but
	 * it is replaced by the textIntex1 extra on the fallback launch path and by the id that the
	 * plate screen returns. getParksapce keeps sending park_uid instead.
	 */
	private String park_id;
	private int park_uid;
	private PopupWindow pw;

	private LinearLayout set_time;
	/**
	 * Message codes for handler. EDIT unticks the public-space checkbox, CHE_PAI copies the last
	 * order's plate into the plate field, and TIME_EDIT writes gettime's date and clock strings
	 * into the two time labels.
	 */
	public static final int EDIT = 40;
	public static final int CHE_PAI = 41;
	public static final int TIME_EDIT = 42;

	/**
	 * plate_day receives the date text and plate_time the clock text. Both are first set by
	 * TIME_EDIT and later by the time popup's confirm button. The order button treats an empty
	 * plate_time as no time chosen.
	 */
	private TextView plate_day;
	private TextView plate_time;
	private TextView parking_order;

	private RelativeLayout select_platetime;
	private RelativeLayout rl_all;

	private int currentHour; // 当前小时
	private int currentmintue;
	private String currentMinute = null; // 当前分钟
	private String selectPuborper;

	/**
	 * Label arrays behind the hour and minute wheels; each entry is a number followed by one
	 * suffix character. getresertime indexes them with the wheels' current positions and strips
	 * that last character, so each array must match the adapter its wheel is currently showing.
	 */
	private String[] hours;
	private String[] minutes;

	private ListView platenumber_lView;

	/**
	 * order_hours keeps the hours array from the previous popup opening. order_minute keeps the
	 * trimmed minute list computed for the current time when the popup is built.
	 */
	private String[] order_hours;
	private String[] order_minute;

	boolean isMonthSetted = false;
	boolean isDaySetted = false;
	// 时间变量
	int year;
	/**
	 * year through minute are shared scratch fields. gettime, getPersonSpace, getParksapce,
	 * getDatapick, showReservationtime and getresertime all overwrite them with the current clock,
	 * and the scroll listener reads minute to trim quarters, so their value depends on which of
	 * these ran last.
	 */
	int month;
	int day;
	int hour;
	int minute;
	View view = null;
	private String reservation_hour;
	private String reservation_minute;
	private String resevation_time = null;

	private EditText platenumber_first;

	private EditText platenumber_last;

	private ListView personlistview;

	private TextView time_canel;

	private TextView time_sure;
	private TextView plate_name;

	private ParkingSpaceAdapter spaceAdapter;
	/**
	 * Index the minute wheel starts on when the popup opens. It is 1, 2 or 3 when that many
	 * quarters of the current hour have already begun, for example 3 at minute 40.
	 * showReservationtime sets it and secView.setCurrentItem applies it.
	 */
	private int invid_item = 0;

	private PersonSpaceAdapter personAdapter;
	private PersonSpacesAdapter adapter;
	private CheckBox publicspace;
	public boolean ispublicspace = false;
	private boolean isPublic = true;
	private List<RecordEntity> recordEntity;
	/**
	 * spaceEntities backs spaceAdapter for the public list that getParksapce fills.
	 */
	private List<SpaceEntity> spaceEntities = new ArrayList<SpaceEntity>();
	private List<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
	private LayoutInflater infalter = null;
	private Context context;
	private String servletTime = null;
	/**
	 * The list shown by PersonSpacesAdapter. initView creates it once and the adapter keeps the
	 * same instance, so getPersonSpace adds rows to it in place rather than replacing it.
	 */
	private List<PersonSpaceEntity> personSpaceEntities;
	private String plateString;

	private List<PersonSpaceEntity> plist = new ArrayList<PersonSpaceEntity>();
	/**
	 * Details of the most recent successful order. OrderParking and orderprsonSapce write them
	 * before their success dialogs read addressString and nameString. Being static, they are
	 * shared by every instance of this activity.
	 */
	private static String startTimesSring = null;
	private static String addressString = null;
	private static String nameString = null;
	private static String macnameString = null;
	private static String ordernumberstring = null;
	private static String orderidString = null;
	/**
	 * Plate number of the user's newest order from getRecord, copied into the plate field by the
	 * CHE_PAI message.
	 */
	private String chepai_platenumber = null;
	private String parklcokidString;

	/**
	 * time_show holds the date with a trailing space and day_show holds the clock time. gettime
	 * builds both and TIME_EDIT shows them.
	 */
	private String time_show = null;
	private String day_show = null;
	/**
	 * True when the launching Intent carries a non-empty payForOrder price. With the public
	 * checkbox ticked, it sends the confirm button down the pay-first order path instead of
	 * OrderParking.
	 */
	private boolean isNeedPayForOrder = false;
	private String park_type;
	private String pay_for_order_price;

	/**
	 * Created during construction on the main thread, so it runs on the main looper. Background
	 * threads and list-row clicks send it codes, and it applies the matching view change on the
	 * main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EDIT:
				publicspace.setChecked(false);
				break;
			case CHE_PAI:
				Intent getIntent = getIntent();
				// A plate passed in as textIndex takes priority: the last order's plate is filled
				// in only when that extra is absent.
				if (chepai_platenumber != null
						&& getIntent.getExtras().getString("textIndex") == null) {
					platenumber_first.setText(chepai_platenumber); // 设置车牌信息
				}
				break;
			case TIME_EDIT:
				// Both strings are null until gettime runs. getSevrertime also posts this code,
				// which only redisplays the same local date and time.
				if (time_show != null && day_show != null) {
					plate_day.setText(time_show);
					plate_time.setText(day_show);
				}
				break;
			}
		};
	};

	private int hour_item = 0;
	private int min_item = 0;

	// 选择第一个小时时，分钟只保留当前时间之后的刻度
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		// Rebuilds the minute wheel when the hour wheel stops. On the first hour, quarters that
		// have already begun are removed using the minute captured when the popup was built; for
		// example, minute 20 leaves 30 and 45. Minutes of exactly 0, 15, 30 or 45, or above 45,
		// fall to the else branch with all four quarters, and later hours always get all four.
		// minutes is replaced together with the adapter, so getresertime indexes the same array
		// the wheel shows.
		@Override
		public void onScrollingFinished(WheelView wheel) {
			if (wheel.equals(minView)) {
				if (wheel.getCurrentItem() == 0) {
					if (minute > 0 && minute < 15) {
						minutes = new String[] { "15分", "30分", "45分" };
						ArrayWheelAdapter<String> minutesAdapter = new ArrayWheelAdapter<String>(
								ReservationActivity.this, minutes);
						secView.setViewAdapter(minutesAdapter);
						secView.setCurrentItem(0);
					} else if (minute > 15 && minute < 30) {
						minutes = new String[] { "30分", "45分" };
						ArrayWheelAdapter<String> minutesAdapter = new ArrayWheelAdapter<String>(
								ReservationActivity.this, minutes);
						secView.setViewAdapter(minutesAdapter);
						secView.setCurrentItem(0);
					} else if (minute > 30 && minute < 45) {
						minutes = new String[] { "45分" };
						ArrayWheelAdapter<String> minutesAdapter = new ArrayWheelAdapter<String>(
								ReservationActivity.this, minutes);
						secView.setViewAdapter(minutesAdapter);
						secView.setCurrentItem(0);
					} else {
						minutes = new String[] { "0分", "15分", "30分", "45分" };
						ArrayWheelAdapter<String> minutesAdapter = new ArrayWheelAdapter<String>(
								ReservationActivity.this, minutes);
						secView.setViewAdapter(minutesAdapter);
						secView.setCurrentItem(0);
					}
				} else {
					minutes = new String[] { "0分", "15分", "30分", "45分" };
					ArrayWheelAdapter<String> minutesAdapter = new ArrayWheelAdapter<String>(
							ReservationActivity.this, minutes);
					secView.setViewAdapter(minutesAdapter);
					secView.setCurrentItem(0);
					secView.setCyclic(false);
				}
			}
			// When the minute wheel stops on positions 1 to 3, the minutes field is set to the
			// four-quarter list. At position 0 it is left unchanged.
			if (wheel.equals(secView)) {
				wheel.getCurrentItem();
				if (wheel.getCurrentItem() == 1) {
					minutes = new String[] { "0分", "15分", "30分", "45分" };
				}
				if (wheel.getCurrentItem() == 2) {
					minutes = new String[] { "0分", "15分", "30分", "45分" };
				}
				if (wheel.getCurrentItem() == 3) {
					minutes = new String[] { "0分", "15分", "30分", "45分" };
				}
			}
		}
	};

	OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};

	/**
	 * Park type sent by orderprsonSapce. It is set to public when the public checkbox is clicked
	 * and to person when a personal row is ticked, and stays null if the user did neither.
	 */
	private String Parkspacestyle = null;
	/**
	 * Maps each row position of the personal list to its ticked state; both the activity and
	 * PersonSpacesAdapter read and write it. initView replaces it with an empty map, and
	 * getPersonSpace adds false for each loaded row.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	/**
	 * Id of the ticked personal space, taken from the entity's getId. It is sent as
	 * search_parklockid when the type is person.
	 */
	private String personparkid = null;

	/**
	 * The layout must be set and the inflater obtained before initView runs, since initView looks
	 * up views from the reservation layout and getDatapick inflates with infalter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation);
		infalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();

	}

	/**
	 * Wires the views, reads the car park details from the launching Intent, starts the order and
	 * space requests, and shows the current time. getExtras() must not be null here, because its
	 * getters are called without a check.
	 */
	private void initView() {
		rl_all = (RelativeLayout) findViewById(R.id.Rl_all);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("预约车位");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);

		plate_name = (TextView) findViewById(R.id.text_plateaddress);
		plate_name.setOnClickListener(this);
		platenumber_first = (EditText) findViewById(R.id.edit_platefirst);
		platenumber_first.setOnClickListener(this);
		publicspace = (CheckBox) findViewById(R.id.reservation_selectpublic);
		int size = 0;
		if (personSpaceEntities != null) {
			size = personSpaceEntities.size();
		}

		publicspace.setOnClickListener(this);

		public_layout = (LinearLayout) findViewById(R.id.reservation_public);
		person_layout = (LinearLayout) findViewById(R.id.reservation_person);

		select_platetime = (RelativeLayout) findViewById(R.id.select_platetime);
		select_platetime.setOnClickListener(this);

		plate_day = (TextView) findViewById(R.id.tv_plateday);
		plate_time = (TextView) findViewById(R.id.tv_platetime);
		parking_order = (TextView) findViewById(R.id.parkorder_ok);
		parking_order.setOnClickListener(this);

		Intent intent = getIntent();
		park_uid = intent.getExtras().getInt("uid");
		park_id = park_uid + "";
		park_type = intent.getExtras().getString("parktype");
		pay_for_order_price = intent.getExtras().getString("payForOrder");
		// An empty or missing payForOrder extra leaves the flag false.
		if (!TextUtils.isEmpty(pay_for_order_price))
			isNeedPayForOrder = true;

		if (isCheckMap != null) {
			isCheckMap = null;
		}
		isCheckMap = new HashMap<Integer, Boolean>();
		// Two launch forms are accepted: parktype with an int uid, or textIntype1 with a text id
		// in textIntex1. One of the type extras must be present, because switching on a null
		// string throws. Public needs no extra request; shared and person show the personal list
		// and fetch server time, which then loads the spaces.
		if (null != park_type) {
			switch (park_type) {
			case "public": // 公共
				break;
			case "public_person": // 共享
				person_layout.setVisibility(View.VISIBLE);
				getSevrertime();
				break;
			case "person": // 专属
				public_layout.setVisibility(View.GONE);
				person_layout.setVisibility(View.VISIBLE);
				getSevrertime();
				break;
			}
		} else {
			// On this path park_id no longer mirrors park_uid: getPersonSpace sends this text id
			// while getParksapce still sends park_uid.
			park_type = intent.getExtras().getString("textIntype1");
			park_id = intent.getExtras().getString("textIntex1");// 传递过来的id
			switch (park_type) {
			case "public": // 公共
				break;
			case "public_person": // 共享
				person_layout.setVisibility(View.VISIBLE);
				getSevrertime();
				break;
			case "person": // 专属
				person_layout.setVisibility(View.VISIBLE);
				getSevrertime();
				break;
			}
		}
		// Fetches the user's latest order so its plate can prefill the plate field.
		getRecord();
		plate_name.setText(intent.getStringExtra("parkname"));

		// A plate passed in by the caller is shown at once. It also makes the CHE_PAI handler skip
		// the last-order plate.
		Intent getIntent = getIntent();
		if (getIntent.getExtras().getString("textIndex") != null) {
			plateString = getIntent.getExtras().getString("textIndex");
			platenumber_first.setText(plateString);
		}

		// 车牌号
		platenumber_lView = (ListView) findViewById(R.id.plate_addresslv);

		context = this;

		// The list and adapter are built after the requests above were sent. getPersonSpace's
		// callback appends to this list instance and notifies this adapter, and the row clicks use
		// handler to untick the public checkbox.
		personSpaceEntities = new ArrayList<PersonSpaceEntity>();
		recordEntity = new ArrayList<RecordEntity>();

		adapter = new PersonSpacesAdapter(personSpaceEntities, context, handler);
		personlistview = (ListView) findViewById(R.id.reservation_selectperson);
		personlistview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		pro = findViewById(R.id.parkspace_pro);

		set_time = (LinearLayout) findViewById(R.id.time_layout);

		show_datapicker = (LinearLayout) findViewById(R.id.date_select);
		// Shows the current local date and time as the default reservation time.
		gettime();
	}

	/**
	 * 功能：获取用户订单 type=getUserOrderList mobile search_page
	 */
	private void getRecord() {
		// Posts the user's mobile with page 0 and reads only the first element of the returned
		// JSON array, which Gson parses into a RecordEntity. Its plate goes to chepai_platenumber
		// and CHE_PAI is posted to show it. Earlier records are cleared first so index 0 is the
		// new one. An empty array, a parse error or a network failure leave the plate field
		// unchanged.
		if (recordEntity != null && recordEntity.size() > 0) {
			recordEntity.clear();
		}
		RequestParams rp = new RequestParams();
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		rp.addBodyParameter("search_mobile", ShareDataTool.getUser(this));
		rp.addBodyParameter("search_page", 0 + "");
		rp.addBodyParameter("search_type", "getUserOrderList");
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20 * 1000);
		utils.send(HttpMethod.POST,
				"http://www.parking-service.example/app/servlet/ParklockServlet",
				rp, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONArray state = new JSONArray(responseInfo.result);
							if (state != null && state.length() > 0) {
								List<RecordEntity> list = new ArrayList<RecordEntity>();
								JSONObject object = (JSONObject) state.get(0);
								RecordEntity r = new RecordEntity();
								JSONObject js = state.getJSONObject(0);
								Gson gson = new Gson();
								RecordEntity rse = gson.fromJson(js.toString(),
										RecordEntity.class);
								list.add(rse);
								recordEntity.add(rse);
								String status = recordEntity.get(0)
										.getOrderstate();
								String isPayover = recordEntity.get(0)
										.getPayover();
								chepai_platenumber = recordEntity.get(0)
										.getPlatenumber();
								// The thread only posts CHE_PAI; the handler applies the plate on
								// the main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = new Message();
										msg.what = CHE_PAI;
										handler.sendMessage(msg);
									}
								}).start();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 获取共享停车位信息
	 */
	private void getPersonSpace() {
		// Loads the personal spaces of park_id starting now, clearing old rows first. Each JSON
		// array element becomes a PersonSpaceEntity appended to the shared list, with an unticked
		// entry in isCheckMap at the same index. parklcokidString ends up holding the last row's
		// lock id. A parse error shows the no-data toast and a network failure shows the retry
		// toast; both hide the progress view.
		if (null != personSpaceEntities && personSpaceEntities.size() != 0) {
			personSpaceEntities.clear();
			spaceAdapter.notifyDataSetChanged();
		}
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		// The start time comes from the local clock without zero padding, so 9:05 is sent as 9:5.
		// This overwrites the servletTime value that getSevrertime stored just before calling
		// here.
		servletTime = year + "-" + month + "-" + day + " " + hour + ":"
				+ minute;
		RequestParams rp = new RequestParams();
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		rp.addBodyParameter("search_parkId", park_id + "");
		rp.addBodyParameter("search_start_time", servletTime);
		rp.addBodyParameter("search_page", 0 + "");
		rp.addBodyParameter("search_type", "getPersonalParkLockList");
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20 * 1000);
		utils.send(HttpMethod.POST,
				"http://www.parking-service.example/app/servlet/ParklockServlet",
				rp, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pro.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pro.setVisibility(View.GONE);
						String result = responseInfo.result;
						try {
							JSONArray state = new JSONArray(responseInfo.result);
							if (state != null && state.length() > 0) {
								List<PersonSpaceEntity> list = new ArrayList<PersonSpaceEntity>();
								for (int i = 0; i < state.length(); i++) {
									JSONObject object = (JSONObject) state
											.get(i);
									PersonSpaceEntity r = new PersonSpaceEntity();

									JSONObject js = state.getJSONObject(i);
									Gson gson = new Gson();
									PersonSpaceEntity rse = gson.fromJson(
											js.toString(),
											PersonSpaceEntity.class);
									list.add(rse);
									personSpaceEntities.add(rse);
									if (null != personSpaceEntities
											& personSpaceEntities.size() > 0) {
										isCheckMap.put(i, false);
									}
									String price = personSpaceEntities.get(i)
											.getPrice();
									String address = personSpaceEntities.get(i)
											.getAddress();
									parklcokidString = personSpaceEntities.get(i)
											.getParklockid();
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							Toast.makeText(ReservationActivity.this, "没有数据",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						Toast.makeText(ReservationActivity.this, "网络连接失败,请重新尝试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Asks the server for its time with a GET whose type is in the query string. On success the
	 * timer text is stored in servletTime, TIME_EDIT is posted, and only then is getPersonSpace
	 * called, so the personal list never loads when this request fails. A body without a timer
	 * throws inside the try and shows the no-data toast instead.
	 */
	private void getSevrertime() {
		RequestParams paramsParams = new RequestParams();
		paramsParams.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(20 * 1000);
		httpUtils.send(HttpMethod.GET,
				"http://www.parking-service.example/app/servlet/ParklockServlet?search_type=getMyServerTime",
				paramsParams, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pro.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							pro.setVisibility(View.GONE);
							Gson gson = new Gson();
							ServletTime serverTime = gson.fromJson(
									responseInfo.result, ServletTime.class);
							servletTime = serverTime.timer.toString();
							if (servletTime != null) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										Message msg = new Message();
										msg.what = TIME_EDIT;
										handler.sendMessage(msg);
									}
								}).start();
							}
							getPersonSpace();
						} catch (Exception e) {
							Toast.makeText(ReservationActivity.this, "没有数据",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						Toast.makeText(ReservationActivity.this, "网络连接失败,请重新尝试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Refreshes the shared time fields, inflates the wheel_date_picker layout and binds timeView
	 * to its time wheel before returning the view. The wheel is not given an adapter here.
	 */
	private View getDatapick() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DAY_OF_MONTH);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		view = infalter.inflate(R.layout.wheel_date_picker, null);
		timeView = (WheelView) view.findViewById(R.id.time);

		return view;

	}

	// 公共车位
	private void getParksapce() {
		// Uses the same request shape as getPersonSpace but for the public list. It sends park_uid
		// with page 1, appends each parsed SpaceEntity to spaceEntities and notifies spaceAdapter
		// after every row. A parse error shows the no-data toast and a network failure shows the
		// retry toast.
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DAY_OF_MONTH);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		String spaceTime = year + "-" + month + "-" + day + " " + hour + ":"
				+ minute;

		if (null != spaceEntities && spaceEntities.size() != 0) {
			spaceEntities.clear();
			spaceAdapter.notifyDataSetChanged();
		}
		RequestParams rp = new RequestParams();
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		rp.addBodyParameter("search_parkId", park_uid + "");
		rp.addBodyParameter("search_start_time", spaceTime);
		rp.addBodyParameter("search_page", 1 + "");
		rp.addBodyParameter("search_type", "getPersonalParkLockList");
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20 * 1000);
		utils.send(HttpMethod.POST,
				"http://www.parking-service.example/app/servlet/ParklockServlet",
				rp, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pro.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							pro.setVisibility(View.GONE);
							JSONArray state = new JSONArray(responseInfo.result);
							if (state != null && state.length() > 0) {
								List<SpaceEntity> list = new ArrayList<SpaceEntity>();
								for (int i = 0; i < state.length(); i++) {
									JSONObject object = (JSONObject) state
											.get(i);
									SpaceEntity r = new SpaceEntity();
									JSONObject js = state.getJSONObject(i);
									Gson gson = new Gson();
									SpaceEntity rse = gson.fromJson(
											js.toString(), SpaceEntity.class);
									list.add(rse);
									spaceEntities.add(rse);

									String price = spaceEntities.get(i)
											.getPrice();
									String address = spaceEntities.get(i)
											.getAddress();
									spaceAdapter.notifyDataSetChanged();

								}
							}
						} catch (Exception e) {
							Toast.makeText(ReservationActivity.this, "没有数据",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						Toast.makeText(ReservationActivity.this, "网络连接失败,请重新尝试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Routes clicks by view id. The back button, plate field, time row, public checkbox and
	 * confirm button register this activity as their listener in initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Opens plate_number with request code 0 so onActivityResult can read back the plate and
		// park id. The current plate is passed as textIn only when the field has text; the park
		// id, type, name and price travel along in both cases.
		case R.id.edit_platefirst:
			set_time.setVisibility(View.GONE);
			if (ToosUtils.isTextNotEmpty(platenumber_first)) {
				Intent intent = new Intent(this, plate_number.class);
				intent.putExtra("textIn", platenumber_first.getText());
				intent.putExtra("textIn1", park_uid + "");
				intent.putExtra("textIntype", park_type);
				intent.putExtra("parkname", plate_name.getText().toString());
				intent.putExtra("payForOrder", pay_for_order_price);
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(this, plate_number.class);
				intent.putExtra("textIn1", park_uid + "");
				intent.putExtra("textIntype", park_type);
				intent.putExtra("parkname", plate_name.getText().toString());
				intent.putExtra("payForOrder", pay_for_order_price);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.select_platetime:
			// showReservationtime must run first: it creates time_sure and time_canel as new views
			// on every opening, so the listeners are attached after it.
			showReservationtime();
			time_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((reservation_hour + "") != null
							&& (reservation_minute + "") != null) {
						// Confirming re-reads the shared time fields from the popup's calendar,
						// puts the date part of getresertime in plate_day and the raw wheel labels
						// in plate_time. For example, 14时 and 30分 show as ' 14时:30分'. These labels
						// keep their suffix characters, unlike the value sent to the server.
						resevation_time = year + "-" + month + "-" + day + " "
								+ reservation_hour + ":" + reservation_minute;
						year = c.get(Calendar.YEAR);
						month = c.get(Calendar.MONTH) + 1;
						day = c.get(Calendar.DAY_OF_MONTH);
						hour = c.get(Calendar.HOUR_OF_DAY);
						minute = c.get(Calendar.MINUTE);
						plate_day.setText(getresertime().split(" ")[0]);
						plate_day.setGravity(Gravity.CENTER_VERTICAL);
						plate_time.setText(" "
								+ hours[minView.getCurrentItem()] + ":"
								+ minutes[secView.getCurrentItem()]);// 设置时间
						plate_time.setGravity(Gravity.CENTER);
						pw.dismiss();
					} else {
						pw.dismiss();
					}
				}
			});
			time_canel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			break;
		case R.id.reservation_selectpublic:
			// Choosing public space unticks every personal row. A row click in turn sends EDIT to
			// untick this checkbox, so only one of the two choices stays selected.
			Parkspacestyle = "public";
			adapter.configCheckMap(false);
			adapter.notifyDataSetChanged();
			break;

		case R.id.date_cancel:
			set_time.setVisibility(View.GONE);
			show_datapicker.setVisibility(View.GONE);
			break;
		case R.id.parkorder_ok:// 预约下单
			// The checks run in order: a plate must be entered, then plate_time must hold text.
			// With the public box ticked, a required price sends a pay-first order and otherwise
			// OrderParking runs. Without the box, orderprsonSapce orders using Parkspacestyle and
			// personparkid.
			if (ToosUtils.isTextNotEmpty(platenumber_first)) {
				if (ToosUtils.isTextNotEmpty(plate_time)) {
					if (publicspace.isChecked()) {
						if (isNeedPayForOrder) {
							// 预约公共空间
							HttpUtils httpUtils = new HttpUtils(20 * 1000);
							RequestParams params = new RequestParams();
							params.setHeader("Content-Type",
									"application/x-www-form-urlencoded; charset=utf-8");
							// The park id comes from ShareDataTool.getData rather than park_id,
							// and the start time from getresertime. orderduration and
							// search_orderpaytype are sent as fixed values.
							params.addBodyParameter("search_parkid",
									ShareDataTool.getData(this));
							params.addBodyParameter("search_start_time",
									getresertime());
							params.addBodyParameter("search_rentermobile",
									ShareDataTool.getUser(this));
							params.addBodyParameter("search_platenumber",
									platenumber_first.getText().toString());
							params.addBodyParameter("search_parktype", "public");
							params.addBodyParameter("search_type",
									"orderSuccess");
							params.addBodyParameter("orderduration", "2");
							params.addBodyParameter("search_orderpaytype", "2");
							httpUtils.send(HttpMethod.POST,
									"http://www.parking-service.example/app/servlet/ParklockServlet",
									params, new RequestCallBack<String>() {

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											String result = responseInfo.result;
											Log.d("ReservationActivity", result);
											try {
												JSONArray arr = new JSONArray(
														responseInfo.result);
												// Each element of the response array is handled by
												// its statusCode: 1 and 3 show the server's message,
												// 2 opens payment, and other codes are ignored. A
												// body that is not a JSON array shows the network
												// toast.
												for (int i = 0; i < arr.length(); i++) {
													JSONObject temp = (JSONObject) arr
															.get(i);
													String statusCode = temp
															.getString("statusCode");
													switch (statusCode) {
													// 预约时间段已经有人预约了
													case "1":
														Toast.makeText(
																ReservationActivity.this,
																temp.getString("message"),
																Toast.LENGTH_SHORT)
																.show();
														break;
													// 成功下单
													case "2":
														// Payment receives the price from the launching
														// Intent, the new orderId, and a trade number made
														// from the current time in milliseconds. finish()
														// removes this screen from the back stack, so
														// leaving payment does not return to the form.
														Intent intent = new Intent(
																ReservationActivity.this,
																PayForOrderActivity.class);
														Bundle bundle = new Bundle();
														bundle.putString(
																"price",
																pay_for_order_price);
														bundle.putString(
																"search_orderId",
																temp.getString("orderId"));
														bundle.putString(
																"outTradeNo",
																System.currentTimeMillis()
																		+ "");
														intent.putExtras(bundle);
														startActivity(intent);
														finish();
														break;
													case "3":// 下单失败
														Toast.makeText(
																ReservationActivity.this,
																temp.getString("message"),
																Toast.LENGTH_SHORT)
																.show();
														break;
													}
												}
											} catch (JSONException e) {
												Toast.makeText(
														ReservationActivity.this,
														"网络异常，请稍后再试！",
														Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											Toast.makeText(
													ReservationActivity.this,
													"网络异常，请稍后再试！",
													Toast.LENGTH_SHORT).show();
										}
									});
						} else
							OrderParking();// 预约公共车位
					} else {
						// 预约共享车位
						orderprsonSapce();
					}
				} else {
					ToastUtils.displayShortToast(ReservationActivity.this,
							"请输入预约的时间");
				}
			} else {
				ToastUtils.displayShortToast(ReservationActivity.this, "请输入车牌号");
			}
			break;
		}
	}

	/**
	 * Builds and shows the time popup with three wheels: a single today entry, three consecutive
	 * hour labels, and the quarter-hour labels. Hours start at the current hour, or at the next
	 * one once past minute 45. At 14:50 the hours are 15, 16 and 17 with all quarters; at 14:20
	 * they are 14, 15 and 16. Around midnight the labels use 24 for midnight and continue at 1,
	 * which getresertime maps to the next day.
	 */
	private void showReservationtime() {
		View view = View.inflate(this, R.layout.dialog_select_time, null); // 实例化选择时间的layout
		timeView = (WheelView) view.findViewById(R.id.time);
		time_canel = (TextView) view.findViewById(R.id.wheeltime_cancel);

		c = Calendar.getInstance();

		int norYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DAY_OF_MONTH);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		time_sure = (TextView) view.findViewById(R.id.wheeltime_sure);
		pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true); // 实例化展示时间的窗口
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAtLocation(rl_all, Gravity.NO_GRAVITY, 0, Gravity.END); // 动态选择时间的popuWindow

		// The day wheel has one fixed entry; getresertime moves past-hour choices to the next day
		// on its own.
		String[] time = { "今天" };
		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
				this, time);
		timeView.setViewAdapter(arrayWheelAdapter);
		timeView.setCyclic(false);
		timeView.addScrollingListener(scrollListener);

		minView = (WheelView) view.findViewById(R.id.min);
		secView = (WheelView) view.findViewById(R.id.sec);
		order_hours = hours;
		// 当前分钟大于45时，从下一个小时开始
		if (minute > 45) {
			if (hour == 21) {
				hours = new String[] { "22时", "23时", "24时" };
				minutes = new String[] { "0分", "15分", "30分", "45分" };
			} else if (hour == 22) {
				hours = new String[] { "23时", "24时", "1时" };
				minutes = new String[] { "0分", "15分", "30分", "45分" };

			} else if (hour == 23) {
				hours = new String[] { "24时", "1时", "2时" };
				minutes = new String[] { "0分", "15分", "30分", "45分" };
			} else if (hour == 24) {
				hours = new String[] { "1时", "2时", "3时" };
				minutes = new String[] { "0分", "15分", "30分", "45分" };
			} else {
				hours = new String[] { (hour + 1) + "时", (hour + 2) + "时",
						(hour + 3) + "时" };
				minutes = new String[] { "0分", "15分", "30分", "45分" };
			}
		} else {
			// At minute 0 all four quarters stay. Each later band removes the quarters already
			// begun and records how many in invid_item; for example, 14:20 gives 30 and 45 with
			// invid_item 2. The branches for hours 21 to 24 differ from the general one only in
			// their fixed hour labels.
			if (hour == 21) {
				hours = new String[] { "21时", "22时", "23时" };

				if (minute == 0) {
					minutes = new String[] { "0分", "15分", "30分", "45分" };
				}
				if (minute > 0 & minute <= 15) {
					minutes = new String[] { "15分", "30分", "45分" };
					invid_item = 1;
				}

				if (minute > 15 & minute <= 30) {

					minutes = new String[] { "30分", "45分" };
					invid_item = 2;
				}
				if (minute > 30 && minute <= 45) {

					minutes = new String[] { "45分" };
					invid_item = 3;
				}
			} else if (hour == 22) {
				hours = new String[] { "22时", "23时", "24时" };
				if (minute == 0) {
					minutes = new String[] { "0分", "15分", "30分", "45分" };
				}
				if (minute > 0 & minute <= 15) {
					minutes = new String[] { "15分", "30分", "45分" };
					invid_item = 1;
				}

				if (minute > 15 & minute <= 30) {
					minutes = new String[] { "30分", "45分" };
					invid_item = 2;
				}
				if (minute > 30 && minute <= 45) {
					minutes = new String[] { "45分" };
					invid_item = 3;
				}
			} else if (hour == 23) {
				hours = new String[] { "23时", "24时", "1时" };
				if (minute == 0) {
					minutes = new String[] { "0分", "15分", "30分", "45分" };
				}
				if (minute > 0 & minute <= 15) {
					minutes = new String[] { "15分", "30分", "45分" };
					invid_item = 1;
				}

				if (minute > 15 & minute <= 30) {
					minutes = new String[] { "30分", "45分" };
					invid_item = 2;
				}
				if (minute > 30 && minute <= 45) {
					minutes = new String[] { "45分" };
					invid_item = 3;
				}
			} else if (hour == 24) {
				hours = new String[] { "1时", "2时", "3时" };
				if (minute == 0) {
					minutes = new String[] { "0分", "15分", "30分", "45分" };
				}
				if (minute > 0 & minute <= 15) {
					minutes = new String[] { "15分", "30分", "45分" };
					invid_item = 1;
				}

				if (minute > 15 & minute <= 30) {
					minutes = new String[] { "30分", "45分" };
					invid_item = 2;
				}
				if (minute > 30 && minute <= 45) {
					minutes = new String[] { "45分" };
					invid_item = 3;
				}
			} else {
				// At hour 0 this general branch gives 0, 1 and 2.
				hours = new String[] { (hour) + "时", (hour + 1) + "时",
						(hour + 2) + "时" };
				if (minute == 0) {
					minutes = new String[] { "0分", "15分", "30分", "45分" };
				}
				if (minute > 0 & minute <= 15) {
					minutes = new String[] { "15分", "30分", "45分" };
					invid_item = 1;
				}

				if (minute > 15 & minute <= 30) {
					minutes = new String[] { "30分", "45分" };
					invid_item = 2;
				}
				if (minute > 30 && minute <= 45) {
					minutes = new String[] { "45分" };
					invid_item = 3;
				}
			}
		}

		// The trimmed list is kept in order_minute, but the wheel itself gets all four quarters
		// and starts at invid_item. Past quarters are therefore skipped by the starting position:
		// at 14:20 the wheel opens on 30分, and the scroll listener trims 0分 and 15分 once the hour
		// wheel stops on its first entry.
		order_minute = minutes;
		minutes = new String[] { "0分", "15分", "30分", "45分" };
		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(
				this, hours);
		minView.setViewAdapter(hourAdapter);
		minView.setCyclic(false);
		minView.addScrollingListener(scrollListener);
		minView.addChangingListener(changedListener);

		ArrayWheelAdapter<String> minutesAdapter = new ArrayWheelAdapter<String>(
				this, minutes);
		secView.setViewAdapter(minutesAdapter);
		secView.setCyclic(false);
		secView.addScrollingListener(scrollListener);
		secView.setCurrentItem(invid_item);

		timeView.setVisibleItems(4);
		minView.setVisibleItems(4);
		secView.setVisibleItems(4);
	}

	// 停车位直接下单
	private void OrderParking() {
		// Orders a public space directly after validating the plate and both time labels, posting
		// the getresertime start time with type public. Status 2 copies the order's address,
		// number, name, mac and id into the static fields, MyApplication and ShareDataTool, marks
		// isPAy false and shows the success dialog. Statuses 1 and 3 show the server message.
		// Parse errors and network failures show the generic failure toast.
		String reservationTime = getresertime();

		if (ToosUtils.isTextNotEmpty(platenumber_first)) {
			if (ToosUtils.isTextNotEmpty(plate_day)
					&& ToosUtils.isTextNotEmpty(plate_time)) {
				RequestParams rp = new RequestParams();
				rp.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				// As on the pay-first path, the park id is read from ShareDataTool.getData, not
				// from park_id or park_uid.
				rp.addBodyParameter("search_parkid", ShareDataTool.getData(this));
				rp.addBodyParameter("search_start_time", reservationTime);
				rp.addBodyParameter("search_rentermobile",
						ShareDataTool.getUser(this));
				rp.addBodyParameter("search_platenumber", platenumber_first
						.getText().toString());
				rp.addBodyParameter("search_parktype", "public");
				rp.addBodyParameter("search_type", "orderSuccess");
				HttpUtils utils = new HttpUtils();
				utils.configTimeout(20 * 1000);
				utils.send(HttpMethod.POST,
						"http://www.parking-service.example/app/servlet/ParklockServlet",
						rp, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								pro.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								pro.setVisibility(View.GONE);
								try {
									JSONArray arr = new JSONArray(
											responseInfo.result);
									for (int i = 0; i < arr.length(); i++) {
										JSONObject temp = (JSONObject) arr
												.get(i);
										switch (temp.getString("statusCode")) {
										case "1": // 在预约的时间段内已经有人预约了的
											Toast.makeText(
													ReservationActivity.this,
													temp.getString("message"),
													Toast.LENGTH_SHORT).show();
											break;
										case "2":
											String address = temp
													.getString("address");
											String orderNumber = temp
													.getString("orderNumber");
											String name = temp.getString("name");
											String mac = temp.getString("mac");
											String orderId = temp
													.getString("orderId");

											addressString = temp
													.getString("address");
											ordernumberstring = temp
													.getString("orderNumber");
											nameString = temp.getString("name");
											macnameString = temp
													.getString("mac");
											orderidString = temp
													.getString("orderId");
											// The MyApplication fields are static and outlive this
											// activity. isPAy is false on this path and true in
											// orderprsonSapce.
											MyApplication.nowOrderid = orderidString;
											MyApplication.reservation_name = nameString;

											MyApplication.isPAy = false;
											MyApplication.reservation_mac = temp
													.getString("mac");
											ShareDataTool.saveOrderId(
													ReservationActivity.this,
													orderNumber);
											ShareDataTool.saveOrderNumber(
													ReservationActivity.this,
													orderId);
											ShareDataTool.saveOrderMac(
													ReservationActivity.this,
													mac);
											showhitDialog();// 预约成功的弹框
											break;

										case "3":// 下单失败
											Toast.makeText(
													ReservationActivity.this,
													temp.getString("message"),
													Toast.LENGTH_SHORT).show();
											break;
										}
									}
								} catch (Exception e) {
									ToastUtils
											.displayFailureToast(ReservationActivity.this);
								}
							}

							// Custom dialog built on a plain AlertDialog. show() comes before
							// setContentView so that the custom layout replaces the one the dialog
							// installs when first shown. Its only button opens ParkRecordActivity
							// and closes the dialog while this screen stays open.
							private void showhitDialog() {
								final AlertDialog alertDialog = new AlertDialog.Builder(
										ReservationActivity.this).create();
								alertDialog.show();
								Window window = alertDialog.getWindow();
								window.setContentView(R.layout.dialog_custom);
								TextView tv_title = (TextView) window
										.findViewById(R.id.tv_title);
								tv_title.setText("详细信息");
								TextView tv_message = (TextView) window
										.findViewById(R.id.tv_messge);
								tv_message.setText("您已成功预约" + addressString
										+ "的停车位祝您停车愉快");
								TextView tv_sure = (TextView) window
										.findViewById(R.id.btn_sure);
								tv_sure.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												ReservationActivity.this,
												ParkRecordActivity.class);
										startActivity(intent);
										alertDialog.dismiss();
									}
								});
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								pro.setVisibility(View.GONE);
								ToastUtils
										.displayFailureToast(ReservationActivity.this);
							}
						});
			} else {
				ToastUtils.displayShortToast(ReservationActivity.this, "请选择预约时间");
			}
		} else {
			ToastUtils.displayShortToast(ReservationActivity.this, "请输入车牌号");
		}
	}

	/**
	 * 返回时间
	 */
	private String getresertime() {
		// Turns the wheel positions into a start time of year-month-day hour:minute without zero
		// padding. It indexes hours and minutes with minView and secView, so the popup must have
		// been built. Before that, minView is null and the current local time is returned, with
		// year kept from whichever method last set it. Each label loses its last character, so 14时
		// and 30分 give 14 and 30. Side effect: c, month, day, hour and minute are reset to now.
		String order_hour = null;
		String order_minute = null;
		String currenthourString = null;
		String currentminuteString = null;

		if (minView != null) {
			if (hours[minView.getCurrentItem()] != null) {

				order_hour = hours[minView.getCurrentItem()];
				order_minute = minutes[secView.getCurrentItem()];

				// 去掉末尾的“时”“分”
				currenthourString = order_hour.substring(0,
						(order_hour.length() - 1));
				currentminuteString = order_minute.substring(0,
						(order_minute.length() - 1));
			} else {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:ss");
				df.format(new Date());
			}
		}
		c = Calendar.getInstance();
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		String reservationTime = null;
		if (currenthourString != null && currentminuteString != null) {
			// 早于当前小时的小时（24时即0时）是次日的
			int order_h = Integer.parseInt(currenthourString);
			// An hour equal to the current hour stays today. Example at 23:50: the hours are 24, 1
			// and 2. Choosing 1 and 30 gives 1 < 23, so the result is the next day at 1:30;
			// choosing 24 gives the next day at 0:30 through the modulo.
			if (order_h >= 24 || order_h < hour) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			reservationTime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH) + " " + order_h % 24 + ":" + currentminuteString;
		} else {
			reservationTime = year + "-" + month + "-" + day + " " + hour
					+ ":" + minute;
		}
		return reservationTime;
	}

	/**
	 * Orders a shared or exclusive space with the type in Parkspacestyle. Status 2 stores the
	 * order as OrderParking does, but sets isPAy true and saves the exclusive-space flag through
	 * savePersonstate before showing a dialog that also names the space. Statuses 1 and 3 to 6
	 * show the server message. The response is then parsed a second time, and any exception in
	 * either pass ends without a message.
	 */
	private void orderprsonSapce() {
		String reservationTime = getresertime();
		if (ToosUtils.isTextNotEmpty(platenumber_first)) {
			if (ToosUtils.isTextNotEmpty(plate_day)
					&& ToosUtils.isTextNotEmpty(plate_time)) {
				RequestParams rp = new RequestParams();
				rp.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				rp.addBodyParameter("search_parkid", ShareDataTool.getData(this));
				rp.addBodyParameter("search_start_time", reservationTime);
				rp.addBodyParameter("search_rentermobile",
						ShareDataTool.getUser(this));
				rp.addBodyParameter("search_platenumber", platenumber_first
						.getText().toString());
				rp.addBodyParameter("search_parktype", Parkspacestyle);
				// Only the person type sends search_parklockid. It pairs with the row click that
				// sets both Parkspacestyle and personparkid.
				if ("person".equals(Parkspacestyle)) {
					rp.addBodyParameter("search_parklockid", personparkid); // 选中的个人停车位id
				}
				rp.addBodyParameter("search_type", "orderSuccess");
				HttpUtils utils = new HttpUtils();
				utils.configTimeout(20 * 1000);
				utils.send(HttpMethod.POST,
						"http://www.parking-service.example/app/servlet/ParklockServlet",
						rp, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								pro.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								pro.setVisibility(View.GONE);
								try {
									JSONArray arr = new JSONArray(
											responseInfo.result);
									for (int i = 0; i < arr.length(); i++) {
										JSONObject temp = (JSONObject) arr
												.get(i);
										String statusCode = temp
												.getString("statusCode");
										switch (statusCode) {
										case "1": // 在预约的时间段内已经有人预约了的
											Toast.makeText(
													ReservationActivity.this,
													temp.getString("message"),
													Toast.LENGTH_SHORT).show();
											break;
										case "2":
											String address = temp
													.getString("address");
											String orderNumber = temp
													.getString("orderNumber");
											String name = temp.getString("name");
											String mac = temp.getString("mac");
											String orderId = temp
													.getString("orderId");

											addressString = temp
													.getString("address");
											ordernumberstring = temp
													.getString("orderNumber");
											nameString = temp.getString("name");
											macnameString = temp
													.getString("mac");
											orderidString = temp
													.getString("orderId");
											MyApplication.nowOrderid = orderidString;
											MyApplication.reservation_name = nameString;

											MyApplication.isPAy = true;
											MyApplication.reservation_mac = temp
													.getString("mac");
											ShareDataTool.saveOrderId(
													ReservationActivity.this,
													orderNumber);
											ShareDataTool.saveOrderNumber(
													ReservationActivity.this,
													orderId);
											ShareDataTool.saveOrderMac(
													ReservationActivity.this,
													mac);
											ShareDataTool.savePersonstate(
													ReservationActivity.this,
													true); // 购买的专属停车位
											showhitDialog();
											break;

										case "3":// 下单失败
											Toast.makeText(
													ReservationActivity.this,
													temp.getString("message"),
													Toast.LENGTH_SHORT).show();
											break;
										case "4":
											Toast.makeText(
													ReservationActivity.this,
													temp.getString("message"),
													Toast.LENGTH_SHORT).show();
											break;
										case "5":
											Toast.makeText(
													ReservationActivity.this,
													temp.getString("message"),
													Toast.LENGTH_SHORT).show();
											break;
										case "6":
											Toast.makeText(
													ReservationActivity.this,
													temp.getString("message"),
													Toast.LENGTH_SHORT).show();
											break;

										}
									}

									JSONArray state = new JSONArray(
											responseInfo.result);
									OrderEntity orderEntity = new OrderEntity();
									Gson gson = new Gson();
									OrderEntity rs = gson.fromJson(
											responseInfo.result.toString(),
											OrderEntity.class);

									if (state != null && state.length() > 0) {
										List<OrderEntity> list = new ArrayList<OrderEntity>();
										for (int i = 0; i < list.size(); i++) {
											OrderEntity r = new OrderEntity();
											JSONObject js = state
													.getJSONObject(i);
											list.add(r);
											String address = orderEntities.get(
													i).getAddress();
											if ("2"
													.equals(list.get(i)
															.getStatusCode())) {
												address = orderEntities.get(i)
														.getAddress();
												String orderNumber = orderEntities
														.get(i).getOrderNumber();
												String name = orderEntities
														.get(i).getName();
												String mac = orderEntities
														.get(i).getMac();
												String orderId = orderEntities
														.get(i).getOrderId();
												Exit(context);

												ShareDataTool
														.saveOrderNumber(
																ReservationActivity.this,
																orderId);
												ShareDataTool.savePrivateMac(
														ReservationActivity.this,
														mac);
											} else {
												ToastUtils
														.displayShortToast(
																ReservationActivity.this,
																orderEntities
																		.get(i)
																		.getMessage());
											}
										}
									}
								} catch (Exception e) {

								}
							}

							private void showhitDialog() {
								final AlertDialog alertDialog = new AlertDialog.Builder(
										ReservationActivity.this).create();
								alertDialog.show();
								Window window = alertDialog.getWindow();
								window.setContentView(R.layout.dialog_custom);
								TextView tv_title = (TextView) window
										.findViewById(R.id.tv_title);
								tv_title.setText("详细信息");
								TextView tv_message = (TextView) window
										.findViewById(R.id.tv_messge);
								// Unlike the public dialog, this message inserts the space name
								// after the address; both come from the static fields set just
								// before.
								tv_message.setText("您已成功预约" + addressString
										+ "的" + nameString + "停车位祝您停车愉快");
								TextView tv_sure = (TextView) window
										.findViewById(R.id.btn_sure);
								tv_sure.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												ReservationActivity.this,
												ParkRecordActivity.class);
										startActivity(intent);
										alertDialog.dismiss();
									}
								});
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								pro.setVisibility(View.GONE);
								ToastUtils
										.displayFailureToast(ReservationActivity.this);
							}
						});
			} else {
				ToastUtils.displayShortToast(ReservationActivity.this, "请选择预约时间");
			}
		} else {
			ToastUtils.displayShortToast(ReservationActivity.this, "请输入车牌号");
		}
	}

	/**
	 * Toasts the current hour and minute labels. minView and secView must exist, so it can only
	 * run after showReservationtime.
	 */
	private void getTime() {
		Toast.makeText(
				this,
				"时" + hours[minView.getCurrentItem()] + "分"
						+ minutes[secView.getCurrentItem()], Toast.LENGTH_SHORT).show();

	}

	// 预约成功
	private void showAlertDialog(View view) {
		// Shows a CustomDialog with a fixed success message; its confirm button only dismisses it.
		CustomDialog.Builder builder = new CustomDialog.Builder(
				ReservationActivity.this);
		builder.setMessage("您已成功预约");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		return;
	}

	private String intToString(int i) {
		return String.valueOf(i);
	}

	/**
	 * Handles the plate_number result for request code 0. A missing Intent or missing extras, as
	 * when the screen closes without a result, leave everything unchanged. Otherwise the returned
	 * plate replaces the field only when present, while park_id is always replaced by textIndex1,
	 * even when that extra is absent and yields null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b;
		switch (requestCode) {
		case 0:
			if (data == null || data.getExtras() == null) {
				break;
			}
			b = data.getExtras(); // 回传的Intent
			String str = b.getString("textIndex");// str即为回传的值
			String parkId = b.getString("textIndex1");
			String strType = b.getString("textIndextype");
			if (str != null) {
				platenumber_first.setText(str);
				park_id = parkId;
			} else {
				park_id = parkId;
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Drops the last three characters, so 'abcdef' becomes 'abc'. A name shorter than three
	 * characters throws StringIndexOutOfBoundsException.
	 */
	private String getNameString(String newName) {
		int len = newName.length();
		return newName.substring(0, len - 3);
	}

	/**
	 * List adapter for personal spaces. It wraps the activity's personSpaceEntities list by
	 * reference and keeps ticked state in the outer isCheckMap. Ticking a row updates the
	 * activity's Parkspacestyle and personparkid and sends EDIT through the activity's handler to
	 * untick the public checkbox.
	 */
	class PersonSpacesAdapter extends BaseAdapter {

		private List<PersonSpaceEntity> personList;

		private Context context;
		private boolean cflag = false;
		private Handler handler;

		public PersonSpacesAdapter(List<PersonSpaceEntity> personList,
				Context context, Handler handler) {
			super();
			this.personList = personList;
			this.context = context;
			this.handler = handler;
		}

		public void setFlag(boolean flag) {
			cflag = flag;
		}

		/**
		 * Returns the row's parklockid; a row click stores the getId value in personparkid
		 * instead.
		 */
		public String getParkid(int position) {
			String parklockidString = personList.get(position).getParklockid(); // 选中的个人停车位id
			return parklockidString;
		}

		/**
		 * Sets every row index from 0 to the list size minus 1 to the given state. Rows added
		 * later get no entry until getPersonSpace adds one.
		 */
		public void configCheckMap(boolean bool) {
			for (int i = 0; i < personList.size(); i++) {
				isCheckMap.put(i, bool);
			}
		}

		public Map<Integer, Boolean> getCheckMap() {
			return isCheckMap;
		}

		@Override
		public int getCount() {
			return personList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entity.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through ViewHolder. The click listener is attached on every bind
		 * because a recycled checkbox must report the row it now shows. The final setChecked
		 * unboxes isCheckMap.get(position), so every displayed position needs a map entry;
		 * getPersonSpace and configCheckMap supply them.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.personspace_listitem, null, true);
				holder = new ViewHolder();
				holder.spacenameTextView = (TextView) convertView
						.findViewById(R.id.person_itemname);
				holder.spacepriceTextView = (TextView) convertView
						.findViewById(R.id.person_itemspace);
				holder.spaceaddressTextView = (TextView) convertView
						.findViewById(R.id.person_itemaddress);
				holder.isPersonspace = (CheckBox) convertView
						.findViewById(R.id.reservationitem_selectperson);
				// Boolean.TRUE.equals treats a missing entry as unticked; the setChecked at the
				// end of getView sets the final state either way.
				holder.isPersonspace.setChecked(Boolean.TRUE.equals(isCheckMap.get(position)));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.isPersonspace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Single choice: all known entries are cleared before the clicked one is set,
					// and notifyDataSetChanged redraws the other checkboxes from the map.
					for (Integer p : isCheckMap.keySet()) {
						isCheckMap.put(p, false);
					}
					isCheckMap.put(position, true);
					notifyDataSetChanged();

					// EDIT makes the handler untick the public-space checkbox, the counterpart of
					// the public click clearing these rows.
					Message msg = new Message();
					msg.what = EDIT;
					handler.sendMessage(msg);

					String address = personList.get(position).getAddress();
					Parkspacestyle = "person";
					personparkid = personList.get(position).getId(); // 选中的个人停车位id
				}
			});
			holder.spacenameTextView
					.setText(personList.get(position).getAddress());
			holder.spacepriceTextView.setText(personList.get(position)
					.getPrice() + " 元/小时");
			holder.spaceaddressTextView.setText(personList.get(position)
					.getName());
			holder.isPersonspace.setChecked(isCheckMap.get(position));

			return convertView;
		}

		class ViewHolder {
			public TextView spacenameTextView;
			public TextView spacepriceTextView;
			public TextView spaceaddressTextView;
			public CheckBox isPersonspace;
		}
	}

	/**
	 * Static so it can be called with any Context. Both confirm and cancel just dismiss the
	 * ConfirmDialog showing the success message.
	 */
	public static void Exit(final Context context) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(context, "提示",
				"您已成功预约", "确认");
		confirmDialog.show();
		confirmDialog
				.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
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

	/**
	 * 显示当前的日期和时间
	 */
	private void gettime() {
		// Stores a formatted local time in servletTime and refreshes the shared time fields. It
		// builds time_show as year-month-day plus a space, and day_show as hour:minute with the
		// minute padded to two digits, so 9:05 shows as 9:05; the hour is not padded. The thread
		// only posts TIME_EDIT, so the handler sets the labels.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:ss");
		servletTime = df.format(new Date());
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		time_show = year + "-" + month + "-" + day + " ";

		if (minute < 10) {
			day_show = hour + ":" + "0" + minute;
		} else {
			day_show = hour + ":" + minute;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = TIME_EDIT;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
