/*
 * Lists the signed-in user's parking locks. initView attaches a LocklistAdapter to entites, then
 * getLockList empties that list and sends a GET carrying the phone stored at login. Each element
 * of the returned JSON array is mapped by Gson to a MyLock and appended to entites, with the
 * adapter refreshed, so the ListView and entites share one list. addBluedbdata copies one entry of
 * entites into the bluetoothh_device table, tagged "bind".
 */
package cn.elnetia.parking.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parking.adapter.LocklistAdapter;
import cn.elnetia.parking.models.MyLock;
import cn.elnetia.parkinglock.utils.LogManager;
import cn.elnetia.parkinglock.utils.ShareDataTool;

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
import org.json.JSONObject;

public class MyLockListActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private ListView lock_list;
	/**
	 * This list is handed to LocklistAdapter, so it must be changed in place rather than replaced
	 * after the adapter exists; otherwise notifyDataSetChanged would refresh a list the adapter no
	 * longer shows.
	 */
	private ArrayList<MyLock> entites = new ArrayList<>();
	private ArrayList<KValue> list = new ArrayList<>();
	private LocklistAdapter adapter;
	private LockDemoAdapter adapter1;
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	private Context context;
	private View pro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_locklist);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		title.setText("我的地锁");
		back = (ImageView) findViewById(R.id.title_back);
		lock_list = (ListView) findViewById(R.id.my_locklistview);
		entites=new ArrayList<>();
		adapter=new LocklistAdapter(this, entites);
		lock_list.setAdapter(adapter);
		getLockList();
		back.setOnClickListener(this);
		pro=findViewById(R.id.my_locklist_pro);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void getLockList() {
		// Old rows are cleared and the view refreshed before the request, so stale locks vanish
		// while the new ones load; an already empty list skips this.
		if(entites!=null&&entites.size()!=0){
			entites.clear();
			adapter.notifyDataSetChanged();
		}
		RequestParams rp = new RequestParams();
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		// search_mobile comes from ShareDataTool.getUser, the phone that LoginActivity saves after
		// a successful sign-in.
		utils.send(HttpRequest.HttpMethod.GET, "http://lock-app.example/app/servlet/ParklockServlet?search_mobile="+ShareDataTool.getUser(MyLockListActivity.this)+"&search_type=getMyParklocks",rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				pro.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogManager.LogShow("asd", responseInfo.result, 112);
				JSONArray jsonArray;
				try {
					// The progress view is hidden before parsing, so it also disappears when the
					// body is not a valid JSON array.
					pro.setVisibility(View.GONE);
					jsonArray = new JSONArray(responseInfo.result);
					// An empty array adds nothing and shows no message, leaving the list blank.
					if(jsonArray!=null&&jsonArray.length()>0){
						ArrayList<MyLock> list=new ArrayList<MyLock>();
						for(int i=0;i<jsonArray.length();i++){
							MyLock lock=new MyLock();
							JSONObject js = jsonArray.getJSONObject(i);
							Gson gson = new Gson();
							// Each element is re-serialized and mapped by Gson. entites.get(i)
							// below matches this lock only because entites was emptied before the
							// request.
							lock = gson.fromJson(js.toString(), MyLock.class);
							entites.add(lock);
							String[] address=new String[1];
							address[0]=entites.get(i).getMac();
							// The adapter is notified once per element; for example, a three-lock
							// reply triggers three refreshes.
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// A parse failure shows the same network toast as a transport failure, so the
					// two cases look alike to the user.
					e.printStackTrace();
					Toast.makeText(MyLockListActivity.this, "网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				Toast.makeText(MyLockListActivity.this, "网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Inserts the name, address and mac of entites at index i, plus type "bind". i must be a valid
	 * index, and the caller supplies and keeps ownership of the open database.
	 */
	private void addBluedbdata(SQLiteDatabase db, int i) {
		
		ContentValues values = new ContentValues();
		values.put("name", entites.get(i).getName());
		values.put("address", entites.get(i).getAddress());
		values.put("mac", entites.get(i).getMac());
		values.put("type", "bind");
		db.insert("bluetoothh_device", null, values);
	}

}
