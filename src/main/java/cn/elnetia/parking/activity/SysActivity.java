/*
 * Settings screen that routes to feedback and about pages, checks for an app update and logs the
 * user out. The update check sends the installed versionCode and acts on the statusCode in the
 * reply. Logging out clears the stored user and the local Bluetooth device table, then opens
 * registration.
 */
package cn.elnetia.parking.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parkinglock.utils.PackageUtils;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.StorageUtils;
import cn.elnetia.parkinglock.utils.UpdateManager;

import com.example.parkinglock.AboutUsActivity;
import com.example.parkinglock.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SysActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private TextView verson_code;
	private RelativeLayout about;
	private RelativeLayout update;
	private RelativeLayout suggest;
	private TextView quit;
	private SQLiteDatabase db;
	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_person);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		back = (ImageView) findViewById(R.id.title_back);
		about = (RelativeLayout) findViewById(R.id.person_about);
		suggest = (RelativeLayout) findViewById(R.id.person_suggest);
		update = (RelativeLayout) findViewById(R.id.person_update);
		quit = (TextView) findViewById(R.id.qiut_user);
		quit.setOnClickListener(this);
		title.setText("系统设置");
		back.setOnClickListener(this);
		about.setOnClickListener(this);
		suggest.setOnClickListener(this);
		update.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.person_suggest:
			Intent intent1 = new Intent(SysActivity.this, SuggestActivity.class);
			startActivity(intent1);
			break;
		case R.id.person_about:
			Intent intent = new Intent(SysActivity.this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.person_update:
			checkUpdate();
			break;
		case R.id.qiut_user:
			showAlertdiolog();
			break;

		default:
			break;
		}

	}

	/**
	 * 检查更新
	 * 
	 * 通过versionCode判断是否升级
	 */
	private void checkUpdate() {
		// The installed versionCode is the value the server compares against.
		int packageCode = PackageUtils.getPackageCode(this);
		String url = "http://www.parking-service.example/app/servlet/ParklockServlet" + "?search_type="
				+ "updateAppVersion" + "&search_version=" + packageCode;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							// statusCode must be a JSON integer. 0 means a newer build exists and
							// message holds its APK URL, 1 means already current, and other codes
							// show nothing.
							int resultCode = (Integer) jsonObject
									.get("statusCode");
							if (resultCode == 0) {
								String apkUrl = (String) jsonObject
										.get("message");
								UpdateManager update = new UpdateManager(
										SysActivity.this);

								String path = null;
								// Downloading needs a storage location; without one the user is
								// told that storage is insufficient.
								File file = StorageUtils
										.getStoragePath(SysActivity.this);
								if (file != null) {
									path = file.getPath();
								}

								if (path != null) {
									// The URL must be set before checkUpdateInfo runs.
									update.setApkUrl(apkUrl);
									update.checkUpdateInfo();
								} else {
									Toast.makeText(SysActivity.this,
											"您的SD卡以及内部存储空间不足！",
											Toast.LENGTH_SHORT).show();
								}
							} else if (resultCode == 1) {
								Toast.makeText(SysActivity.this,
										"软件为最新版本，无需更新", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// A malformed reply is reported to the user as a network failure.
							e.printStackTrace();
							Toast.makeText(SysActivity.this, "网络连接失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SysActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 退出登录提示对话框
	 */
	private void showAlertdiolog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确认退出");
		dialog.setMessage("您真的要退出吗");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Clearing the saved user is what marks the app as logged out.
				ShareDataTool.saveUser(SysActivity.this, null);
				DBHelper dbHelper = new DBHelper(SysActivity.this);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// A null whereClause deletes every row of the table.
				db.delete("bluetoothh_device", null, null);
				dbHelper.close();
				Toast.makeText(SysActivity.this, "用户已退出", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(SysActivity.this,
						RegisterActivity.class);
				// This activity is not finished, so it stays on the back stack under the
				// registration screen.
				startActivity(intent);

			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
