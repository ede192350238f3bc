/* Stand-in for the Alipay SDK pay demo screen (com.alipay.sdk.pay.demo), which no registry serves. */
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the price and trade number (extras price, outTradeNo) and a pay button. The billing
 * stand-in answers unpaid, unless a test has called setAnswerPaid(true).
 */
public class PayDemoActivity extends Activity {

	private static boolean answerPaid;

	/** For tests only: make the pay button answer paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView price = new TextView(this);
		price.setText("金额：" + getIntent().getStringExtra("price") + "元");
		layout.addView(price);
		TextView tradeNo = new TextView(this);
		tradeNo.setText("订单号：" + getIntent().getStringExtra("outTradeNo"));
		layout.addView(tradeNo);
		Button pay = new Button(this);
		pay.setText("支付");
		layout.addView(pay);
		final TextView result = new TextView(this);
		layout.addView(result);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Alipay's demo hands the order to PayTask and shows the wallet's answer; this
				// stub never pays, and its answer comes only from the test flag.
				String text = answerPaid ? "支付成功" : "支付失败：未付款";
				result.setText(text);
				Toast.makeText(PayDemoActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
		setContentView(layout);
	}
}
