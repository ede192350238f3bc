/*
 * Shows the details of one reservation. initview binds the views and calls getDetail, which posts
 * the "ordernumber" intent extra to the server and shows a progress view while it waits. It parses
 * the JSON array reply into RecordEntity objects and writes each one's fields into the text views,
 * turning the numeric order state into a label. Only the back arrow is handled, and it closes the
 * page.
 */
package cn.elnetia.parking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.models.RecordEntity;

import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约详情页面
 */
public class ParkDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView state_image, back;
	private TextView cancel_textview, show_state, name_text, number_text,
			plate_text, time_text,title,endtime_text;
	/**
	 * Progress view, visible from onStart until the reply or the failure.
	 */
	private View pro;
	/**
	 * Parsed records; getDetail reads entry i back right after adding it, which matches only
	 * because the list starts empty and the request runs once.
	 */
	private ArrayList<RecordEntity> rdEntities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_detail);
		initview();
	}

	private void initview() {
		title = (TextView) findViewById(R.id.title_title);
		title.setText("预约详情");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		//以上为固定代码

		show_state = (TextView) findViewById(R.id.detail_orderstate);
		cancel_textview = (TextView) findViewById(R.id.detail_cancelorder);
		cancel_textview.setOnClickListener(this);

		state_image = (ImageView) findViewById(R.id.detail_imgstate);

		number_text = (TextView) findViewById(R.id.detail_odnumber);
		name_text = (TextView) findViewById(R.id.detail_odname);
		plate_text = (TextView) findViewById(R.id.detail_odplatenumber);
		time_text = (TextView) findViewById(R.id.detail_parktime);
		endtime_text = (TextView) findViewById(R.id.detail_endtime);
		pro = findViewById(R.id.detail_pro);

		rdEntities = new ArrayList<RecordEntity>();
		getDetail();
	}

	private void getDetail() {
		RequestParams rp = new RequestParams();
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		Intent intent = getIntent();
		// ParkRecordActivity sets this extra from the record's order number; it is sent as
		// search_ordernumber, not as search_orderId.
		String detailString = intent.getStringExtra("ordernumber");
		rp.addBodyParameter("search_ordernumber", detailString);
		rp.addBodyParameter("search_type", "getAllOrderInfoByOrderId");
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20 * 1000);
		utils.send(HttpRequest.HttpMethod.POST, "http://www.parklock-server.example/app/servlet/ParklockServlet", rp,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pro.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Hidden before parsing, so the progress view goes away even if
							// parsing throws.
							pro.setVisibility(View.GONE);
							JSONArray state = new JSONArray(
									responseInfo.result);

							if (state != null&&state.length()>0) {
								ArrayList<RecordEntity> list = new ArrayList<RecordEntity>();

								// Each element overwrites the same views, so the last record is
								// the one shown.
								for (int i = 0; i < state.length(); i++) {

									RecordEntity se = new RecordEntity();
									JSONObject js = state.getJSONObject(i);
									Gson gson = new Gson();
									RecordEntity pse = gson.fromJson(js
											.toString(), RecordEntity.class);

									rdEntities.add(pse);
									String name = rdEntities.get(i)
											.getName();
									String tem_string = rdEntities.get(i)
											.getStartTime();
									String odstate = rdEntities.get(i)
											.getOrderstate();
									String ordernumber = rdEntities.get(i)
											.getOrdernumber();
									String plateNumber = rdEntities.get(i)
											.getPlatenumber();
									String actualstartTime = rdEntities.get(i)
											.getActualstarttime();
									String actualEndTime = rdEntities.get(i)
											.getActualendtime();
									// odstate is 1-based: "1" maps to 已预约 and "5" to 已取消. For
									// example, "3" gives index 2, which is 已完成. A value outside 1
									// to 5, or one that is not a number, throws and ends up in the
									// catch below.
									String[] states = { "已预约", "已入位", "已完成", "未使用", "已取消" };
									number_text.setText(ordernumber);
									name_text.setText(name);
									plate_text.setText(plateNumber);
									time_text.setText(tem_string);
									endtime_text.setText(actualEndTime);
									// This runs last, so if it throws, the texts already set in
									// this pass stay on screen.
									show_state.setText(states[Integer.parseInt(odstate) - 1]);
								}
							}
						} catch (Exception e) {
							// Catches any failure, including bad JSON, a bad state number or an
							// out-of-range state, and shows "没有数据".
							Toast.makeText(ParkDetailActivity.this, "没有数据",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure path must also hide the progress view, because onSuccess,
						// which hides it otherwise, does not run.
						pro.setVisibility(View.GONE);
						Toast.makeText(ParkDetailActivity.this, "网络连接失败,请重新尝试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ParkDetailActivity.this.finish();
			break;
		}
	}
}
