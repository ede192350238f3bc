/*
 * Registers a phone number with the parking server. The user can first request a password by SMS
 * with a GET request, then submit the phone number and an MD5 hash of the entered password with a
 * POST request. A single TextWatcher on both input fields enables or disables the two buttons. The
 * isSentPass flag is shared between that watcher and the countdown started after a successful
 * request, so typing cannot re-enable the request button while the countdown runs. A successful
 * registration stores the returned status and the phone number, then replaces this screen with
 * MainActivity.
 */
package cn.elnetia.parking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parkinglock.utils.CountDown;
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

import org.apache.http.NameValuePair;

/**
 * @Description 注册 界面 @
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText ed_phone;
	private EditText ed_password;
	private CheckBox agree_mentBox;
	private TextView getpassword;
	private TextView consultation_text;
	private TextView register_ok;
	private TextView title;
	private ImageView back;
	private NameValuePair nameValuePairs;
	/**
	 * True from a successful password request until the countdown's onFinish; while true,
	 * afterTextChanged leaves getpassword as it is.
	 */
	private boolean isSentPass = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initeView();
	}

	private void initeView() {
		title = (TextView) findViewById(R.id.title_title);
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		ed_phone = (EditText) findViewById(R.id.edit_phone);
		ed_password = (EditText) findViewById(R.id.edit_password);
		agree_mentBox = (CheckBox) findViewById(R.id.agree_ment);
		consultation_text = (TextView) findViewById(R.id.consultation);
		register_ok = (TextView) findViewById(R.id.register_ok);
		getpassword = (TextView) findViewById(R.id.getpassword_ok);
		getpassword.setOnClickListener(this);
		register_ok.setOnClickListener(this);
		consultation_text.setOnClickListener(this);
		title.setText("注册");

		// The same watcher is attached to both fields, so every edit recomputes both buttons from
		// the current contents of both fields, whichever field changed.
		ed_phone.addTextChangedListener(textWatcher);
		ed_password.addTextChangedListener(textWatcher);
	}

	/*
	 * 注册和获取密码按钮是否可以点击的监控
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// An empty phone disables both buttons. A non-empty phone enables getpassword only
			// when no countdown is running.
			if (TextUtils.isEmpty(ed_phone.getText().toString())) {
				register_ok.setEnabled(false);
				getpassword.setEnabled(false);
			} else {
				if (!isSentPass) {
					getpassword.setEnabled(true);
				}
			}
			// This check runs last and alone decides register_ok, so the button follows the
			// password field. checkedRegister still rejects an empty phone when the button is
			// clicked.
			if (TextUtils.isEmpty(ed_password.getText().toString())) {
				register_ok.setEnabled(false);
			} else {
				register_ok.setEnabled(true);
			}
		}
	};

	private boolean isEmpty() {
		if (TextUtils.isEmpty(ed_password.getText().toString())
				|| TextUtils.isEmpty(ed_phone.getText().toString())) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Each view registered in initeView with this listener is dispatched here by its id.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.getpassword_ok:
			// Requesting a password needs only a non-empty phone; the phone format is checked only
			// on register.
			if(checkedEdit()){
			getPassword();
			}
			break;
		case R.id.consultation:
			Intent intent = new Intent(RegisterActivity.this,
					AgreeParkingActivity.class);
			startActivity(intent);
			break;
		case R.id.register_ok:
			// Field validation comes before the agreement check, so the agreement toast appears
			// only once the phone and password pass.
			if (checkedRegister()) {
				if (agree_mentBox.isChecked()) {
					sendRegister();
				} else {
					Toast.makeText(RegisterActivity.this, "请阅读并同意协议",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断 输入的手机号和密码是否为空
	 * 
	 * @return
	 */
	private boolean checkedRegister() {
		// The first failing check shows its toast and the method returns false. For example, "123"
		// is not empty but fails MatchPhone, so the "not a phone number" toast is shown.
		if (!ToosUtils.isTextNotEmpty(ed_phone)) {
			ToastUtils.displayShortToast(RegisterActivity.this, "手机号不能为空");
		} else if (!ToosUtils.MatchPhone(ToosUtils
				.getTextContent(ed_phone))) {
			ToastUtils.displayShortToast(RegisterActivity.this, "帐号不是手机号");
		} else if (!ToosUtils.isTextNotEmpty(ed_password)) {
			ToastUtils.displayShortToast(RegisterActivity.this, "密码不能为空");
		} else {
			return true;
		}
		return false;
	}
	/**
	 * 判断输入的手机号是否为空
	 * @return
	 */
	private boolean checkedEdit() {
		if (!ToosUtils.isTextNotEmpty(ed_phone)) {
			ToastUtils.displayShortToast(RegisterActivity.this, "手机号不能为空");
		}else {
			return true;
		}
		return false;
		
	}

	/*
	 * 获得验证码
	 */
	private void getPassword() {
		RequestParams rp = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(20000);

		// The request sends no body parameters; the phone text is put into the query string
		// exactly as typed.
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				"http://www.parking-service.example/app/servlet/ParklockServlet?"
						+ "search_mobile=" + ed_phone.getText().toString()
						+ "&search_type=getPasswordBySM", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						LoginState state = null;
						// A body that is not JSON throws inside fromJson. An empty body makes Gson
						// return null, so reading statusCode throws. Both cases end in the generic
						// failure toast.
						try {
							state = gson.fromJson(responseInfo.result,
									LoginState.class);
							// Only "0" counts as success: the status code is saved through
							// saveToken, the countdown starts and the flag is set. Any other code
							// shows the "enter a correct phone number" toast.
							if ("0".equals(state.statusCode)) {
								ShareDataTool.saveToken(RegisterActivity.this,
										state.statusCode);
								ToastUtils.displayShortToast(
										RegisterActivity.this, "获取成功");
								CountDown timeCount = new CountDown(
										getpassword, 0xfff30008, 0xff969696) {
									@Override
									public void onFinish() {
										super.onFinish();
										// Clearing the flag lets the next edit of either field
										// re-enable getpassword.
										isSentPass = false;
									}
								};
								timeCount.start();
								isSentPass = true;
							} else {
								ToastUtils.displayShortToast(
										RegisterActivity.this, "请输入正确的手机号");

							}
						} catch (Exception e) {
							ToastUtils
									.displayFailureToast(RegisterActivity.this);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils
								.displayFailureToast(RegisterActivity.this);
						Log.e("register", error.getMessage() + "++++" + msg);
					}
				});
	}

	/*
	 * 发送网络请求，进行注册操作
	 */
	private void sendRegister() {
		RequestParams rp = new RequestParams();
		// The password is hashed with Mdutils.GetMD5Code before it is added to the body; the phone
		// is sent as typed.
		rp.addBodyParameter("search_mobile", ToosUtils.getTextContent(ed_phone));
		rp.addBodyParameter("search_type", "register");
		rp.addBodyParameter("search_password",
				Mdutils.GetMD5Code(ToosUtils.getTextContent(ed_password)));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(20000);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.parking-service.example/app/servlet/ParklockServlet", rp,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						LoginState state = null;
						try {
							state = gson.fromJson(responseInfo.result,
									LoginState.class);
							// On "0" the status code and the phone are stored, then MainActivity
							// is opened and finish() removes this screen from the back stack.
							// Codes "1", "2" and any others all show the server's message and keep
							// the user here.
							if ("0".equals(state.statusCode)) {

								ShareDataTool.saveToken(RegisterActivity.this,
										state.statusCode);
								ShareDataTool.saveUser(RegisterActivity.this,
										ed_phone.getText().toString());
								ToastUtils.displayShortToast(
										RegisterActivity.this, "注册成功");
								Intent intent = new Intent(
										RegisterActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							} else if ("1".equals(state.statusCode)) {
								ToastUtils.displayShortToast(
										RegisterActivity.this, state.message);
							} else if ("2".equals(state.statusCode)) {
								ToastUtils.displayShortToast(
										RegisterActivity.this, state.message);
							} else {
								ToastUtils.displayShortToast(
										RegisterActivity.this, state.message);
							}
						} catch (Exception e) {
							ToastUtils
									.displayFailureToast(RegisterActivity.this);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure shows its own network toast, unlike the generic
						// toast used for a bad response body.
						ToastUtils.displayShortToast(RegisterActivity.this,
								"网络连接失败");
					}
				});
	}
}
