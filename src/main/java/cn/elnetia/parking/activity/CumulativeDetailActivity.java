/*
 * Shows the signed-in phone number's cumulative income and spending. onCreate binds an adapter to
 * the shared list, then initData posts the number and search type to the server and refills that
 * list from the parsed reply.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnetia.parking.adapter.CumulativeDetailAdapter;
import cn.elnetia.parking.models.BalancePaymentsBean;
import cn.elnetia.parkinglock.utils.JsonParserUtils;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;

import com.example.parkinglock.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 累计明细：本手机号每笔已完成订单的收支
 */
public class CumulativeDetailActivity extends BaseActivity {
	/**
	 * The adapter holds this same list object, so it is only changed in place, cleared and
	 * refilled, never replaced; a new list would leave the adapter showing the old rows.
	 */
	private List<BalancePaymentsBean> list = new ArrayList<BalancePaymentsBean>();
	private CumulativeDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cumulative_detail);
		((TextView) findViewById(R.id.title_title)).setText("累计明细");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new CumulativeDetailAdapter(this, list);
		((ListView) findViewById(R.id.cumulative_list)).setAdapter(adapter);
		initData();
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("search_mobile", ShareDataTool.getUser(this));
		params.addBodyParameter("search_type", "cumulativeDetail");
		HttpUtils httpUtils = new HttpUtils();
		// 20000 ms, so a server that does not answer in time ends in onFailure.
		httpUtils.configTimeout(20000);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://lock-app.example/app/servlet/ParklockServlet", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared first so a repeated reply doesn't stack rows; a null parse
						// result leaves the list empty rather than keeping the old rows.
						list.clear();
						List<BalancePaymentsBean> rows = JsonParserUtils
								.parserBalancePaymentsBean(responseInfo.result);
						if (rows != null) {
							list.addAll(rows);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the list keeps what it showed before.
						ToastUtils.displayFailureToast(CumulativeDetailActivity.this);
					}
				});
	}
}
