/*
 * Completes binding a scanned parking lock. It takes the scan text passed in the launching intent
 * and keeps its last 12 characters as the device MAC. The user types a name and an address, and
 * the address can optionally be filled in by LockAddressActivity. Submitting validates both
 * fields, then POSTs a bind request with the stored user name. Only a status code of "0" saves the
 * lock into the local bluetoothh_device table and opens MainActivity.
 */
package com.tallalix.zxing.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.BaseActivity;
import cn.elnetia.parking.activity.LockAddressActivity;
import cn.elnetia.parking.activity.MainActivity;
import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parkinglock.utils.Constant;
import cn.elnetia.parkinglock.utils.LogManager;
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

public class ResultActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView title;
	private ImageView back;
	private ImageView sure_map;
	private EditText ed_name;
	private EditText ed_address;
	private TextView sub_sure;

	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private String result;
	private String subresult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_activity);
		// 获得扫描结果
		Bundle bundle = getIntent().getExtras();
		initView();
		// Without extras, subresult stays null, and that null is what bind passes as search_mac
		// and stores as mac.
		if (bundle != null) {
			result = bundle.getString("result");
			subresult =subString(result);
			LogManager.LogShow("asd", "mac"+subresult, 6);
		}

	}
	// 取扫描结果末尾的12位作为MAC（不足12位取全部）
	private String subString(String xstring) {
		if (xstring != null) {
			// For a 16-character scan text the start index is 16 - 12 = 4, leaving the final 12
			// characters. Math.max keeps a shorter text whole instead of throwing.
			xstring = xstring.substring(Math.max(0, xstring.length()-12),xstring.length());
		}
		return xstring;
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		title.setText("扫描结果");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		ed_name = (EditText) findViewById(R.id.scan_editname);
		ed_address = (EditText) findViewById(R.id.scan_editaddress);
		sure_map = (ImageView) findViewById(R.id.map_sure);
		sure_map.setOnClickListener(this);
		sub_sure = (TextView) findViewById(R.id.submit_sure);
		sub_sure.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code. Only a reply with result code 0, the
		// value of Activity.RESULT_CANCELED, updates the address field.
		switch (resultCode) {
		case 0: {
			if (data == null || data.getExtras() == null) {
				break;
			}
			Bundle b = data.getExtras(); // data为B中传回的Intent
			String intentResult = b.getString("textIndex");
			if (intentResult != null) {
				ed_address.setText(intentResult);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.title_back:
			ResultActivity.this.finish();
			break;
		case R.id.map_sure:
			// Passing the current address as "textIn" lets the picker start from it. With an empty
			// field, the picker opens without that extra.
			if(ToosUtils.isTextNotEmpty(ed_address)){
				Intent op = new Intent(ResultActivity.this, LockAddressActivity.class);
				op.putExtra("textIn", ed_address.getText().toString());
				startActivityForResult(op, 0);
			}
			else{

				Intent op = new Intent(ResultActivity.this, LockAddressActivity.class);
				startActivityForResult(op, 0);
			}
			break;
		case R.id.submit_sure:
			// The name is checked before the address, so only the first missing field is reported
			// per tap.
			if (!ToosUtils.isTextNotEmpty(ed_name)) {
				Toast.makeText(this, "请输入地锁名称", Toast.LENGTH_SHORT).show();
			} else if (!ToosUtils.isTextNotEmpty(ed_address)) {
				Toast.makeText(this, "请输入地锁地址", Toast.LENGTH_SHORT).show();
			} else {
				this.bindLockdevice();
			}
			break;
		}
	}

	private void bindLockdevice() {
		RequestParams rp = new RequestParams();
		rp.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		// The account is identified by the user name saved through ShareDataTool.saveUser; an
		// empty string is sent if none was saved.
		rp.addBodyParameter("search_mobile",ShareDataTool.getUser(this));
		rp.addBodyParameter("search_name",ed_name.getText().toString());
		rp.addBodyParameter("search_mac",subresult);	         
		String strUTF8 = new String(ed_address.getText().toString());
		rp.addBodyParameter("search_address",strUTF8 );
		// search_parkid is always empty and search_type is always "bind" for this request.
		rp.addBodyParameter("search_parkid","");	
		rp.addBodyParameter("search_type","bind");
		HttpUtils hu = new HttpUtils();
		hu.configTimeout(20 * 1000);
		// 发送请求 url必须是绝对路径
		hu.send(HttpRequest.HttpMethod.POST, Constant.ROOT_CESHI+"ParklockServlet", rp, new RequestCallBack<String>() {
					// 请求成功了
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						// The body is parsed straight into LoginState. Its statusCode selects the
						// branch below, and its message supplies the toast text.
						final LoginState mloginstate = gson.fromJson(responseInfo.result, LoginState.class);
						// 绑定成功后保存设备并跳转到主页面
						if ("0".equals(mloginstate.statusCode)) {			
							Toast.makeText(ResultActivity.this, mloginstate.message, Toast.LENGTH_LONG).show();
							Intent mainIntent = new Intent(ResultActivity.this, MainActivity.class);
							// The row is inserted and the database closed before MainActivity
							// starts, so the new device is already stored when the main screen
							// opens.
							DBHelper dbHelper = new DBHelper(ResultActivity.this);  
						    SQLiteDatabase db = dbHelper.getWritableDatabase(); 
							addBluedbdata(db);
							dbHelper.close();
							startActivity(mainIntent);
						} else if ("1".equals(mloginstate.statusCode)) {
							ToastUtils.displayShortToast(ResultActivity.this, mloginstate.message);
						} else if ("2".equals(mloginstate.statusCode)) {
							ToastUtils.displayShortToast(ResultActivity.this, mloginstate.message);
						}  else {
							// Codes other than 0, 1 and 2 show the raw status code rather than a
							// message.
							Toast.makeText(ResultActivity.this, mloginstate.statusCode, Toast.LENGTH_LONG).show();
						}
					}
					// 请求失败了
					@Override
					public void onFailure(HttpException error, String msg) {
						// Covers transport errors and timeouts. Nothing is stored, and the user
						// stays on this screen.
						ToastUtils.displayFailureToast(ResultActivity.this);
					}
				});
	}
	
	
	/**
	 * Reads the name and address fields when the response arrives, so any text edited during the
	 * request is what gets saved. The MAC is the trimmed scan value.
	 */
	private void addBluedbdata(SQLiteDatabase db) {  
        ContentValues values = new ContentValues();  
        values.put("name",ed_name.getText().toString());  
        values.put("address", ed_address.getText().toString());  
        values.put("mac", subresult);  
        values.put("type", "bind");  
        db.insert("bluetoothh_device", null, values);  
    } 
}
