package com.minelio.vinuxcow.mall.activity.pay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
 * 信用卡首次支付：填写卡号、有效期、卡背面后三位和手机号，先校验卡号再支付
 */
public class MallPayCreditCardFirst extends Activity implements View.OnClickListener {

	private String gatewayId;
	private String dealId;
	private String cherryId;
	private EditText cardno;
	private EditText validthru;
	private EditText cvv2;
	private EditText phone;
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_pay_credit_card_first);
		gatewayId = getIntent().getStringExtra("gatewayId");
		dealId = getIntent().getStringExtra("dealId");
		cherryId = getIntent().getStringExtra("cherryId");
		((TextView) findViewById(R.id.mall_creditcard_bank)).setText(getIntent().getStringExtra("bankName"));
		cardno = (EditText) findViewById(R.id.mall_creditcard_cardno);
		validthru = (EditText) findViewById(R.id.mall_creditcard_validthru);
		cvv2 = (EditText) findViewById(R.id.mall_creditcard_cvv2);
		phone = (EditText) findViewById(R.id.mall_creditcard_phone);
		ImageButton back = (ImageButton) findViewById(R.id.mall_creditcard_back);
		back.setOnClickListener(this);
		Button commit = (Button) findViewById(R.id.mall_creditcard_commit);
		commit.setOnClickListener(this);
		ActivityUtil.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_creditcard_back:
			finish();
			break;
		case R.id.mall_creditcard_commit:
			if ("".equals(cardno.getText().toString().trim()) || "".equals(validthru.getText().toString().trim())
					|| "".equals(cvv2.getText().toString().trim()) || "".equals(phone.getText().toString().trim())) {
				ToastUtil.showToast(this, "请填写完整的银行卡信息");
			} else {
				new Thread(pay).start();
				loadDialog = new LoadingDialog(this);
				loadDialog.setCanceledOnTouchOutside(false);
				loadDialog.show();
			}
			break;
		}
	}

	/**
	 * 先校验卡号，通过后再提交支付；校验不通过时把校验的应答交给handlePay
	 */
	Runnable pay = new Runnable() {
		@Override
		public void run() {
			MallPayBiz biz = new MallPayBizImpl();
			String card = cardno.getText().toString().trim();
			String resbody = biz.bankCardCheck(getString(R.string.bankCardCheck), card);
			try {
				if ("1000".equals(new JSONObject(resbody).optString("resultCode"))) {
					resbody = biz.getCreditCardFirst(getString(R.string.getCreditCardFirst), dealId, cherryId, card,
							cvv2.getText().toString().trim(), phone.getText().toString().trim(),
							validthru.getText().toString().trim(), gatewayId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = resbody;
			handlePay.sendMessage(msg);
		}
	};

	Handler handlePay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDialog.dismiss();
			MallPayResult.show(MallPayCreditCardFirst.this, (String) msg.obj);
		}
	};
}
