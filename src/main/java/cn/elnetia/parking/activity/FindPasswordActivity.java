/*
 * Asks the server to text a new password to the phone number typed in. A click on the get-password
 * button validates the field, then getPassword sends a GET and reads a JSON status back. On
 * success a note view is made visible; any other status gets a toast asking for a correct number.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.elnetia.parking.models.LoginState;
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

/**
 * 找回密码：服务器把新密码用短信发到手机上
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText ed_phone;
	private TextView note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		((TextView) findViewById(R.id.title_title)).setText("找回密码");
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.find_getpassword).setOnClickListener(this);
		ed_phone = (EditText) findViewById(R.id.find_phone);
		note = (TextView) findViewById(R.id.find_note);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.find_getpassword:
			// Emptiness is checked before the phone pattern, so each case gets its own message,
			// and the request only goes out when both pass.
			if (!ToosUtils.isTextNotEmpty(ed_phone)) {
				ToastUtils.displayShortToast(this, "手机号不能为空");
			} else if (!ToosUtils.MatchPhone(ToosUtils.getTextContent(ed_phone))) {
				ToastUtils.displayShortToast(this, "帐号不是手机号");
			} else {
				getPassword();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 获取新密码
	 */
	private void getPassword() {
		// The params stay empty: the number and search type travel in the query string, with the
		// typed text appended as it is.
		RequestParams rp = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(20000);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://www.parking-service.example/app/servlet/ParklockServlet?"
						+ "search_mobile=" + ed_phone.getText().toString()
						+ "&search_type=getPasswordBySM", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The try covers both parsing and the use of state; unparseable bodies,
						// including an empty one for which Gson returns null, end in the empty
						// catch with no message.
						try {
							LoginState state = new Gson().fromJson(
									responseInfo.result, LoginState.class);
							// Comparing from the literal keeps a missing statusCode on the failure
							// branch instead of throwing.
							if ("0".equals(state.statusCode)) {
								ToastUtils.displayShortToast(
										FindPasswordActivity.this, "获取成功");
								note.setVisibility(View.VISIBLE);
							} else {
								ToastUtils.displayShortToast(
										FindPasswordActivity.this, "请输入正确的手机号");
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.displayFailureToast(FindPasswordActivity.this);
					}
				});
	}
}
