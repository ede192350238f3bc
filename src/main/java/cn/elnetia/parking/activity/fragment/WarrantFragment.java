/*
 * The authorization tab. For a signed-in user it sends two POST requests, one for locks granted to
 * the user and one for locks the user granted out. Each reply's objects are parsed by Gson and
 * appended to the matching list behind its own ListView. Without a saved user no request goes out
 * and both lists stay empty.
 */
package cn.elnetia.parking.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnetia.parking.adapter.MyGrantLockAdapter;
import cn.elnetia.parking.adapter.OwnerGrantLockAdapter;
import cn.elnetia.parking.models.MyGrantLock;
import cn.elnetia.parking.models.OwnerGrantLock;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;
import cn.elnetia.parkinglock.utils.ToosUtils;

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
import org.json.JSONException;

/**
 * 授权页（底部标签）：授权给我的地锁和我授权出去的地锁。
 */
public class WarrantFragment extends Fragment {
	/**
	 * Each list is the same object its adapter holds, so rows are only ever appended in place.
	 */
	private ArrayList<MyGrantLock> myentites = new ArrayList<MyGrantLock>();
	private ArrayList<OwnerGrantLock> ownerentites = new ArrayList<OwnerGrantLock>();
	private MyGrantLockAdapter myAdapter;
	private OwnerGrantLockAdapter ownerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.warrant_fragment, container, false);
		TextView title = (TextView) view.findViewById(R.id.title_title);
		title.setText("授权");
		view.findViewById(R.id.title_back).setVisibility(View.GONE);

		myAdapter = new MyGrantLockAdapter(getActivity(), myentites);
		((ListView) view.findViewById(R.id.war_mygrant_list)).setAdapter(myAdapter);
		ownerAdapter = new OwnerGrantLockAdapter(getActivity(), ownerentites);
		((ListView) view.findViewById(R.id.war_ownergrant_list)).setAdapter(ownerAdapter);

		String mobile = ShareDataTool.getUser(getActivity());
		if (ToosUtils.isStringNotEmpty(mobile)) {
			// The two requests run independently; whichever answers first, each callback fills
			// only its own list, picked by type.
			getGrantLocks(mobile, "getMyGrantLock");
			getGrantLocks(mobile, "getOwnerGrantLock");
		}
		return view;
	}

	/**
	 * 获取授权列表：getMyGrantLock 授权给我的，getOwnerGrantLock 我授权的
	 */
	private void getGrantLocks(String mobile, final String type) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("search_mobile", mobile);
		rp.addBodyParameter("search_type", type);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST,
				"http://lock-app.example/app/servlet/ParklockServlet", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						try {
							// A body that isn't a JSON array adds nothing; a bad element midway
							// keeps the rows added before it.
							JSONArray jsonArray = new JSONArray(responseInfo.result);
							for (int i = 0; i < jsonArray.length(); i++) {
								String js = jsonArray.getJSONObject(i).toString();
								// Any type other than getMyGrantLock goes to the owner list.
								if ("getMyGrantLock".equals(type)) {
									myentites.add(gson.fromJson(js, MyGrantLock.class));
								} else {
									ownerentites.add(gson.fromJson(js, OwnerGrantLock.class));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Both adapters are refreshed on each reply, whichever list it filled.
						myAdapter.notifyDataSetChanged();
						ownerAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Skips the toast when the fragment is no longer attached, for example
						// after a tab switch has popped it before the reply came.
						if (getActivity() != null) {
							ToastUtils.displayFailureToast(getActivity());
						}
					}
				});
	}
}
