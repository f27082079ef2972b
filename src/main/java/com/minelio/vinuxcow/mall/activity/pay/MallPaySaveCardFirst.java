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
 * 储蓄卡首次支付：填写卡号、持卡人、身份证和手机号，先校验卡号再支付
 */
public class MallPaySaveCardFirst extends Activity implements View.OnClickListener {

	private String gatewayId;
	private String dealId;
	private String cherryId;
	private EditText cardno;
	private EditText owner;
	private EditText idcard;
	private EditText phone;
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_pay_save_card_first);
		gatewayId = getIntent().getStringExtra("gatewayId");
		dealId = getIntent().getStringExtra("dealId");
		cherryId = getIntent().getStringExtra("cherryId");
		((TextView) findViewById(R.id.mall_savecard_bank)).setText(getIntent().getStringExtra("bankName"));
		cardno = (EditText) findViewById(R.id.mall_savecard_cardno);
		owner = (EditText) findViewById(R.id.mall_savecard_owner);
		idcard = (EditText) findViewById(R.id.mall_savecard_idcard);
		phone = (EditText) findViewById(R.id.mall_savecard_phone);
		ImageButton back = (ImageButton) findViewById(R.id.mall_savecard_back);
		back.setOnClickListener(this);
		Button commit = (Button) findViewById(R.id.mall_savecard_commit);
		commit.setOnClickListener(this);
		ActivityUtil.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_savecard_back:
			finish();
			break;
		case R.id.mall_savecard_commit:
			if ("".equals(cardno.getText().toString().trim()) || "".equals(owner.getText().toString().trim())
					|| "".equals(idcard.getText().toString().trim()) || "".equals(phone.getText().toString().trim())) {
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
					resbody = biz.getSaveCartFirstResult(getString(R.string.getSaveCardFirst), dealId, cherryId, card,
							"01", idcard.getText().toString().trim(), owner.getText().toString().trim(),
							phone.getText().toString().trim(), gatewayId);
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
			MallPayResult.show(MallPaySaveCardFirst.this, (String) msg.obj);
		}
	};
}
