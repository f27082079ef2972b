/*
 * Runs the phone top-up screen: it loads a list of denominations and a reimbursement rate from the
 * server, lets the user type or pick a number and choose one of eight denomination buttons, checks
 * the number with the server, and turns the result into an order. Network calls run on worker
 * threads or AsyncTastHttp and report back through Handler fields, which update the views on the
 * UI thread. Shared fields carry the state between steps: phoneNums and money feed the validation
 * request, its reply sets canCharge, payMoney and errorTips, and the pay button reads all of them.
 * Button index i in btnlist matches entry i in chargeList. A successful order opens MallPay with
 * the returned journal code and closes this screen.
 */
package com.minelio.vinuxcow.phonecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;
import com.minelio.vinuxcow.phonecharge.entity.PhoneChargeInfo;
import com.minelio.vinuxcow.phonecharge.entity.PhoneChargeUtil;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值界面
 * */
public class PhoneChargeMain extends Activity implements View.OnClickListener {

	private String loginId;// 用户id
	private String mediaId;// 媒体id
	/**
	 * Price from the last passing validation reply. Every validation reply first resets it to
	 * null, and the pay button refuses to order while it is null.
	 */
	private String payMoney;// true状态下的面额
	private List<PhoneChargeInfo> chargeList;// 充值列表信息
	private EditText phoneNum;// 输入的手机号码
	/**
	 * Trimmed text of phoneNum, refreshed on every edit; its length of 11 gates both validation
	 * and payment.
	 */
	private String phoneNums;
	private Button delete;// 删除号码按钮
	private LoadingDialog loadDialog;//显示等待dialog
	/**
	 * Set only by a failing validation reply, so it can still hold text from an earlier check.
	 */
	private String errorTips;	// 不能充值报错信息
	private TextView location;// 手机归属地
	/**
	 * Starts at 50 before any button is pressed, then is copied from the chosen chargeList entry
	 * in changeBack.
	 */
	private double money = 50;//充值的面额
	/**
	 * Buttons are added in onClick position order, 0 for the 50 button through 7 for other3,
	 * matching the chargeList index they display.
	 */
	private List<View> btnlist = new ArrayList<View>();// 按钮的集合
	private TextView price;// 充值某个信息下 的面额
	/**
	 * Cleared only by a validation reply whose validatePass is false, and set back to true by the
	 * next reply.
	 */
	private boolean canCharge = true;// 可不可以充值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.phonecharge_main);
		initView();
		// The user and media ids read here are sent with every order; a missing key gives an empty
		// string.
		SharedPreferences uName = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		this.loginId = uName.getString("userId", "");
		this.mediaId = uName.getString("mediaId", "");
		// 获取充值列表信息
		showWaitDialog();	//显示等待dialog
		// The denomination list loads off the UI thread, and its handler dismisses the dialog
		// shown just above.
		new Thread(getChargeList).start();
		// 添加网络请求 获取填报销比例
		HashMap<String, String> map = new HashMap<String, String>();
		// The rate request sends an empty parameter map and reports to getFundRate, which uses no
		// wait dialog.
		new AsyncTastHttp(getFundRate,getString(R.string.getbili)).execute(new HashMap[] { map });
	}

	private void initView() {
		TextView tip2 = (TextView) findViewById(R.id.phonecharge_main_tip2);
		tip2.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 返回
		ImageButton back = (ImageButton) findViewById(R.id.phontcharge_main_back);
		back.setOnClickListener(this);
		// 通讯录按钮
		Button contact = (Button) findViewById(R.id.img_Obtain_phone);
		contact.setOnClickListener(this);
		// 删除号码
		delete = (Button) findViewById(R.id.img_Obtain_delete);
		delete.setOnClickListener(this);
		// 归属地、面额和手机号码
		location = (TextView) findViewById(R.id.phontcharge_text_location);
		price = (TextView) findViewById(R.id.phontcharge_text_money);
		phoneNum = (EditText) findViewById(R.id.edit_phone);
		phoneNum.addTextChangedListener(new TextWatcher() {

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
				// Runs after every edit, including setText from the delete button and the contact
				// picker. Exactly 11 characters start a server check; any other length only hides
				// the location and leaves canCharge and payMoney as the last check set them.
				phoneNums = phoneNum.getText().toString().trim();
				if (11 == phoneNums.length()) {
					Log.v("test", phoneNums);
					showWaitDialog();
					new Thread(getLocation).start();
				} else {
					location.setVisibility(View.INVISIBLE);
				}
				// 如果字符大于0 则显示删除提示
				if (phoneNums.length() > 0) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 支付按钮
		Button commit = (Button) findViewById(R.id.phontcharge_main_paybutton);
		commit.setOnClickListener(this);
		// 50
		Button btn50 = (Button) findViewById(R.id.phonecharge_main_50);
		btn50.setOnClickListener(this);
		btnlist.add(btn50);
		// 100
		Button btn100 = (Button) findViewById(R.id.phonecharge_main_100);
		btn100.setOnClickListener(this);
		btnlist.add(btn100);
		// 200
		Button btn200 = (Button) findViewById(R.id.phonecharge_main_200);
		btn200.setOnClickListener(this);
		btnlist.add(btn200);
		// 300
		Button btn300 = (Button) findViewById(R.id.phonecharge_main_300);
		btn300.setOnClickListener(this);
		btnlist.add(btn300);
		// 500
		Button btn500 = (Button) findViewById(R.id.phonecharge_main_500);
		btn500.setOnClickListener(this);
		btnlist.add(btn500);
		// 其余的面额未知
		Button other1 = (Button) findViewById(R.id.phonecharge_main_other1);
		other1.setOnClickListener(this);
		btnlist.add(other1);
		Button other2 = (Button) findViewById(R.id.phonecharge_main_other2);
		other2.setOnClickListener(this);
		btnlist.add(other2);
		Button other3 = (Button) findViewById(R.id.phonecharge_main_other3);
		other3.setOnClickListener(this);
		btnlist.add(other3);

		new Thread(new Runn("123")).start();
	}

	class Runn implements Runnable {
		private  String ss;
		public Runn(String text) {
			this.ss=text;	
		}

		@Override
		public void run() {
			String ss=this.ss;
		}

	}

	@Override
	public void onClick(View v) {
		// The eight denomination cases pass their button's position, which changeBack uses to
		// index both btnlist and chargeList.
		switch (v.getId()) {
		case R.id.phontcharge_main_back:// 返回
			finish();
			break;
		case R.id.img_Obtain_delete:// 删除号码
			phoneNum.setText("");
			break;
		case R.id.img_Obtain_phone:// 选择联系人
			startActivityForResult(new Intent(PhoneChargeMain.this,ChooseContact.class), 0);
			break;
		case R.id.phonecharge_main_50:// 50
			changeBack(0);
			break;
		case R.id.phonecharge_main_100:// 100
			changeBack(1);
			break;
		case R.id.phonecharge_main_200:// 200
			changeBack(2);
			break;
		case R.id.phonecharge_main_300:// 300
			changeBack(3);
			break;
		case R.id.phonecharge_main_500:// 500
			changeBack(4);
			break;
		case R.id.phonecharge_main_other1:// 其余的面额
			changeBack(5);
			break;
		case R.id.phonecharge_main_other2:// 其余的面额
			changeBack(6);
			break;
		case R.id.phonecharge_main_other3:// 其余的面额
			changeBack(7);
			break;
		case R.id.phontcharge_main_paybutton:// 付钱
			// An order is placed only when the number has 11 characters, the last check allowed
			// charging and supplied a price; each failed condition shows its own toast instead.
			if (phoneNums!=null&&11 == phoneNums.length()) { // 手机号码为11位
				if (canCharge) {// 可以充值 判断支付金额payMoney;
					if (payMoney != null) {
						SharedPreferences user_info = getSharedPreferences("userInfo", MODE_PRIVATE);
						String phoneNum=user_info.getString("certificationMobile", "");
						// Only the literal text "null" under certificationMobile blocks the order;
						// an empty or missing value passes.
						if("null".equals(phoneNum)){
							ToastUtil.showToast(this, "您的手机未验证，请您去PC端验证手机号");
							break;
						}
						//生成订单
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("mobile", phoneNums);
						// The face value is truncated to an int, so money 100.0 is sent as "100",
						// while price is the server's validated price string.
						map.put("value", "" + (int) money);
						map.put("price", payMoney);
						map.put("assId", mediaId);
						map.put("userId", loginId);
						new AsyncTastHttp(pushMobileOrder,getString(R.string.pushMobileOrderToCart)).execute(new HashMap[] { map });
						showWaitDialog();	//显示等待dialog
					} else {
						ToastUtil.showToast(this, "对不起,您的社区没有提供充值服务");
					}
				} else {
					ToastUtil.showToast(this, errorTips);
				}
			} else { // 请输入真确的手机号
				ToastUtil.showToast(this, "请您输入正确手机号");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 修改背景颜色，并重置金额
	 * */
	private void changeBack(int position) {
		// 颜色重设
		for (int i = 0; i < btnlist.size(); i++) {
			// Every button gets the unselected background first, so only the chosen one ends up
			// marked.
			btnlist.get(i).setBackgroundResource(
					R.drawable.mall_detail_select2);
		}
		btnlist.get(position).setBackgroundResource(
				R.drawable.mall_detail_select);
		// With a full 11-character number the price comes from a fresh validation for the new
		// value; otherwise the entry's range is shown, e.g. top 49.5 and bottom 50 display as
		// "49.5-50.0".
		money = chargeList.get(position).getValue();
		if (phoneNums != null && 11 == phoneNums.length()) {
			showWaitDialog();	//显示等待dialog
			new Thread(getLocation).start();
		} else {
			price.setText(chargeList.get(position).getTop() + "-"
					+ chargeList.get(position).getBottom());
		}
	}

	/**
	 * 获取手机号的返回值
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with data is handled; setText fires the text watcher, so an
		// 11-character number from the contact screen is validated at once.
		switch (resultCode) {
		case 0:
			if (data != null) {
				String phoneNums = data.getStringExtra("phoneNum");
				phoneNum.setText(phoneNums);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取手机归属地
	 * */
	Runnable getLocation = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mobile", phoneNums);
			// Here the raw double is sent, so a value of 100 goes out as "100.0", unlike the
			// truncated value in the order.
			map.put("value", "" + money);
			String resbody = PhoneChargeUtil.getWebInfo(getString(R.string.validateMobile),
					map);
			Log.v("test", "归属地 " + resbody);
			Message msg = new Message();
			msg.obj = resbody;
			// The Handler was created with the activity on the UI thread, so the reply is handled
			// where the views may be touched.
			handleLocation.sendMessage(msg);
		}
	};
	/**
	 * 获取手机归属地的返回信息
	 * */
	Handler handleLocation = new Handler() {
		public void handleMessage(android.os.Message msg) {
			final String resbody = (String) msg.obj;
			loadDialog.dismiss();//去掉等待dialog
			// Every reply first drops the previous check's result, so a failed or unparsable one
			// leaves no earlier price to order with.
			canCharge = true;
			payMoney = null;
			if (null != resbody) {
				try {
					JSONObject obj = new JSONObject(resbody);
					int status = obj.optInt("status");
					String message = obj.optString("message");
					// With status 200, validatePass true shows the location and price and keeps
					// that price for the order. False blocks charging and shows errorMessage, or
					// repeatMessage when errorMessage is empty or the text "null"; if both are
					// empty, errorTips keeps its earlier text.
					if (200 == status) {// 请求正确
						JSONObject json = obj.getJSONObject("result");
						boolean pass=json.getBoolean("validatePass");
						if(pass){
							canCharge=true;
							location.setVisibility(View.VISIBLE);
							location.setText(json.getString("location"));
							price.setText(json.getString("price"));
							payMoney=json.getString("price");
						}else{
							canCharge=false;
							location.setVisibility(View.VISIBLE);
							String repeatMessage=json.getString("repeatMessage");
							String errorMessage=json.getString("errorMessage");
							if(errorMessage==null||"".equals(errorMessage)||"null".equals(errorMessage)){
								if(repeatMessage!=null&&!"".equals(repeatMessage)){//状态一
									location.setText(repeatMessage);
									ToastUtil.showToast(PhoneChargeMain.this,repeatMessage);
									errorTips=repeatMessage;
								}
							}else{
								//不能重复充值  状态二
								location.setText(errorMessage);
								ToastUtil.showToast(PhoneChargeMain.this,errorMessage);
								errorTips=errorMessage;
							}
						}
					} else {
						// 不正确信息
						ToastUtil.showToast(PhoneChargeMain.this, message);
					}
				} catch (JSONException e) {
					// A reply that fails to parse before canCharge or payMoney is set is only
					// logged; the reset above then makes the pay button show the no-service toast.
					e.printStackTrace();
				}
			} else {
				// 网络连接有误，请稍后再试
				ToastUtil.showToast(PhoneChargeMain.this, "网络连接有误，请稍后再试");
			}
		};
	};
	/**
	 * 获取充值列表集合
	 * */
	Runnable getChargeList = new Runnable() {
		@Override
		public void run() {
			HashMap<String, String> map = new HashMap<String, String>();
			String resbody = PhoneChargeUtil.getWebInfo(getString(R.string.denominationList),
					map);
			Log.v("test", "充值列表 " + resbody);
			Message msg = new Message();
			msg.obj = resbody;
			handleChargeList.sendMessage(msg);
		}
	};
	/**
	 * 获取充值列表的返回值
	 * */
	Handler handleChargeList = new Handler() {
		public void handleMessage(android.os.Message msg) {
			final String resbody = (String) msg.obj;
			loadDialog.dismiss();//去掉等待dialog
			if (null != resbody) {
				try {
					JSONObject obj = new JSONObject(resbody);
					int status = obj.optInt("status");
					String message = obj.optString("message");
					if (200 == status) {// 请求正确
						// The list is rebuilt from scratch, and each entry also labels and reveals
						// the button at the same index, e.g. value 50 shows as "50.0". Buttons
						// past the end of the list keep their layout visibility.
						chargeList = new ArrayList<PhoneChargeInfo>();
						JSONArray result = obj.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							PhoneChargeInfo pcf = new PhoneChargeInfo();
							pcf.setTop(result.getJSONObject(i).getDouble("top"));
							pcf.setBottom(result.getJSONObject(i).getDouble(
									"bottom"));
							pcf.setValue(result.getJSONObject(i).getDouble(
									"value"));
							Button btn = (Button) btnlist.get(i);
							btn.setText(result.getJSONObject(i)
									.getDouble("value")
									+ "");
							btn.setVisibility(View.VISIBLE);
							chargeList.add(pcf);
						}
						// Before any selection, the price shows the first entry's range. An empty
						// result array shows none.
						if (chargeList.size() > 0) {
							price.setText(chargeList.get(0).getTop() + "-"
									+ chargeList.get(0).getBottom());
						}
					} else {
						// 不正确信息
						ToastUtil.showToast(PhoneChargeMain.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 网络连接有误，请稍后再试
				ToastUtil.showToast(PhoneChargeMain.this, "网络连接有误，请稍后再试");
			}
		};
	};
	/**
	 * 获取充值订单的返回值
	 * */
	Handler pushMobileOrder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			loadDialog.dismiss();//去掉等待dialog
			if (result != null) {
				Log.v("test", "手机充值确认  " + result);
				try {
					JSONObject json = new JSONObject(result);
					// getInt throws when status is missing, so such a reply is only logged.
					int status = json.getInt("status");
					String message = json.optString("message");
					if(200==status){
						JSONObject json2 = json.getJSONObject("result");
						String journalCode = json2.getString("journalCode");
						Log.v("minelio", "journalCode :  "+journalCode);
						// An empty journalCode leaves this screen open with no message.
						if (journalCode.length() > 0) {
							Intent intent = new Intent(PhoneChargeMain.this,
									MallPay.class);
							intent.putExtra("journalCode", journalCode);
							startActivity(intent);
							finish();
						}
					}else{// 不正确信息
						ToastUtil.showToast(PhoneChargeMain.this, "对不起,"+message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil
						.showToast(PhoneChargeMain.this, "对不起,请您检查网络设置");
			}
		}
	};
	/**
	 * 获取充值报销比例的返回值
	 * */
	Handler getFundRate = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resbody = (String) msg.obj;
			Log.v("test", "充值报销比例 " + resbody);
			if (null != resbody) {
				try {
					JSONObject obj = new JSONObject(resbody);
					int status = obj.getInt("status");
					if (200 == status) {// 请求正确
						// The result is shown with a percent sign appended, e.g. 5 becomes "5%";
						// non-200 replies and parse failures leave the label unchanged.
						String rate = obj.getString("result");
						TextView rates = (TextView) findViewById(R.id.phonecharge_fund);
						rates.setText(rate + "%");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	/**
	 * 显示等待dialog
	 * */
	private void showWaitDialog() {
		// Each call builds a new dialog and overwrites loadDialog, and each handler dismisses
		// whichever dialog the field holds when its reply arrives; touching outside the dialog
		// does not close it.
		loadDialog = new LoadingDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
}
