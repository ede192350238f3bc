/*
 * Collects a feedback text and a contact phone number and posts them as a JSON body to a feedback
 * service. The request carries a Basic Authorization header built from the stored user and token.
 * The request is asynchronous: the activity finishes right after sending, and the result toasts
 * come from the callback.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.codehaus.xfire.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private EditText back_text;
	private EditText back_phone;
	private TextView back_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_activity);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		back = (ImageView) findViewById(R.id.title_back);

		back_text = (EditText) findViewById(R.id.sug_text);
		back_phone = (EditText) findViewById(R.id.sug_phone);
		back_ok = (TextView) findViewById(R.id.sug_ok);

		title.setText("意见反馈");

		back.setOnClickListener(this);
		back_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.sug_ok:
			// Both fields only need to be non-empty; the phone number format is not checked.
			if (back_text.getText().toString().length() != 0
					&& back_phone.getText().toString().length() != 0) {
				sendSuggest();
				finish();
			} else {
				Toast.makeText(SuggestActivity.this, "请输入内容或正确的手机号", Toast.LENGTH_SHORT)
						.show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 反馈意见到服务器
	 */
	private void sendSuggest() {
		RequestParams rp = new RequestParams();
		rp.addHeader("content-Type", "application/json");
		String password1 = ShareDataTool.getUser(SuggestActivity.this)
				+ ShareDataTool.getToken(SuggestActivity.this);
		// Basic scheme: the Base64 of "user:token", so user U and token T give "Basic " plus
		// Base64("U:T").
		String userandpass = "Basic "
				+ Base64.encode((ShareDataTool.getUser(SuggestActivity.this)
						+ ":" + ShareDataTool.getToken(SuggestActivity.this))
						.getBytes());
		rp.addHeader("Authorization", userandpass);
		JSONObject object = new JSONObject();
		try {
			/**
			 * mobile：联系电话 feedback：意见反馈
			 */
			object.put("mobile", ToosUtils.getTextContent(back_phone));
			object.put("feedback", ToosUtils.getTextContent(back_text));
			// If building the JSON or encoding fails, the exception is only printed and the
			// request still goes out, without this body.
			rp.setBodyEntity(new StringEntity(object.toString(),
					"UTF-8"));

		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://share.parking-feedback.example/app/services/feedback/addFeedback", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						// The reply is read into LoginState. statusCode "0" confirms success, "1"
						// and "2" show the server's message, and any other value shows nothing.
						LoginState state = gson.fromJson(
								responseInfo.result,
								LoginState.class);
						if("0".equals(state.statusCode)){
							Toast.makeText(SuggestActivity.this,"提交反馈成功",Toast.LENGTH_LONG).show();
						}
						if("1".equals(state.statusCode)){
							ToastUtils.displayShortToast(SuggestActivity.this, state.message);
						}
						if("2".equals(state.statusCode)){
							ToastUtils.displayShortToast(SuggestActivity.this, state.message);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast
						.makeText(SuggestActivity.this,
								"网络连接失败", Toast.LENGTH_LONG).show();
					}
				});
	}

}
