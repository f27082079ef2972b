/*
 * Shows an order's amount, the user's available balance, its order codes and closing time, and
 * lets the user pay by balance, post/scan or quick payment. On open, getBalance sends the
 * journalCode from the launching Intent on a worker thread. handleBalance fills the fields and
 * views from a "1000" reply and retries up to three times on other outcomes. Balance and scan
 * payment open their screens with the stored values, while quick payment runs payType, whose reply
 * in handleCard opens MallChooseCard, MallPayChooseBoundCard or both. cherryId and dealId, which
 * every payment path sends, come only from the balance reply or from saved state.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.util.ActivityUtil;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallPay extends Activity implements View.OnClickListener {
	
	/**
	 * Kept as the server's strings and parsed to Double only for the balance comparison.
	 */
	private String availableAmount;
	private String journalCode;
	private String msgs;
	private List<String> orderCodes = new ArrayList<String>();
	private String amount;
	private String cherryId;
	private String dealId;
	private String ddl;
	private String dealTime;
	private TextView orderNum;
	private TextView tv_amount;
	private TextView avaiAmount;
	private TextView tv_ddl;
	
	//查询订单的请求次数
	private int requestCount = 1;
	/**
	 * Replaced by each showWaitDialog call; both handlers dismiss whichever dialog is current.
	 */
	private LoadingDialog loadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_pay);
		initView();
		// The fetch starts inside getIntentData, after initView has bound the TextViews that
		// handleBalance writes.
		getIntentData();
		ActivityUtil.getInstance().addActivity(this);
	}
	
	private void getIntentData() {
		journalCode = getIntent().getStringExtra("journalCode");
		Log.v("test", "订单号："+journalCode);
		new Thread(getBalance).start();
		// Shown after the thread starts, but the reply is handled on the main thread only after
		// onCreate returns, so loadDialog is set by then.
		showWaitDialog();
	}
	private void initView(){
		LinearLayout pay_balance = (LinearLayout)findViewById(R.id.mall_pay_balance);
		pay_balance.setOnClickListener(this);
		LinearLayout pay_post = (LinearLayout)findViewById(R.id.mall_pay_post);
		pay_post.setOnClickListener(this);
		LinearLayout pay_quick = (LinearLayout)findViewById(R.id.mall_pay_quick);
		pay_quick.setOnClickListener(this);
		ImageButton back = (ImageButton)findViewById(R.id.mall_pay_back);
		back.setOnClickListener(this);
		Button test = (Button)findViewById(R.id.test);
		test.setOnClickListener(this);
		
		tv_amount = (TextView)findViewById(R.id.mall_pay_amount);
		orderNum = (TextView)findViewById(R.id.mall_pay_orderNum);
		avaiAmount = (TextView)findViewById(R.id.mall_pay_avaiamount);
		tv_ddl = (TextView)findViewById(R.id.mall_pay_ddl);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mall_pay_back:
			finish();
			break;
		case R.id.mall_pay_balance:
			// amount and availableAmount are set only by a "1000" balance reply or from saved
			// state; before that the order is not known yet.
			if(availableAmount == null || amount == null){
				ToastUtil.showToast(MallPay.this, "查询订单失败,请检查网络设置");
				break;
			}
			Double avai = Double.parseDouble(availableAmount);
			Double amon = Double.parseDouble(amount);
			// A balance equal to the amount suffices, e.g. 100.00 against 100.00.
			if(avai >= amon){
				/***
				 *	支付方式类型：余额支付 mall_pay_balance--->MallPayBalance
				 * */
				Intent balance = new Intent(MallPay.this,MallPayBalance.class);
				balance.putExtra("cherryId", cherryId);
				balance.putExtra("amount", amount);
				balance.putExtra("dealId", dealId);
				balance.putExtra("availableAmount", availableAmount);
				startActivity(balance);
			}else{
				ToastUtil.showToast(MallPay.this, "对不起，您的余额不足！");
			}
			break;
		// No check runs first here, unlike balance payment, so the four extras are whatever the
		// balance reply or saved state set, possibly null.
		case R.id.mall_pay_post:
			/***
			 *	支付方式类型：邮局支付 mall_pay_post,扫码支付--->MallPayScan
			 * */
			Intent post = new Intent(MallPay.this,MallPayScan.class);
			post.putExtra("cherryId", cherryId);
			post.putExtra("amount", amount);
			post.putExtra("dealId", dealId);
			post.putExtra("availableAmount", availableAmount);
			startActivity(post);
			
			break;
		case R.id.mall_pay_quick:
			/***
			 *	支付方式类型：快捷支付 mall_pay_quick
			 * */
			new Thread(payType).start();
			// The dialog stays up until handleCard dismisses it, also for a null reply, which
			// shows nothing else.
			showWaitDialog();
			break;
		}
	}
	
	//显示加载对话框
	private void showWaitDialog() {
		loadDialog = new LoadingDialog(MallPay.this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; false is returned for every key, back included.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only these six strings are saved; ddl, dealTime, orderCodes and requestCount are not.
		outState.putString("journalCode", journalCode);
		outState.putString("amount", amount);
		outState.putString("cherryId", cherryId);
		outState.putString("dealId", dealId);
		outState.putString("availableAmount", availableAmount);
		outState.putString("msgs", msgs);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			journalCode = savedInstanceState.getString("journalCode");
			amount = savedInstanceState.getString("amount");
			cherryId = savedInstanceState.getString("cherryId");
			dealId = savedInstanceState.getString("dealId");
			availableAmount = savedInstanceState.getString("availableAmount");
			msgs = savedInstanceState.getString("msgs");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	Runnable payType = new Runnable(){
		@Override
		public void run() {
			// dealId and cherryId stay null until a balance reply or saved state has set them.
			String resbody = MallUtil.getPayTypeInfos(getString(R.string.payType),dealId,cherryId);
			Message msg = new Message();
			msg.obj = resbody;
			handleCard.sendMessage(msg);
		}
		
	};
	
	Handler handleCard = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			// No null check is needed because payType is started only right before showWaitDialog,
			// so loadDialog is set.
			loadDialog.dismiss();
			if(resbody != null){
				try {
					JSONObject obj = new JSONObject(resbody);
					JSONArray array = obj.optJSONArray("gateways");
					JSONArray arrays = obj.optJSONArray("bindlist");
					String resultCode = obj.optString("resultCode");
					// This local msgs hides the field of the same name, so the field keeps its
					// earlier value.
					String msgs = obj.optString("msg");
					// A "0000" result only adds a toast; the gateways and bindlist checks below
					// still run.
					if("0000".equals(resultCode)){
						ToastUtil.showToast(MallPay.this, "对不起，"+msgs);
					}
					// Both branches can run: a reply with both arrays opens two screens, the
					// bound-card one last.
					if(array != null){
						//跳转可添加银行卡列表
						Log.v("test", "可添加卡数:"+array.length());
						Intent intent = new Intent(MallPay.this,MallChooseCard.class);
						intent.putExtra("cherryId", cherryId);
						intent.putExtra("dealId", dealId);
						startActivity(intent);
					}
					if(arrays != null){
						//跳转已绑定银行卡列表
						Log.v("test", "已绑定卡数:"+arrays.length());
						Intent intent = new Intent(MallPay.this,MallPayChooseBoundCard.class);
						// The bound-card screen gets the whole raw reply rather than parsed
						// entries.
						intent.putExtra("resbody", resbody);
						intent.putExtra("cherryId", cherryId);
						intent.putExtra("dealId", dealId);
						startActivity(intent);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	};
	
	
	Runnable getBalance = new Runnable(){
		@Override
		public void run() {
			String resbody = MallUtil.getPayTypeInfo(getString(R.string.getPayTypeInfo),journalCode);
			Message msg = new Message();
			msg.obj = resbody;
			handleBalance.sendMessage(msg);
		}
		
	};
	
	Handler handleBalance = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			// Retries started below show no new dialog, so only the first reply has a shown dialog
			// to close.
			if(loadDialog != null){
				loadDialog.dismiss();
			}
			if(resbody != null){
				try {
					JSONObject obj = new JSONObject(resbody);
					String resultCode = obj.getString("resultCode");
					// Only "1000" fills the screen. Other codes, and "1001" once requestCount
					// passes 3, change nothing.
					if("1000".equals(resultCode)){
						// ddl and dealTime both take "dealTime"; ddl is the one the closing notice
						// shows.
						ddl = obj.getString("dealTime");
						amount = obj.getString("amount");
						cherryId = obj.getString("cherryId");
						dealId = obj.getString("dealId");
						availableAmount = obj.getString("availableAmount");
						dealTime = obj.getString("dealTime");
						// getJSONArray throws if orderCodeList is missing, so the catch below
						// retries even though the fields above were already set.
						JSONArray array = obj.getJSONArray("orderCodeList");
						int len = array.length();
						String orders = "";
						for (int i=0; i<len; i++) {  
							String orderCode = (String)array.get(i);
							orders = orders+orderCode + "\n";
							orderCodes.add(orderCode);
						}
						// Drops the trailing newline: "A\nB\n" becomes "A\nB". An empty list has none.
						if (len > 0) orders = orders.substring(0,orders.length()-1);
						orderNum.setText(orders);
						tv_amount.setText("￥"+amount);
						avaiAmount.setText("￥"+availableAmount);
						tv_ddl.setText("交易将于 "+ddl+" 后关闭，请及时付款");
					}else if("1001".equals(resultCode) && requestCount <= 3){
						msgs = obj.getString("msg");
						ToastUtil.showToast(MallPay.this, msgs);
						// The new reply is handled on the main thread after this method returns,
						// so it sees the incremented count.
						new Thread(getBalance).start();
						requestCount++;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					if(requestCount <= 3){
						new Thread(getBalance).start();
						requestCount ++;
					}
				}
			}else{
				// A null reply always shows this toast, also after the retries run out.
				ToastUtil.showToast(MallPay.this, "查询订单失败,请检查网络设置");
				if(requestCount <= 3){
					new Thread(getBalance).start();
					requestCount ++;
				}
			}
		}
		
	};
}
