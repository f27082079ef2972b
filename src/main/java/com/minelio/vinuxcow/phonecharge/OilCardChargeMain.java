/*
 * Runs the oil card top-up screen: onCreate shows a wait dialog and starts two worker threads, one
 * for the denomination list and one for the refund rate, whose replies return through main-thread
 * Handlers that fill chargeList, the price label and the rate label. Typing a 19-character card
 * number starts a lookup thread whose reply sets oilCardNumFlag and oilCardName. An 11-character
 * phone number is checked by regex into canCharge. The pay button reads these fields and flags,
 * the stored certification mobile and the agreement checkbox, then opens a confirmation dialog.
 * Confirming posts the order through AsyncTastHttp to pushMobileOrder, which opens MallPay with
 * the returned journalCode.
 */
package com.minelio.vinuxcow.phonecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.mink.utils.RegexUtils;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;
import com.minelio.vinuxcow.phonecharge.entity.OilCardChargeInfo;
import com.minelio.vinuxcow.phonecharge.entity.PhoneChargeUtil;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加油卡充值界面
 * 
 */

public class OilCardChargeMain extends Activity implements OnClickListener {

	/*
	 * 定义所有的按钮
	 */
	private ImageButton back;
	/**
	 * Each button's place in btnlist is the index that changeBack reads from chargeList.
	 */
	private Button btn500, btn1000;

