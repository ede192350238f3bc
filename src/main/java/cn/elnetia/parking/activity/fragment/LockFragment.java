/*
 * The first tab. On view creation it fetches the park list from the server and shows each park's
 * name and address; tapping a park opens ReservationActivity with that park's fields. The
 * open-mine, open-reserved and radar buttons start their own screens. Every tap first passes
 * isLogin, which sends a signed-out user to LoginActivity instead.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.elnetia.parking.activity.LoginActivity;
import cn.elnetia.parking.activity.RadarActivity;
import cn.elnetia.parking.activity.ReservationActivity;
import cn.elnetia.parking.activity.SearchActivity;
import cn.elnetia.parkinglock.utils.MyApplication;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;
import cn.elnetia.parkinglock.utils.ToosUtils;

import com.example.parkinglock.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车页（底部第一个标签）：停车场列表，点击进入预约；开我的锁、开预约的锁、雷达。
 */
public class LockFragment extends Fragment implements View.OnClickListener {
	private ListView park_list;
	/**
	 * Shared with the SimpleAdapter, which reads only the name and address keys into the two text
	 * rows; the other keys ride along for the reservation screen. It is changed in place and
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> parks = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lock_fragment, container, false);
		TextView title = (TextView) view.findViewById(R.id.title_title);
		title.setText("停车");
		view.findViewById(R.id.title_back).setVisibility(View.GONE);
		view.findViewById(R.id.lock_open_mine).setOnClickListener(this);
		view.findViewById(R.id.lock_open_reserved).setOnClickListener(this);
		view.findViewById(R.id.lock_radar).setOnClickListener(this);

		park_list = (ListView) view.findViewById(R.id.lock_park_list);
		adapter = new SimpleAdapter(getActivity(), parks,
				android.R.layout.simple_list_item_2, new String[] { "name",
						"address" }, new int[] { android.R.id.text1,
						android.R.id.text2 });
		park_list.setAdapter(adapter);
		park_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (!isLogin()) {
					return;
				}
				Map<String, Object> park = parks.get(position);
				ShareDataTool.saveData(getActivity(),
						String.valueOf(park.get("uid")));
				Intent intent = new Intent(getActivity(),
						ReservationActivity.class);
				// uid was stored by optInt as an Integer, so this cast holds; a park without uid
				// gives 0.
				intent.putExtra("uid", ((Integer) park.get("uid")).intValue());
				intent.putExtra("parktype", (String) park.get("parktype"));
				intent.putExtra("parkname", (String) park.get("name"));
				intent.putExtra("payForOrder", (String) park.get("payForOrder"));
				startActivity(intent);
			}
		});
		getParkList();
		return view;
	}

	/**
	 * 获取停车场列表
	 */
	private void getParkList() {
		RequestParams rp = new RequestParams();
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.GET,
				"http://lock-app.example/app/servlet/ParklockServlet?search_type=getParkList",
				rp, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing; if the array fails midway the parks read so far
						// stay, and a body that isn't an array leaves the list empty, both then
						// shown by the notify below.
						parks.clear();
						try {
							JSONArray jsonArray = new JSONArray(responseInfo.result);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject js = jsonArray.getJSONObject(i);
								Map<String, Object> park = new HashMap<String, Object>();
								// optInt and optString fill a missing field with 0 or an empty
								// string instead of throwing, so a partial park still lists.
								park.put("uid", js.optInt("uid"));
								park.put("name", js.optString("name"));
								park.put("address", js.optString("address"));
								park.put("parktype", js.optString("parktype"));
								park.put("payForOrder", js.optString("payForOrder"));
								parks.add(park);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.displayFailureToast(getActivity());
					}
				});
	}

	/**
	 * 没有登录时转到登录界面
	 */
	private boolean isLogin() {
		// Signed in means ShareDataTool.getUser returns a non-empty string; otherwise the login
		// screen starts and the caller stops.
		if (ToosUtils.isStringNotEmpty(ShareDataTool.getUser(getActivity()))) {
			return true;
		}
		startActivity(new Intent(getActivity(), LoginActivity.class));
		return false;
	}

	@Override
	public void onClick(View v) {
		// Checked before the switch, so all three buttons, radar included, need a signed-in user.
		if (!isLogin()) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.lock_open_mine: // 开我的锁
			intent = new Intent(getActivity(), SearchActivity.class);
			// SearchActivity is told which lock to look for: private here, public for the reserved
			// one below.
			intent.putExtra("searchbluetooth_type", "private");
			startActivity(intent);
			break;
		case R.id.lock_open_reserved: // 开预约的锁
			// Only proceeds when MyApplication.reservation_mac holds a non-empty address;
			// otherwise a toast says no space is reserved.
			if (ToosUtils.isStringNotEmpty(MyApplication.reservation_mac)) {
				intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("searchbluetooth_type", "public");
				startActivity(intent);
			} else {
				ToastUtils.displayShortToast(getActivity(), "您还没有预约车位");
			}
			break;
		case R.id.lock_radar: // 雷达
			startActivity(new Intent(getActivity(), RadarActivity.class));
			break;
		default:
			break;
		}
	}
}
