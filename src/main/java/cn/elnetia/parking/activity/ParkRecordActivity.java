/*
 * Lists the user's reservation records one page at a time. initview sets up a pull-to-refresh list
 * that can only be pulled at its end, then loads page 0. Each pull sends -999 to handler, which
 * advances search_page and requests that page. Each reply is appended to orderEntities, the list
 * ParkRecordAdapter reads from, and the adapter is then notified. Tapping a row opens
 * ParkDetailActivity with that record's order number.
 */
package cn.elnetia.parking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.adapter.ParkRecordAdapter;
import cn.elnetia.parking.models.OrderEntity;
import cn.elnetia.parking.models.RecordEntity;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkRecordActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView back;
	private TextView title;
	private OrderEntity odeEntity;

	private Context context;
	private PullToRefreshListView parkListView;
	/**
	 * Backing list handed to ParkRecordAdapter; it is only appended to and never cleared, so pages
	 * pile up in request order.
	 */
	private ArrayList<RecordEntity> orderEntities = new ArrayList<RecordEntity>();
	private View pro;
	private ParkRecordAdapter adpter;
	/**
	 * Index of the last requested page, starting at 0 for the first load.
	 */
	private int search_page=0;
	private TextView cancelTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parkrecord);
		initview();
	}

	private void initview()
	{
		title = (TextView)findViewById(R.id.title_title);
		title.setText("预约记录");
		TextView tv_isEmpty = (TextView)findViewById(R.id.tv_isEmpty);
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		parkListView = (PullToRefreshListView) findViewById(R.id.record_listview);
		// Only a pull up at the end of the list fires onRefresh, which acts as "load more".
		parkListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The empty view shows while the adapter has no rows, such as before page 0 arrives or
		// when the user has no records.
		parkListView.setEmptyView(tv_isEmpty);
		parkListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The pull is handed to handler, which does the paging on the main thread.
				handler.sendEmptyMessage(-999);
			}
		});
		parkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position counts the list's header row; getItemAtPosition allows for it
				RecordEntity record = (RecordEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent(ParkRecordActivity.this, ParkDetailActivity.class);
				// Same extra key that ParkDetailActivity reads.
				intent.putExtra("ordernumber", record.getOrdernumber());
				startActivity(intent);
			}
		});
		context = this;
		adpter = new ParkRecordAdapter(this,orderEntities);
		parkListView.setAdapter(adpter);
		pro = findViewById(R.id.record_pro);

		getRecord(search_page);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case -999:// 加载更多
				{
					// The page advances on every pull whether or not the previous request returned
					// rows: after page 0, the first pull asks for 1 and the second for 2.
					search_page+=1;
					getRecord(search_page);
					// The pull indicator closes as soon as the request is sent; the progress view
					// is what tracks the request itself.
					if (parkListView.isRefreshing()) {
						parkListView.onRefreshComplete();
					}
				}
				break;
				default:
					break;
			}
		};
	};

	/**
	 * The parameter shadows the field; page 0 comes from initview and later pages from handler.
	 */
	private void getRecord(int search_page){
		RequestParams rp = new RequestParams();
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		String userPhone = ShareDataTool.getUser(ParkRecordActivity.this);
		rp.addBodyParameter("search_mobile", userPhone);
		rp.addBodyParameter("search_type", "getUserOrderList");
		// The page number is sent as a decimal string together with the stored user's phone.
		rp.addBodyParameter("search_page",search_page+"");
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
							pro.setVisibility(View.GONE);
							JSONArray state = new JSONArray(
									responseInfo.result);

							// An empty page adds nothing and skips the adapter notification, so
							// the list and the empty view stay as they were.
							if (state != null&&state.length()>0) {
								ArrayList<RecordEntity> list = new ArrayList<RecordEntity>();

								for (int i = 0; i < state.length(); i++) {

									RecordEntity se = new RecordEntity();
									JSONObject js = state.getJSONObject(i);
									Gson gson = new Gson();
									RecordEntity pse = gson.fromJson(js
											.toString(), RecordEntity.class);

									list.add(pse);
									orderEntities.add(pse);

									String orderid = orderEntities.get(i)
											.getOrdernumber();


								}
								// One notification per page, after all its rows are appended.
								adpter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							// On a parse failure, rows already appended stay in the list, but the
							// adapter is not told about them here.
							Toast.makeText(ParkRecordActivity.this, "没有数据",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						// The library's failure message is appended to the toast text.
						Toast.makeText(ParkRecordActivity.this, "网络连接失败,请重新尝试"+msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_back:
			// Besides closing, this opens MainActivity as a new activity rather than relying on
			// the back stack.
			finish();
			Intent intent = new Intent(ParkRecordActivity.this, MainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
