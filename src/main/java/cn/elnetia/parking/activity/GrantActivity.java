/*
 * Builds a form in which the signed-in user grants another phone number access to one of their
 * bound parking locks for a time window. A popup lists locks read from the local SQLite table
 * bluetoothh_device. Picking one stores its address and mac in fields and posts a message to
 * nameHandler, which shows the name in the form. The map button opens LockAddressActivity for a
 * result that fills the address box. On submit, onClick checks the fields in order and
 * getTimeCompare checks the times; only then does grantLocklist POST the request and route the
 * JSON status code to toasts or to MainActivity.
 */
package cn.elnetia.parking.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parking.adapter.GrantANameListAdapter;
import cn.elnetia.parking.models.BlueDbEntity;
import cn.elnetia.parking.models.LoginState;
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
import com.umeng.message.UmengRegistrar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.codehaus.xfire.util.Base64;

/**
 * 授权Activity
 *
 */
public class GrantActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private EditText grant_phone;
	private TextView grant_name;
	private EditText grant_map;
	private ImageView name_next;
	private ImageView map_next;
	private EditText start_time;
	private EditText end_time;
	private TextView grant_submit;
	private String subresult;
	private Context context;
	private String keyString;
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Message codes that nameHandler switches on; the item listener in showPopwindow sends
	 * UPDATE_NAMETEXT.
	 */
	private static final int UPDATE_NAMETEXT = 111;
	private static final int UPDATE_START = 112;
	private static final int UPDATE_END = 113;
	private String grantflag;
	 private ListView locklistselect;
	/**
	 * Set from the chosen popup row in onItemClick and sent as is by grantLocklist; they stay null
	 * until a lock has been picked.
	 */
	private String search_mac;
	private String search_key;
	private String search_name;
	private String search_address;
	private String mac;
	private String addressString;
	/**
	 * Seed text handed to DateTimePickerDialogUtil when a time field is tapped.
	 */
	private String initStartDateTime = "2015 年5月21日 14:44";
	private String initEndDateTime = "2015年5月23日 17:44";
	private String start_string;
	private String end_string;
	private GrantANameListAdapter adapter;
	private PopupWindow menuWindow;
	/**
	 * Backing list shared with the popup's adapter; getDblockdata clears and refills this same
	 * instance, so the adapter keeps seeing it.
	 */
	private  ArrayList<BlueDbEntity> entites = new ArrayList<BlueDbEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grantlayout);
		initView();
		
	}
	

	private void initView() {
		entites = new ArrayList<BlueDbEntity>();
		UmengRegistrar.getRegistrationId(this);
		 title = (TextView) findViewById(R.id.title_title);
		 title.setText("授予权限");
		 back = (ImageView) findViewById(R.id.title_back);
		 back.setOnClickListener(this);
		
         grant_phone = (EditText) findViewById(R.id.grant_editphone);
         grant_name = (TextView) findViewById(R.id.grant_editname);
         grant_map = (EditText) findViewById(R.id.grant_editmap);
         name_next = (ImageView) findViewById(R.id.grantname_sure);
         name_next.setOnClickListener(this);
         map_next = (ImageView) findViewById(R.id.grantmap_sure);
         map_next.setOnClickListener(this);
         start_time = (EditText) findViewById(R.id.time_grantstart);
         // TYPE_NULL keeps the soft keyboard from opening, so tapping the field only triggers the
         // picker listener below.
         start_time.setInputType(InputType.TYPE_NULL);
         
         start_time.setOnClickListener(this);
         end_time = (EditText) findViewById(R.id.time_grantend);
         end_time.setInputType(InputType.TYPE_NULL);
         end_time.setOnClickListener(this);
       //提交 
         grant_submit = (TextView) findViewById(R.id.grant_submit);
         grant_submit.setOnClickListener(this);
          
        //开始时间
        start_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickerDialogUtil dateTimePicKDialog = new DateTimePickerDialogUtil(
						GrantActivity.this, initEndDateTime);
				// The picker is given start_time as the field to write its chosen value into.
				dateTimePicKDialog.dateTimePicKDialog(start_time);
				Toast.makeText(GrantActivity.this, ""+start_string, Toast.LENGTH_LONG).show();
			}
		});
        // Snapshot taken at setup; grantLocklist re-reads both fields before sending and keeps
        // this value only when a field is empty.
        start_string = start_time.getText().toString().trim();
        end_string = start_time.getText().toString().trim();
        //结束时间
        end_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				DateTimePickerDialogUtil dateTimePicKDialog = new DateTimePickerDialogUtil(
						GrantActivity.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(end_time);
			}
		});
	}

	/**
	 * Runs only after onClick's checks pass. It refreshes the time strings, builds a form-encoded
	 * POST and sets the Authorization header to "Basic " plus the Base64 of user, a colon and
	 * token from ShareDataTool.
	 */
	private void grantLocklist() {
		if (ToosUtils.isTextNotEmpty(start_time)) {
			start_string = start_time.getText().toString().trim();
		}
		if (ToosUtils.isTextNotEmpty(end_time)) {
			end_string = end_time.getText().toString().trim();
		}
		// 获取网络数据
		RequestParams rp = new RequestParams();
		String author = "Basic "
				+ Base64.encode((ShareDataTool.getUser(this) + ":" + ShareDataTool
						.getToken(this)).getBytes());
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		rp.addHeader("Authorization", author);
		rp.addBodyParameter("search_syzmobile", ShareDataTool.getUser(this));
		rp.addBodyParameter("search_customerMobile", grant_phone.getText().toString());
		rp.addBodyParameter("search_mac", search_mac);
		rp.addBodyParameter("search_startTime", start_string);
		Log.e("asds",""+start_string);
		rp.addBodyParameter("search_address", search_address);
		rp.addBodyParameter("search_endTime", end_string);
		rp.addBodyParameter("search_key", search_mac);
		rp.addBodyParameter("search_type", "grant");
		rp.addBodyParameter("search_divicetype", "1");
		Log.e("asds", "name"+search_name+"     mac"+search_mac+"  add"+ search_address);
		HttpUtils utils = new HttpUtils();
		// Timeout in milliseconds, here 20 seconds.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, "http://parking.example/servlet/ParklockServlet", rp,
				new RequestCallBack<String>() {

					// The body is parsed into LoginState. Status "0" shows the message and opens
					// MainActivity; "1" and "2" show it as a short toast; any other code shows it
					// as a long toast.
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						LoginState ln = gson.fromJson(responseInfo.result,
								LoginState.class);
						if("0".equals(ln.statusCode))
						{
							///授权成功
							Toast.makeText(GrantActivity.this, ln.message, Toast.LENGTH_LONG).show();
							Intent intent = new Intent(GrantActivity.this, MainActivity.class);
							startActivity(intent);
						}else if("1".equals(ln.statusCode))
						{
							///授权失败
							ToastUtils.displayShortToast(GrantActivity.this, ln.message);
						}
						 else if("2".equals(ln.statusCode)){
							 ToastUtils.displayShortToast(GrantActivity.this, ln.message);
						}
						 else{
							 
							Toast.makeText(GrantActivity.this, ln.message, Toast.LENGTH_LONG).show(); 
						 }
						
					}

					// 请求失败
					public void onFailure(HttpException error, String msg) {
						// Transport failures show a generic toast and leave the form unchanged, so
						// the user can submit again.
						Toast.makeText(GrantActivity.this, "网络连接失败", Toast.LENGTH_LONG)
								.show();
					}
				});

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.grantname_sure://定位锁名称
			showPopwindow();
			break;
			
		case R.id.grantmap_sure://选择地址
			if(ToosUtils.isTextNotEmpty(grant_map))
			{
			 // Passes the current address as "textIn" so LockAddressActivity can hand it back
			 // unchanged if no new place is chosen; onActivityResult then acts on the result code.
			 intent = new Intent(GrantActivity.this, LockAddressActivity.class);
			 intent.putExtra("textIn", grant_map.getText().toString());
			 startActivityForResult(intent,0);
			}
			else {
				intent = new Intent(GrantActivity.this, LockAddressActivity.class);
				 startActivityForResult(intent,0);
			}
			Log.e("asd", "点击图片");
			break;
		case R.id.grant_submit://提交
			 if (!ToosUtils.isTextNotEmpty(grant_phone)) {
				ToastUtils.displayShortToast(this, "手机号不能为空");
			
			} else if (!ToosUtils.MatchPhone(ToosUtils
					.getTextContent(grant_phone))) {
				ToastUtils.displayShortToast(this, "帐号不是手机号");
			} 	 else if (!ToosUtils.isTextNotEmpty(grant_name)) {
				ToastUtils.displayShortToast(this, "请选择地锁");
			} else if (!ToosUtils.isTextNotEmpty(start_time)) {
				ToastUtils.displayShortToast(this, "请选择开始时间");
			} else if (!ToosUtils.isTextNotEmpty(end_time)) {
				ToastUtils.displayShortToast(this, "请选择结束时间");
			}else  if(getTimeCompare(ToosUtils.getTextContent(start_time), ToosUtils.getTextContent(end_time)))
			{
				grantLocklist();
			}
			
			break;
		default:
			break;
		}
	}
	  /**
	   * Acts as a toggle: a visible popup is dismissed; otherwise a new list popup is built each
	   * time, anchored under name_next, and then filled by getDblockdata through the shared
	   * entites list.
	   */
	  private void showPopwindow() {
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
			} else {
				// 获取LayoutInflater实例
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// 地锁名称列表的自定义布局
				View layout = inflater.inflate(R.layout.grant_mylockname_list, null);
				locklistselect = (ListView) layout.findViewById(R.id.pop_mylockname_lv);
				adapter = new GrantANameListAdapter(entites, this);
				locklistselect.setAdapter(adapter);
				locklistselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						Log.e("asds", "add"+search_address+"nama==+"+search_name+"mac"+search_mac);
						// getDblockdata stores the mac column in both key and mac, so search_key
						// and search_mac get the same value.
						search_address = entites.get(position).getAddress();
						search_key = entites.get(position).getMac();
						search_mac=entites.get(position).getMac();
						search_name = entites.get(position).getName();

						// The name is not set directly here; a message is posted to nameHandler
						// instead, whose handleMessage writes grant_editname.
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message message = new Message();
								message.what = UPDATE_NAMETEXT;
								nameHandler.sendMessage(message);
								
							}
						}).start();
						
						menuWindow.dismiss();
					}
					

				});
				adapter.notifyDataSetChanged();
		
				menuWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				// Giving the popup a background drawable is what lets outside touches and the back
				// key dismiss it on older Android versions.
				menuWindow.setBackgroundDrawable(new BitmapDrawable());
				// 使其聚集
				menuWindow.setFocusable(true);
				// 设置允许在外点击消失
				menuWindow.setOutsideTouchable(true);
				// 刷新状态
				menuWindow.update();
				// showAsDropDown以name_next作为参照物
				menuWindow.showAsDropDown(name_next);
				menuWindow.showAsDropDown(name_next,
				0, 0);

				getDblockdata();
			}

		}
	
	/**
	 * Created as a field initializer while the activity is built on the main thread, so it is
	 * bound to the main looper and may touch views.
	 */
	private Handler nameHandler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what){
    		case UPDATE_NAMETEXT:
    			TextView textView = (TextView) findViewById(R.id.grant_editname);
    			textView.setText(search_name);
    			break;
    		case UPDATE_START:
    			start_string = start_time.getText().toString();
    			break;
    		case UPDATE_END:
    			end_string = end_time.getText().toString();
    			break;
    		}
    		
    	}
    	
    };

	/**
	 * Rebuilds entites from bluetoothh_device in "arrive_db", version 1. It keeps only rows whose
	 * type column is "bind" and closes the cursor and helper afterwards. An empty table leaves the
	 * list empty, because moveToFirst returns false.
	 */
	private void getDblockdata() {
		
		// Clearing first stops repeated popup openings from listing the same locks twice.
		if(entites != null&&entites.size()!=0)
		{
			entites.clear();
			adapter.notifyDataSetChanged();
		}
		dbHelper = new DBHelper(GrantActivity.this, "arrive_db", null, 1);
		Cursor cursor = dbHelper.getWritableDatabase().query("bluetoothh_device", null,
                null, null, null, null, null, null);
		 if (cursor.moveToFirst()) {
			
         do {
        	 Log.e("asd", "cusor"+cursor.getString(cursor.getColumnIndex("name")));
        	 BlueDbEntity bdentity = new BlueDbEntity();
           bdentity.setName(cursor.getString(cursor.getColumnIndex("name")));
           bdentity.setAddress(cursor.getString(cursor.getColumnIndex("address")));
           // The mac column serves as both key and mac for each entity.
           bdentity.setKey(cursor.getString(cursor.getColumnIndex("mac")));
           bdentity.setMac(cursor.getString(cursor.getColumnIndex("mac")));
          

          // 只取已绑定的地锁
          if(cursor.getString(cursor.getColumnIndex("type")).equals("bind"))
          {
        	  entites.add(bdentity);
        	for(int i=0;i<entites.size();i++)
        	{
        		entites.get(i).getName();
        		entites.get(i).getMac();
        		entites.get(i).getMac();
        		entites.get(i).getAddress();
        		
        	}
        	 Log.e("asd", "bdentity"+bdentity);
        	 Log.e("asd","liehia"+entites);
          }
		
         } while (cursor.moveToNext());
		  }
		 cursor.close();
		 dbHelper.close();
	}
	
	
