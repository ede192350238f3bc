/*
 * Runs a phone-and-password sign-in screen. initView binds the widgets and reads the push
 * registration id, and onClick routes taps; a tap on the confirm view runs checkedRegister, then
 * the agreement check, then sendLogin. sendLogin posts the phone and the MD5 of the password as
 * JSON. On status "0" it stores the user and the hashed password, opens MainActivity, closes this
 * screen and calls postToken. postToken builds a Basic Authorization header from those stored
 * values and posts the registration id for the phone, so it relies on sendLogin having saved them
 * first; other outcomes only raise toasts.
 */
package cn.elnetia.parking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parkinglock.utils.Mdutils;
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

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.codehaus.xfire.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText login_phonEditText, login_passwordEditText;
	private CheckBox checkBox_agreeBox;
	private TextView loginTextView, loginagreeTextView;
	private TextView title;
	private TextView go_register;
	private TextView go_findpassword;
	private TextView agree_grant;
	private TextView go_login;
	private ImageView back;
	/**
	 * Progress view that sendLogin's onStart shows and that both its success and failure callbacks
	 * hide again.
	 */
	private View pro;
	/**
	 * Push registration id, null until initView reads it; postToken sends it as the
	 * search_divicetoken form field.
	 */
	private String search_divicetoken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// initView must follow setContentView because every findViewById in it searches the layout
		// inflated there.
		initView();
	}

	private void initView() {
		login_phonEditText = (EditText) findViewById(R.id.loginphone);
		login_passwordEditText = (EditText) findViewById(R.id.pasword);
		checkBox_agreeBox = (CheckBox) findViewById(R.id.login_agreement);
		loginagreeTextView = (TextView) findViewById(R.id.lockparking_agree);
		loginTextView = (TextView) findViewById(R.id.loginsure_ok);
		go_findpassword = (TextView) findViewById(R.id.go_findpassword);
		go_findpassword.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_title);
		back = (ImageView) findViewById(R.id.title_back);
		title.setVisibility(View.GONE);//隐藏标题
		go_register = (TextView) findViewById(R.id.go_register);
		go_login = (TextView) findViewById(R.id.go_findpassword);
		//设置监听
		go_login.setOnClickListener(this);
		go_register.setOnClickListener(this);
		loginTextView.setOnClickListener(this);
		agree_grant = (TextView) findViewById(R.id.lockparking_agree);
		agree_grant.setOnClickListener(this);
		back.setOnClickListener(this);
		pro = findViewById(R.id.login_pro);
		//获取DEVICETOKEN
		search_divicetoken = UmengRegistrar.getRegistrationId(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.lockparking_agree:
				Intent intent = new Intent(LoginActivity.this, AgreeParkingActivity.class);
				startActivity(intent);
				break;
			case R.id.loginsure_ok:
				// Field validation comes before the agreement check, so a bad phone or password
				// gets its own toast even when the box is unchecked. The request is sent only when
				// both pass.
				if (checkedRegister()) {
					if (checkBox_agreeBox.isChecked()) {
						sendLogin();
					}else{
						Toast.makeText(LoginActivity.this, "请阅读并同意协议", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.go_register:
				Intent intent1 = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent1);
				break;
			case R.id.go_findpassword:
				Intent intent2 = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent2);
				break;
			default:
				break;
		}

	}

	private void postToken() {
		RequestParams rp = new RequestParams();
		// The value is "Basic " plus Base64 of "user:token", where user is the stored phone and
		// token is the stored MD5 hash. For example, user "u" and token "t" give "Basic " +
		// Base64("u:t").
		String author = "Basic " + Base64.encode((ShareDataTool.getUser(this) + ":" + ShareDataTool.getToken(this)).getBytes());
		rp.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		rp.addHeader("Authorization", author);
		rp.addBodyParameter("search_zdtype", "2");
		rp.addBodyParameter("search_mobile", ToosUtils.getTextContent(login_phonEditText));
		rp.addBodyParameter("search_divicetoken", search_divicetoken);
		rp.addBodyParameter("search_type", "saveToken");
		HttpUtils utils = new HttpUtils();
		// The timeout is 20000 ms, that is 20 seconds; sendLogin configures the same value.
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, "http://parking-api.example/servlet/ParklockServlet", rp, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				LoginState state = gson.fromJson(responseInfo.result, LoginState.class);
				// Every status, including "0", only shows the server's message. The branches
				// differ just in toast length: long for "0" and unknown codes, short for "1" and
				// "2".
				if ("0".equals(state.statusCode)) {
					Toast.makeText(LoginActivity.this, state.message, Toast.LENGTH_LONG).show();
				} else if ("1".equals(state.statusCode)) {
					ToastUtils.displayShortToast(LoginActivity.this, state.message);
				} else if ("2".equals(state.statusCode)) {
					ToastUtils.displayShortToast(LoginActivity.this, state.message);
				} else {
					Toast.makeText(LoginActivity.this, state.message, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void sendLogin() {
		RequestParams rp = new RequestParams();
		// The JSON body carries the mobile number and the MD5 hex of the typed password; the plain
		// password text is never put into the request.
		rp.addHeader("content-Type", "application/json");
		JSONObject object = new JSONObject();
		try {
			object.put("mobile", ToosUtils.getTextContent(login_phonEditText));
			object.put("password", Mdutils.GetMD5Code(ToosUtils.getTextContent(login_passwordEditText)));
			rp.setBodyEntity(new StringEntity(object.toString(), "UTF-8"));
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST, "http://parking-api.example/lookout/services/user/login", rp, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The progress view is hidden before the status is examined, so every branch below
				// leaves it hidden.
				pro.setVisibility(View.GONE);
				Gson gson = new Gson();
				LoginState state = gson.fromJson(responseInfo.result, LoginState.class);
				// "0" is the only status that signs the user in; every other code just shows the
				// server's message and stays on this screen.
				if ("0".equals(state.statusCode)) {
					ShareDataTool.saveToken(LoginActivity.this, state.statusCode);
					ToastUtils.displayShortToast(LoginActivity.this, "登陆成功");
					// The stored phone and the hashed password saved here are the credentials
					// postToken reads to build its Authorization header, so these saves must come
					// before postToken.
					ShareDataTool.saveUser(LoginActivity.this, ToosUtils.getTextContent(login_phonEditText));
					ShareDataTool.saveToken(LoginActivity.this, Mdutils.GetMD5Code(ToosUtils.getTextContent(login_passwordEditText)));
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					// This runs after finish(); the request still goes out, and its result toasts
					// use this activity as their context.
					postToken();
				} else if ("1".equals(state.statusCode)) {
					ToastUtils.displayShortToast(LoginActivity.this, state.message);
				} else if ("2".equals(state.statusCode)) {
					ToastUtils.displayShortToast(LoginActivity.this, state.message);
				} else {
					ToastUtils.displayShortToast(LoginActivity.this, state.message);

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				ToastUtils.displayShortToast(LoginActivity.this, "网络连接失败");
			}

			@Override
			public void onStart() {
				super.onStart();
				// Runs before the request is sent, so the progress view is visible for the whole
				// wait.
				pro.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Returns true only when the phone is non-empty, passes MatchPhone, and the password is
	 * non-empty. It stops at the first failing check and toasts only that check's message; for
	 * example, an empty phone and an empty password show only the phone message.
	 */
	private boolean checkedRegister() {
		boolean pan = false;
		if (!ToosUtils.isTextNotEmpty(login_phonEditText)) {
			ToastUtils.displayShortToast(this, "手机号不能为空");
		} else if (!ToosUtils.MatchPhone(ToosUtils.getTextContent(login_phonEditText))) {
			ToastUtils.displayShortToast(this, "帐号不是手机号");
		} else if (!ToosUtils.isTextNotEmpty(login_passwordEditText)) {
			ToastUtils.displayShortToast(this, "密码不能为空");
		} else {
			pan = true;
		}
		return pan;
	}

}
