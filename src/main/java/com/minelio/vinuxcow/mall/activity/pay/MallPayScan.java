/*
 * Shows the deal id and amount from the intent so the user can pay at a post office counter. It
 * sends no request, and unlike the other pay screens it does not register with ActivityUtil.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minelio.vinuxcow.R;

/**
 * 邮局支付：显示交易号和金额，到邮局柜台付款
 */
public class MallPayScan extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A missing amount extra would show as ￥null, because it is concatenated directly.
		setContentView(R.layout.mall_pay_scan);
		((TextView) findViewById(R.id.mall_payscan_deal)).setText(getIntent().getStringExtra("dealId"));
		((TextView) findViewById(R.id.mall_payscan_amount)).setText("￥" + getIntent().getStringExtra("amount"));
		ImageButton back = (ImageButton) findViewById(R.id.mall_payscan_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes this screen and leaves the rest of the flow in place.
				finish();
			}
		});
	}
}