//转换时间格式
	public String getCalendarByInint(String DateTime)
	{
		String calendarString = null;
		String Day=spliteString(DateTime, "日",  "index","front");  //日之前的
		
		String Time=spliteString(DateTime, "日",  "index","back");  //日之后的
		//年月日
		String Year=spliteString(Day, "年",  "index","front");  //年之前的
		String MonthAndDay=spliteString(Day, "年",  "index","back");  //年之后的
		
		String Month=spliteString(MonthAndDay, "月",  "index","front");
		String currentday=spliteString(MonthAndDay, "月",  "index","back");
		String hour=spliteString(Time, ":",  "index","front");
		String minute=spliteString(Time, ":",  "index","back");
		calendarString=Year+"-"+Month+"-"+currentday+hour+":"+minute;
		return calendarString;
		
		
	}
//时间大小比较	
	public boolean getTimeCompare(String Datetime1, String Datetime2)
	{
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");   
		Calendar c1 = Calendar.getInstance();   
		Calendar c2 = Calendar.getInstance();   
		try {   
			c1.setTime(df.parse(Datetime1));   
			c2.setTime(df.parse(Datetime2));   
		} 
		
		catch (Exception e) {   
		
		Log.e("asd","格式不正确"); 
		ToastUtils.displayShortToast(this, "时间格式不正确");
		return false;
		}   
		int result = c1.compareTo(c2);   
		if (result < 0)   
		return true;   
		else{   
		ToastUtils.displayShortToast(this, "结束时间须晚于开始时间");
		return false;   
		}  
	}

	/**
	 * indexOrLast "index" uses the first match and any other value uses the last. frontOrBack
	 * "front" returns the text before the match and any other value returns the text after it. No
	 * match returns "". The "back" result skips just one character, so it is exact only for
	 * single-character patterns. For example, "12:30" with ":" gives "12" (front) and "30" (back).
	 */
	public static String spliteString(String srcStr, String pattern,
			String indexOrLast, String frontOrBack) {
		String result = "";
		int loc = -1;
		if (indexOrLast.equalsIgnoreCase("index")) {
			loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
		} else {
			loc = srcStr.lastIndexOf(pattern); // 最后一个匹配串的位置
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			if (loc != -1)
				result = srcStr.substring(0, loc); // 截取子串
		} else {
			if (loc != -1)
				result = srcStr.substring(loc + 1, srcStr.length()); // 截取子串
		}
		return result;
	}
	/**
	 * Acts on resultCode only and ignores requestCode. Code 0 carries a newly picked address under
	 * "textIndex"; code 1 carries the caller's original text under "textIn". A result without data
	 * or extras leaves the address box untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		        if (data == null || data.getExtras() == null) {
		        	return;
		        }
		        switch(resultCode){
		        case 0:
		        	String address = data.getExtras().getString("textIndex");
		        	if(address!=null)
		        	{
		        	grant_map.setText(address);
		        	Log.e("asd", "地址" + address);
		        	}
		        	break;
		        case 1: 
		        	String oldAddress = data.getExtras().getString("textIn");
		           	grant_map.setText(oldAddress);
		           	break;
		        }
		
	}
 


}
