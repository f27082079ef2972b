/*
 * Shared first-time card payment screen. Subclasses supply the layout and the final pay call, and
 * onCreate reads gatewayId, dealId, cherryId and bankName from the intent. On commit, when all
 * four fields are non-blank, payRun checks the card number with bankCardCheck on a worker thread.
 * Only on resultCode 1000 does it call pay with the trimmed fields. Whichever reply came last goes
 * to handlePay, which closes the dialog and passes it to MallPayResult.show.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.adapter.MallPayBiz;
import com.minelio.vinuxcow.mall.adapter.MallPayBizImpl;
import com.minelio.vinuxcow.util.ActivityUtil;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次用卡支付（储蓄卡、信用卡）：填写卡号、两项卡信息和手机号，先校验卡号再支付
 */
abstract class MallPayCardFirst extends Activity implements View.OnClickListener {

	/**
	 * Protected so the subclasses can pass them into their pay call.
	 */
	protected String gatewayId;
	protected String dealId;
	protected String cherryId;
	private EditText cardno;
	private EditText field1;
	private EditText field2;
	private EditText phone;
	private LoadingDialog loadDialog;

	/** 本页面的布局 */
	abstract int layout();

	/** 卡号校验通过后提交支付，返回支付服务的应答 */
	abstract String pay(MallPayBiz biz, String card, String field1, String field2, String phone);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Each subclass layout must contain the mall_card_* ids looked up below, or findViewById
		// returns null and setting the listeners throws.
		setContentView(layout());
		gatewayId = getIntent().getStringExtra("gatewayId");
		dealId = getIntent().getStringExtra("dealId");
		cherryId = getIntent().getStringExtra("cherryId");
		((TextView) findViewById(R.id.mall_card_bank)).setText(getIntent().getStringExtra("bankName"));
		cardno = (EditText) findViewById(R.id.mall_card_cardno);
		field1 = (EditText) findViewById(R.id.mall_card_field1);
		field2 = (EditText) findViewById(R.id.mall_card_field2);
		phone = (EditText) findViewById(R.id.mall_card_phone);
		findViewById(R.id.mall_card_back).setOnClickListener(this);
		findViewById(R.id.mall_card_commit).setOnClickListener(this);
		ActivityUtil.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_card_back:
			finish();
			break;
		case R.id.mall_card_commit:
			// Text is trimmed first, so a field holding only spaces counts as empty, shows the
			// toast and sends nothing.
			if ("".equals(text(cardno)) || "".equals(text(field1)) || "".equals(text(field2)) || "".equals(text(phone))) {
				ToastUtil.showToast(this, "请填写完整的银行卡信息");
			} else {
				new Thread(payRun).start();
				loadDialog = new LoadingDialog(this);
				loadDialog.setCanceledOnTouchOutside(false);
				loadDialog.show();
			}
			break;
		}
	}

	/**
	 * Trims the text, so the values sent carry no leading or trailing spaces.
	 */
	private static String text(EditText field) {
		return field.getText().toString().trim();
	}

	/**
	 * 先校验卡号，通过后再提交支付；校验不通过时把校验的应答交给handlePay
	 */
	Runnable payRun = new Runnable() {
		@Override
		public void run() {
			MallPayBiz biz = new MallPayBizImpl();
			String card = text(cardno);
			String resbody = biz.bankCardCheck(getString(R.string.bankCardCheck), card);
			try {
				// A check reply that is not valid JSON makes the constructor throw JSONException.
				// pay is then skipped, and the raw check reply is passed on.
				if ("1000".equals(new JSONObject(resbody).optString("resultCode"))) {
					// Replaces resbody, so the handler receives the payment reply rather than the
					// check reply.
					resbody = pay(biz, card, text(field1), text(field2), text(phone));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = resbody;
			handlePay.sendMessage(msg);
		}
	};

	/**
	 * Bound to the main thread at construction, so the dialog and toast are touched only there.
	 */
	Handler handlePay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			MallPayResult.show(MallPayCardFirst.this, (String) msg.obj);
		}
	};
}