	/**
	 * Filled in initView in the order btn500, btn1000, so index 0 maps to the first server
	 * denomination and index 1 to the second.
	 */
	private List<View> btnlist = new ArrayList<View>();
	private Button commit;
	private Button contact;
	private Button delete;
	private Button delete2;
	private EditText oilcardNum, phoneNum;
	private TextView price, clause;
	private CheckBox check;
	/**
	 * Replaced by each showWaitDialog call, so every handler that calls dismiss closes the most
	 * recently shown dialog.
	 */
	private LoadingDialog loadDialog;
	/**
	 * Stays null until a status-200 list reply arrives, and each such reply builds a new list.
	 */
	private List<OilCardChargeInfo> chargeList;
	private AlertDialog dialog;
	// 用户ID,媒体ID
	private String loginId;
	private String mediaId;
	// 用户手机号和加油卡卡号
	private String phoneNums, oilcardNums;
	// 面值
	private double money = 500.00;
	private TextView rates;
	// 手机号是否有错，true是对的，false是错的
	private boolean canCharge = true;
	/**
	 * Shared by the agreement dialog and the pay dialog and holds whichever was opened last.
	 */
	private Window window;
	// 得到加油卡的姓名
	private String oilCardName;
	// 判断卡号合法否
	private boolean oilCardNumFlag = true;
	/**
	 * Formats with two decimals, e.g. 1000.0 becomes "1000.00".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Runs on a worker thread and reads oilcardNums when it runs, so it queries whatever number
	 * the field held at that moment.
	 */
	Runnable getOilCardMessage = new Runnable() {

		@Override
		public void run() {
			// 定义一个map用于设置参数
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("game_userid", oilcardNums);
			String resbody = PhoneChargeUtil.getWebInfo(
					getString(R.string.oilcardbackmessage), map);
			// The handler reads only obj, cast to String, so a null body arrives as a null obj and
			// takes the network-error branch.
			Message msg = new Message();
			msg.obj = resbody;
			handleOilCardMessage.sendMessage(msg);
			Log.v("TAG", String.valueOf(resbody));
		}
	};
	/*
	 * 处理得到加油卡用户信息的handler
	 */
	Handler handleOilCardMessage = new Handler() {
		// Created during construction on the main thread, so handleMessage runs there and may
		// touch views.
		public void handleMessage(android.os.Message msg) {
			String resbody = (String) msg.obj;
			// 关闭掉等待框
			loadDialog.dismiss();

			if (resbody != null) {
				try {
					// 解析得到的Json字符串
					JSONObject obj = new JSONObject(resbody);
					// 得到服务端返回的状态信息
					int status = obj.optInt("status");
					Log.v("TAG", status + "");
					// Only status 200 marks the card valid and stores the holder name shown in the
					// pay dialog; any other status marks it invalid. Each change of the number
					// clears the flag first, so until this reply the card counts as unchecked.
					if (200 == status) {
						oilCardNumFlag = true;
						// A reply with status 200 but no "result" or "userName" throws after the
						// flag is already true, so the card passes while oilCardName keeps its old
						// value.
						JSONObject obj2 = obj.getJSONObject("result");
						oilCardName = obj2.getString("userName");
						Log.v("TAG", oilCardName);
					} else {
						oilCardNumFlag = false;
					}
					// 输入的加油卡号码有误时进行的显示
					if (!oilCardNumFlag) {
						ToastUtil.showToast(OilCardChargeMain.this,
								"您的卡号有误，请重新输入");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil
						.showToast(OilCardChargeMain.this, "网络连接有误，请稍后再试");
			}

		};
	};

	/**
	 * Asks for the rate with an empty parameter map and passes the raw body to handleGetbili.
	 */
	Runnable getbili = new Runnable() {

		@Override
		public void run() {
			// 定义一个map用于设置参数
			HashMap<String, String> map = new HashMap<String, String>();
			String resbody = PhoneChargeUtil.getWebInfo(
					getString(R.string.oilgetbili), map);
			Log.v("resboy", "获取的json字符串是：" + resbody);
			Message msg = new Message();
			msg.obj = resbody;
			handleGetbili.sendMessage(msg);
		}
	};
	/*
	 * 处理得到充值报销比例的handler
	 */
	Handler handleGetbili = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resbody = (String) msg.obj;
			Log.v("test", "充值报销比例 " + resbody);
			if (resbody != null) {
				try {
					JSONObject obj = new JSONObject(resbody);
					// getInt throws when "status" is missing, which is caught and logged like any
					// other parse error. A non-200 status leaves the rate label unchanged without
					// a message.
					int status = obj.getInt("status");
					if (200 == status) {
						JSONObject obj1 = obj.getJSONObject("result");
						// The server fraction is shown as a percentage with Double's default text,
						// e.g. 0.5 becomes "50.0%".
						Double rate = obj1.getDouble("bili") * 100;
						rates.setText(rate + "%");
						Log.v("TAG", "获取的比例" + rate);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Fetches the denominations with no parameters and posts the raw body to handleChargeList.
	 */
	Runnable getChargeList = new Runnable() {

		@Override
		public void run() {
			// 定义一个map用于设置参数
			HashMap<String, String> map = new HashMap<String, String>();
			String resbody = PhoneChargeUtil.getWebInfo(
					getString(R.string.oildenominationList), map);
			Log.v("resboy", "获取的json字符串是：" + resbody);
			Message msg = new Message();
			msg.obj = resbody;
			handleChargeList.sendMessage(msg);
		}
	};

	/*
	 * 处理得到充值列表的handler
	 */
	Handler handleChargeList = new Handler() {
		// This handler dismisses the wait dialog opened in onCreate. The rate reply does not touch
		// it.
		public void handleMessage(android.os.Message msg) {
			String resbody = (String) msg.obj;
			// 关闭掉等待框
			loadDialog.dismiss();
			if (resbody != null) {
				try {
					// 解析得到的Json字符串
					JSONObject obj = new JSONObject(resbody);
					// 得到服务端返回的状态信息
					int status = obj.optInt("status");
					String message = obj.optString("message");
					if (200 == status) {
						chargeList = new ArrayList<OilCardChargeInfo>();
						// 得到Json数组
						JSONArray result = obj.getJSONArray("result");
						// 循环解析其中的金额信息
						for (int i = 0; i < result.length(); i++) {
							OilCardChargeInfo ocf = new OilCardChargeInfo();
							// A missing "value" throws in the middle of the loop, so chargeList
							// keeps only the entries parsed before it and the price label is not
							// set.
							ocf.setValue(result.getJSONObject(i).getDouble(
									"value"));
							chargeList.add(ocf);
							Log.v("TAG", "获取的面值" + chargeList.get(i).getValue());
						}
						// The price shows the first denomination by default, which matches money's
						// starting value only if the server lists 500 first. An empty list shows none.
						if (chargeList.size() > 0) {
							price.setText("￥"
									+ df.format(chargeList.get(0).getValue()));
						}
					} else {
						ToastUtil.showToast(OilCardChargeMain.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil
						.showToast(OilCardChargeMain.this, "网络连接有误，请稍后再试");
			}

		};
	};

	/**
	 * Receives the order reply from AsyncTastHttp and expects msg.obj to be the body String, or
	 * null when the request failed.
	 */
	Handler pushMobileOrder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			Log.v("TAG", String.valueOf(result));
			// 关闭掉等待框
			loadDialog.dismiss();
			if (result != null) {
				Log.v("test", "加油卡充值确认  " + result);
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					String message = json.optString("message");
					if (200 == status) {
						JSONObject json1 = json.getJSONObject("result");
						String journalCode = json1.getString("journalCode");
						Log.v("TAG", "journalCode :  " + journalCode);
						// An empty journalCode leaves the screen open and shows no message.
						if (journalCode.length() > 0) {
							Intent intent = new Intent(OilCardChargeMain.this,
									MallPay.class);
							intent.putExtra("journalCode", journalCode);
							startActivity(intent);
							// Closing this screen means going back from MallPay does not return to
							// the filled-in form.
							finish();
						}
					} else {
						ToastUtil.showToast(OilCardChargeMain.this, "对不起,"
								+ message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToast(OilCardChargeMain.this, "对不起,请您检查网络设置");
			}
		}
	};

	/**
	 * initView must run before the threads start, because the handlers write to views it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.oilcardcharge_main);
		initView();
		// 得到用户ID,媒体ID
		SharedPreferences uName = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Missing preference keys give empty strings, and those are sent unchanged as userId and
		// assId in the order.
		loginId = uName.getString("userId", "");
		mediaId = uName.getString("mediaId", "");
		// 显示等待框显示
		showWaitDialog();
		// The two requests run at the same time, and their replies may arrive in either order.
		new Thread(getChargeList).start();
		new Thread(getbili).start();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.oilcardcharge_main_back);
		back.setOnClickListener(this);
		oilcardNum = (EditText) findViewById(R.id.edit_card);
		phoneNum = (EditText) findViewById(R.id.edit_phone);
		check = (CheckBox) findViewById(R.id.oilcardcharge_main_checkbox);
		contact = (Button) findViewById(R.id.img_Obtain_phone);
		contact.setOnClickListener(this);
		delete = (Button) findViewById(R.id.img_Obtain_delete);
		delete.setOnClickListener(this);
		delete2 = (Button) findViewById(R.id.edit_card_Obtain_delete);
		delete2.setOnClickListener(this);

		btn500 = (Button) findViewById(R.id.oilcardcharge_main_500);
		btnlist.add(btn500);
		btn500.setOnClickListener(this);
		btn1000 = (Button) findViewById(R.id.oilcardcharge_main_1000);
		btnlist.add(btn1000);
		btn1000.setOnClickListener(this);
		commit = (Button) findViewById(R.id.oilcardcharge_main_paybutton);
		commit.setOnClickListener(this);
		price = (TextView) findViewById(R.id.oilcardcharge_text_money);
		clause = (TextView) findViewById(R.id.oilcardcharge_payquick_protocol);
		clause.setOnClickListener(this);
		rates = (TextView) findViewById(R.id.oilcardcharge_fund);

		oilcardNum.addTextChangedListener(new TextWatcher() {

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
				// 得到卡号并判断是否是19位数字，当是19位时，请求验证是否有此卡号
				oilcardNums = oilcardNum.getText().toString().trim();
				// 新的卡号在查询应答到来之前未经验证
				oilCardNumFlag = false;
				// Each edit that leaves exactly 19 characters starts a new lookup. Replies are not
				// matched to requests, so the last one to arrive sets the flag.
				if (19 == oilcardNums.length()) {
					Log.v("test", oilcardNums);
					new Thread(getOilCardMessage).start();
				}

				if (oilcardNums.length() > 0) {
					delete2.setVisibility(View.VISIBLE);
				} else {
					delete2.setVisibility(View.INVISIBLE);
					oilcardNums = oilcardNum.getText().toString().trim();
				}
			}
		});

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
				phoneNums = phoneNum.getText().toString().trim();
				if (11 == phoneNums.length()) {
					// Typing past 11 characters keeps the value computed at 11. The pay button
					// rejects any length other than 11 before it uses the flag.
					canCharge = RegexUtils.checkMobile(phoneNums);
					if (!canCharge) {
						ToastUtil.showToast(OilCardChargeMain.this,
								"您的手机号有误，请重新输入");
					}
				}

				if (phoneNums.length() > 0) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.INVISIBLE);
					phoneNums = phoneNum.getText().toString();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oilcardcharge_main_back:
			finish();
			break;
		case R.id.edit_card_Obtain_delete:
			oilcardNum.setText("");
			break;
		case R.id.img_Obtain_delete:
			phoneNum.setText("");
			break;
		case R.id.img_Obtain_phone:
			// Request code 0. onActivityResult branches on the result code, not on this value.
			startActivityForResult(new Intent(OilCardChargeMain.this, ChooseContact.class), 0);
			break;
		case R.id.oilcardcharge_main_500:
			changeBack(0);
			break;
		case R.id.oilcardcharge_main_1000:
			changeBack(1);
			break;
		case R.id.oilcardcharge_payquick_protocol:
			// The dialog field now points to the agreement dialog, and its OK button dismisses
			// whatever dialog the field holds when it is pressed.
			dialog = new AlertDialog.Builder(this).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			window = dialog.getWindow();
			window.setContentView(R.layout.oilcardcharge_main_dialog);
			// Loads the agreement page from the app's bundled assets.
			String netUrl = "file:///android_asset/Untitled-1.html";
			WebView webView = (WebView) window.findViewById(R.id.webview);
			webView.loadUrl(netUrl);
			Button ok = (Button) window.findViewById(R.id.button);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					OilCardChargeMain.this.dialog.dismiss();
				}
			});
			break;
		case R.id.oilcardcharge_main_paybutton:
			// TextUtils.isEmpty treats null as empty, which covers a field that was never edited,
			// since its String stays null until its watcher fires.
			if (TextUtils.isEmpty(phoneNums) && TextUtils.isEmpty(oilcardNums)) {
				ToastUtil.showToast(OilCardChargeMain.this, "请您先输入卡号和手机号");
			} else if (TextUtils.isEmpty(phoneNums)
					&& !TextUtils.isEmpty(oilcardNums)) {
				ToastUtil.showToast(OilCardChargeMain.this, "请您先输入手机号");
			} else if (!TextUtils.isEmpty(phoneNums)
					&& TextUtils.isEmpty(oilcardNums)) {
				ToastUtil.showToast(OilCardChargeMain.this, "请您先输入卡号");
			} else if (11 == phoneNums.length() && 19 == oilcardNums.length()) {
				// canCharge and oilCardNumFlag hold the result of the last check, which runs only
				// when a field reaches its full length, or, for the card, when the lookup reply
				// for the number now typed arrives (until then the card counts as wrong).
				if (canCharge && !oilCardNumFlag) {
					ToastUtil.showToast(OilCardChargeMain.this, "您的卡号有误，请重新输入");
				} else if (!canCharge && oilCardNumFlag) {
					ToastUtil.showToast(OilCardChargeMain.this, "您的手机号有误，请重新输入");
				} else if (canCharge && oilCardNumFlag) {
					// 判断该用户手机是否验证
					SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
					String mobile = sp.getString("certificationMobile", "");
					// Only the literal text "null" blocks payment. A missing key yields "", which
					// lets the order go ahead.
					if ("null".equals(mobile)) {
						ToastUtil.showToast(OilCardChargeMain.this,
								"您的手机未验证，请您去PC端验证手机号");
						return;
					}
					if (check.isChecked()) {
						dialog = new AlertDialog.Builder(this).create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						window = dialog.getWindow();
						window.setContentView(R.layout.oilcardcharge_main_paydialog);
						TextView text_name = (TextView) dialog
								.findViewById(R.id.username);
						TextView text_cardNum = (TextView) dialog
								.findViewById(R.id.oilCardNum);
						TextView text_phoneNum = (TextView) dialog
								.findViewById(R.id.phoneNum);
						TextView text_price = (TextView) dialog
								.findViewById(R.id.total);
						Button button = (Button) dialog
								.findViewById(R.id.button);
						Button del = (Button) dialog
								.findViewById(R.id.oilcard_del);
						text_name.setText(oilCardName);
						text_cardNum.setText(oilcardNums);
						text_phoneNum.setText(phoneNums);
						// money is concatenated without df, so the dialog shows "￥500.0" while the
						// price label shows "￥500.00".
						text_price.setText("￥" + money);
						del.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								OilCardChargeMain.this.dialog.dismiss();
							}
						});
						button.setOnClickListener(new OnClickListener() {

							public void onClick(View arg0) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("mobile", phoneNums);
								map.put("game_userid", oilcardNums);
								// The cast drops any fraction, e.g. 1000.0 is sent as "1000" and
								// 99.9 as "99".
								map.put("price", (int) money + "");
								map.put("assId", mediaId);
								map.put("userId", loginId);

								// The reply is delivered to pushMobileOrder, which closes the wait
								// dialog shown next.
								new AsyncTastHttp(pushMobileOrder, getString(R.string.oilpay)).execute(map);
								// 显示加载框
								showWaitDialog();
								dialog.dismiss();
							}
						});

					} else {
						ToastUtil.showToast(OilCardChargeMain.this, "请您阅读并同意协议");
					}
				} else {
					// Reached when both flags are false.
					ToastUtil.showToast(OilCardChargeMain.this, "您的卡号和手机号都误");
				}

			} else if (11 != phoneNums.length() && 19 == oilcardNums.length()) {
				ToastUtil.showToast(OilCardChargeMain.this, "您的手机号必须是11位");
			} else if (11 == phoneNums.length() && 19 != oilcardNums.length()) {
				ToastUtil.showToast(OilCardChargeMain.this, "您的卡号必须是19位");
			} else {
				ToastUtil.showToast(OilCardChargeMain.this, "您的手机号必须是11位，卡号必须是19位");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is the value of Activity.RESULT_CANCELED, so the chosen number is read
		// only under that code, and any other code is ignored.
		switch (resultCode) {
		case 0:
			if (data != null) {
				String phoneNums = data.getStringExtra("phoneNum");
				// setText fires the phone TextWatcher, which updates phoneNums and runs the
				// 11-digit check on the picked number.
				phoneNum.setText(phoneNums);
			}
			break;
		}
	}

	/**
	 * Highlights the tapped button and takes the price from the matching list entry, e.g. position
	 * 1 with list [500, 1000] sets money to 1000.0 and the label to "￥1000.00".
	 */
	private void changeBack(int position) {
		// Before the list has come (or when it failed) there is no value to choose.
		if (chargeList == null || position >= chargeList.size()) {
			return;
		}
		for (int i = 0; i < btnlist.size(); i++) {
			btnlist.get(i).setBackgroundResource(
					R.drawable.mall_detail_select2);
		}
		// 设置选中的背景色
		btnlist.get(position).setBackgroundResource(
				R.drawable.mall_detail_select);
		// 计算出本次充值的金额
		money = chargeList.get(position).getValue();
		price.setText("￥" + df.format(money));
	}

	/**
	 * Makes a new dialog on each call instead of reusing the old one, and tapping outside it does
	 * not close it.
	 */
	private void showWaitDialog() {
		loadDialog = new LoadingDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
}
