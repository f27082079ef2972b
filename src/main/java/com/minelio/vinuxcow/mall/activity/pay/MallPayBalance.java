/*
 * Pays a deal from the account balance. onCreate reads cherryId, amount, dealId and
 * availableAmount from the intent and shows the two sums. The commit button starts payBalance on a
 * worker thread and shows a loading dialog that a touch outside cannot close. The worker posts the
 * server reply to handlePay, which closes the dialog and passes the reply to MallPayResult.show.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.HttpClientUtils;
import com.minelio.vinuxcow.util.ActivityUtil;
import com.minelio.vinuxcow.util.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额支付：用账户余额支付该笔交易
 */
public class MallPayBalance extends Activity implements View.OnClickListener {

	private String cherryId;
	private String amount;
	private String dealId;
	private String availableAmount;
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_pay_by_balance);
		// Every extra is read as a string. A missing one stays null, so the screen would show
		// ￥null.
		cherryId = getIntent().getStringExtra("cherryId");
		amount = getIntent().getStringExtra("amount");
		dealId = getIntent().getStringExtra("dealId");
		availableAmount = getIntent().getStringExtra("availableAmount");
		((TextView) findViewById(R.id.mall_paybalance_amount)).setText("￥" + amount);
		((TextView) findViewById(R.id.mall_paybalance_avai)).setText("￥" + availableAmount);
		ImageButton back = (ImageButton) findViewById(R.id.mall_paybalance_back);
		back.setOnClickListener(this);
		Button commit = (Button) findViewById(R.id.mall_paybalance_commit);
		commit.setOnClickListener(this);
		// Registers this screen with the ActivityUtil singleton, which MallPayResult asks to exit
		// after a successful payment.
		ActivityUtil.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_paybalance_back:
			finish();
			break;
		case R.id.mall_paybalance_commit:
			// 余额支付
			new Thread(payBalance).start();
			// Safe to create after starting the thread: handlePay runs on the main thread only
			// after this click handler returns, so loadDialog is set before dismiss is called.
			loadDialog = new LoadingDialog(this);
			loadDialog.setCanceledOnTouchOutside(false);
			loadDialog.show();
			break;
		}
	}

	/**
	 * Runs off the main thread because HttpClientUtils.execute waits on the network. It reads only
	 * fields set in onCreate.
	 */
	Runnable payBalance = new Runnable() {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("dealId", dealId);
			params.put("cherryId", cherryId);
			params.put("amount", amount);
			Message msg = new Message();
			// The reply, null or not, goes to the handler, and MallPayResult.show treats null or
			// empty as a network failure.
			msg.obj = HttpClientUtils.execute(params, getString(R.string.payByBalance));
			handlePay.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch the dialog and views.
	 */
	Handler handlePay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			MallPayResult.show(MallPayBalance.this, (String) msg.obj);
		}
	};
}
