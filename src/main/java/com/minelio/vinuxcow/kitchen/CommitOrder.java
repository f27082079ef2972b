/*
 * Collects the last details of a kitchen order and submits it, then opens payment. The course list
 * and ids arrive in the launching Intent, and the list is totalled locally. Three requests start
 * in initView: the cook's service types, the buyer's last contact details, and the available
 * delivery times. Each reply comes back to a Handler field that fills shared fields (sendType,
 * name, phone, address, selectTime, stopDeliver). The commit button checks those fields and starts
 * a chain of requests: saveInfo, then toMinelioPay. That chain ends by opening MallPay with the
 * order code and finishing this screen.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.Course;
import com.minelio.vinuxcow.kitchen.adaputil.MyOrderDetailAdapter;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.MeasureHeight;
import com.minelio.vinuxcow.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单中相关操作
 *
 */
public class CommitOrder extends Activity implements View.OnClickListener {
	/**
	 * Filled by initSpinnerAdapter once getNewTime has a non-empty time list; hidden when the list
	 * is empty.
	 */
	private Spinner newTime;
	private String kitchenNames;
	private String cookerAddr;// 厨师地址
	private String minelioHouseAddr;// 樱桃屋地址
	private String buyerAddr;// 购买者上次下单地址
	private String loginId;// 购买者id
	private String cookId;// 厨师id
	private String foodType;// 送餐类型
	private String mediaId;// 媒体id
	private String reserveTime;// 预约时间
	/**
	 * Courses passed in by the caller; initadapter totals their count and price.
	 */
	private List<Course> list;
	private ListView listview;
	private TextView tv_addr;// 地址
	private CheckBox type0;// 厨师送餐checkbox
	private CheckBox type1;// 上门自取checkobx
	private CheckBox type2;// 到樱桃屋
	private CheckBox type3;// 送到厨师家中
	private CheckBox type4;// 到厨师家中就餐
	private LoadingDialog loadDialog;
	/**
	 * Rebuilt from each successful getNewTime reply; the spinner reads positions from it.
	 */
	private List<String> arr_newTime;// 新的时间
	private String message = "";// 留言信息
	/**
	 * name, phone and address start empty, so commit is refused until getOriginalAddr or the
	 * address screen fills them.
	 */
	private String name = "";// 用户名
	private String phone = "";// 用户电话
	private String address = "";// 示名送餐地址
	private String deliveryTime;
	/**
	 * Delivery code "0" to "4", matching type0 to type4; null until a checkbox or getCookInfo
	 * picks one.
	 */
	private String sendType;// 送餐方式
	private String time;
	/**
	 * Stays empty, which blocks commit, until getNewTime gets at least one time.
	 */
	private String selectTime = "";// 新的送取时间
	private boolean stopDeliver;// 是否为停止配送
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.chicken_commmit_order);
		initView();
	}

	private void initView() {
		if (getIntent() != null && getIntent().hasExtra("loginId")) {
			loginId = getIntent().getStringExtra("loginId");
		}
		// cookerAddr and kitchenName are read only when mediaId is present; otherwise they stay
		// null.
		if (getIntent() != null && getIntent().hasExtra("mediaId")) {
			mediaId = getIntent().getStringExtra("mediaId");
			cookerAddr = getIntent().getStringExtra("cookerAddr");
			kitchenNames = getIntent().getStringExtra("kitchenName");
		}
		if (getIntent() != null && getIntent().hasExtra("cookId")) {
			cookId = getIntent().getStringExtra("cookId");
		}
		list = new ArrayList<Course>();
		if (getIntent() != null && getIntent().hasExtra("courseList")) {
			// Replaces the empty default; without this extra the list stays empty and the totals
			// show 0.
			list = (List<Course>) getIntent().getSerializableExtra("courseList");
		}
		TextView kitchenName = (TextView) findViewById(R.id.kitchen_name);
		kitchenName.setText(kitchenNames);
		tv_addr = (TextView) findViewById(R.id.chicken_commit_order_address);
		listview = (ListView) findViewById(R.id.chicken_commit_orderdetail_lv);
		type0 = (CheckBox) findViewById(R.id.cbox_chicken_sendMeal);
		type1 = (CheckBox) findViewById(R.id.cbox_chicken_toGet);
		type2 = (CheckBox) findViewById(R.id.cbox_chicken_tovinuxhouse);
		type3 = (CheckBox) findViewById(R.id.cbox_chicken_sendChef);
		type4 = (CheckBox) findViewById(R.id.cbox_chicken_toChefEat);
		type0.setOnClickListener(this);
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		type3.setOnClickListener(this);
		type4.setOnClickListener(this);
		LinearLayout back = (LinearLayout) findViewById(R.id.chicken_orderdetail_back);
		back.setOnClickListener(this);
		RelativeLayout message = (RelativeLayout) findViewById(R.id.chicken_commit_order_leaveMsg);
		message.setOnClickListener(this);
		RelativeLayout address = (RelativeLayout) findViewById(R.id.chicken_commit_order_chooseAddr);
		address.setOnClickListener(this);
		RelativeLayout times = (RelativeLayout) findViewById(R.id.chicken_commit_order_chooseTime);
		times.setOnClickListener(this);
		Button commit = (Button) findViewById(R.id.chicken_commit);
		commit.setOnClickListener(this);
		// 获取厨师详情
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mediaId", mediaId);
		// The cook's id goes under the key "loginId" for this request.
		map.put("loginId", cookId);
		// getCookInfo dismisses this dialog.
		showWaitDialog();
		AsyncTastHttp task = new AsyncTastHttp(getCookInfo, getString(R.string.getCookByMediaIdAndLoginId));
		task.execute(map);
		// 获取用户上次下单地址
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("loginId", loginId);
		// getOriginalAddr stores the reply in name, phone and address without showing them.
		AsyncTastHttp task2 = new AsyncTastHttp(getOriginalAddr, getString(R.string.getLastAddress));
		task2.execute(map2);
		// Totals come only from the Intent's list, so they need none of the replies.
		initadapter();
		SharedPreferences kitchenInfo = getSharedPreferences("kitchenInfo", MODE_PRIVATE);
		// With no stored value, foodType is "0", which commit treats as same-day food.
		foodType = kitchenInfo.getString("foodType", "0");
		reserveTime = kitchenInfo.getString("reservedTime", "");
		// 获取新的时间
		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("loginId", cookId);
		map3.put("mediaId", mediaId);
		map3.put("foodType", foodType);
		map3.put("reserveTime", reserveTime);

		AsyncTastHttp task31 = new AsyncTastHttp(getNewTime, getString(R.string.getCookInfoMap));
		task31.execute(map3);
		// All the handlers run on the main thread, which is busy until initView returns, so
		// assigning the spinner after the request starts still comes before getNewTime uses it.
		newTime = (Spinner) findViewById(R.id.kitchen_newTime);
	}

	private void initadapter() {
		MyOrderDetailAdapter adapter = new MyOrderDetailAdapter(list, this);
		listview.setAdapter(adapter);
		MeasureHeight.setListViewHeightBasedOnChildren(listview);
		int totalNum = 0;
		double totalPrice = 0;
		// Example: 2 of a 12.5 course and 1 of an 8 course give totalNum 3 and totalPrice 33.0.
		for (int i = 0; i < list.size(); i++) {
			totalNum += list.get(i).getSelectNum();
			totalPrice += list.get(i).getPrice() * list.get(i).getSelectNum();
		}
		TextView totalNumTv = (TextView) findViewById(R.id.chicken_commit_number);
		totalNumTv.setText(totalNum + "份菜");

		TextView totalPriceTv = (TextView) findViewById(R.id.chicken_commit_allPrice);
		// Always two decimals and at least one integer digit, so 33.0 shows as 33.00 and 0 shows
		// as 0.00.
		DecimalFormat df = new DecimalFormat("###########0.00");
		totalPriceTv.setText("￥：" + df.format(totalPrice));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chicken_orderdetail_back:
			finish();
			break;
		case R.id.cbox_chicken_sendMeal:
			// 厨师送餐
			type0.setChecked(true);
			type1.setChecked(false);
			type2.setChecked(false);
			type3.setChecked(false);
			type4.setChecked(false);
			sendType = "0";
			// Refreshes the shown address with the buyer's last address.
			getMinelioHouseAddr(0);
			break;
		case R.id.cbox_chicken_toGet:
			// 上门自取
			type0.setChecked(false);
			type1.setChecked(true);
			type2.setChecked(false);
			type3.setChecked(false);
			type4.setChecked(false);
			sendType = "1";
			getMinelioHouseAddr(1);
			break;
		case R.id.cbox_chicken_tovinuxhouse:
			// 到樱桃屋
			type0.setChecked(false);
			type1.setChecked(false);
			type2.setChecked(true);
			type3.setChecked(false);
			type4.setChecked(false);
			sendType = "2";
			getMinelioHouseAddr(2);
			break;
		case R.id.cbox_chicken_sendChef:
			// 送到厨师家中
			type0.setChecked(false);
			type1.setChecked(false);
			type2.setChecked(false);
			type3.setChecked(true);
			type4.setChecked(false);
			// Types 3 and 4 fetch nothing, so tv_addr keeps whatever the previous type showed.
			sendType = "3";
			break;
		case R.id.cbox_chicken_toChefEat:
			type0.setChecked(false);
			type1.setChecked(false);
			type2.setChecked(false);
			type3.setChecked(false);
			type4.setChecked(true);
			sendType = "4";
			break;
		case R.id.chicken_commit_order_chooseAddr:
			// 选择地址
			Intent addr = new Intent(this, CommitOrderAddress.class);
			// Types 1 and 2 both send their address under the key "cookerAddr"; type 2 sends one
			// only after getMinelioAddr has filled it.
			if ("1".equals(sendType)) {
				addr.putExtra("cookerAddr", cookerAddr);
			}
			if ("2".equals(sendType)) {
				if (minelioHouseAddr != null && minelioHouseAddr.length() > 0) {
					addr.putExtra("cookerAddr", minelioHouseAddr);
				}
			}
			// Values that are empty or are the text "null" are left out, so the address screen
			// opens with those fields blank.
			if (name != null && name.length() > 0 && !"null".equals(name)) {
				addr.putExtra("name", name);
			}
			if (phone != null && phone.length() > 0 && !"null".equals(phone)) {
				addr.putExtra("phone", phone);
			}
			if (address != null && address.length() > 0 && !"null".equals(address)) {
				addr.putExtra("address", address);
			}
			addr.putExtra("sendType", sendType);
			addr.putExtra("mediaId", mediaId);
			addr.putExtra("loginId", loginId);
			// Request code 0 is also used for the message screen; onActivityResult tells the two
			// apart by resultCode.
			startActivityForResult(addr, 0);
			break;
		case R.id.chicken_commit_order_leaveMsg:// 选择留言
			Intent msg = new Intent(this, CommitOrderMessage.class);
			if (message != null && message.length() > 0) {
				msg.putExtra("message", message);
			}
			startActivityForResult(msg, 0);
			break;
		case R.id.chicken_commit:
			// 确认提交
			Log.v("test", "commit  " + sendType + " " + name + " " + phone + " " + address + " " + selectTime + " " + message);
			SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
			String mobile = userInfo.getString("certificationMobile", "");
			// Checks run in this order and only the first failure is shown: delivery stopped, then
			// name, phone, address, time, and finally the verified mobile.
			if (stopDeliver) {
				ToastUtil.showToast(this, "对不起，已经停止配送了");
			} else if ("".equals(name)) {
				ToastUtil.showToast(this, "请您补全姓名信息");
			} else if ("".equals(phone)) {
				ToastUtil.showToast(this, "请您补全电话信息");
			} else if ("".equals(address)) {
				ToastUtil.showToast(this, "请您填写地址信息");
			} else if ("".equals(selectTime)) {
				ToastUtil.showToast(this, "请您填写送取时间");
			} else {
				// Only the stored text "null" blocks here; a missing preference reads as "" and
				// passes.
				if ("null".equals(mobile)) {
					ToastUtil.showToast(this, "您的手机未验证，请您去PC端验证手机号");
				} else {
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("loginId", loginId);
					map.put("mediaId", mediaId);
					map.put("type", sendType);
					map.put("linkman", name);
					map.put("mobile", phone);
					map.put("address", address);
					map.put("message", message);
					// Example: with foodType "0" the time is prefixed with the same-day label and
					// two spaces; otherwise reserveTime and one space come first.
					if ("0".equals(foodType)) {
						map.put("shippingTime", "今日即食" + "  " + selectTime);
					} else {
						map.put("shippingTime", reserveTime + " " + selectTime);
					}
					showWaitDialog();
					// Submission is a chain: saveShipping, then buildCartInfo in saveInfo, then
					// MallPay in toMinelioPay.
					AsyncTastHttp task = new AsyncTastHttp(saveInfo, getString(R.string.saveShipping));
					task.execute(map);
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据送餐方式获取地址
	 */
	private void getMinelioHouseAddr(int type) {
		// 0 fetches the buyer's last address, 2 fetches the house address, and 1 shows cookerAddr
		// at once; other values change nothing.
		if (type == 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("loginId", loginId);
			AsyncTastHttp task = new AsyncTastHttp(getMinelioBuyerAddr, getString(R.string.getLastAddress));
			task.execute(map);
		} else if (type == 2) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mediaId", mediaId);
			AsyncTastHttp task = new AsyncTastHttp(getMinelioAddr, getString(R.string.getHouseAddress));
			task.execute(map);
		} else if (type == 1) {
			tv_addr.setText(cookerAddr);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode because both screens use request code 0. A child closed with back
		// returns RESULT_CANCELED, which is 0, with null data, so the null check skips it.
		switch (resultCode) {
		case 0:
			// 获取留言，赋值给留言
			if (data != null) {
				message = data.getStringExtra("message");
				TextView msgs = (TextView) findViewById(R.id.chicken_commit_order_msg);
				msgs.setText(message);
			}
			break;
		case 1:
			// 获取地址，
			if (data != null) {
				name = data.getStringExtra("name");
				phone = data.getStringExtra("phone");
				// Replaces all three submission fields; tv_addr then shows the new address.
				address = data.getStringExtra("address");
				TextView addr = (TextView) findViewById(R.id.chicken_commit_order_address);
				addr.setText(address);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取厨师信息
	 */
	Handler getCookInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "厨师详情 " + resbody);
			// Closes the dialog opened in initView, before parsing, so it closes on error replies
			// too.
			loadDialog.dismiss();
			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_chicken_sendMeal);// 厨师送餐
			RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl_chicken_toGet);// 上门自取
			RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.rl_chicken_tovinuxhouse);// 樱桃屋自取
			RelativeLayout layout = ((RelativeLayout) findViewById(R.id.rl_chicken_sendChef));// 送到厨师
			RelativeLayout layout1 = ((RelativeLayout) findViewById(R.id.rl_chicken_toChefEat));// 到厨师家中
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				// This local shadows the leave-message field, so the toast shows the server text
				// and the user's message is untouched.
				String message = json.optString("message");
				if (200 == status) {
					JSONObject jos = json.getJSONObject("result");
					String serviceType = jos.getString("serviceType");// 服务类型
					deliveryTime = jos.getString("deliveryTime");
					// serviceType is a comma-separated list of codes. Only codes 0, 1 and 2 reveal
					// a row here. split always yields at least one element, so services[0] exists
					// even for "".
					String[] services = serviceType.split(",");
					for (int i = 0; i < services.length; i++) {
						if ("0".equals(services[i])) {
							// 送餐到家
							rl1.setVisibility(View.VISIBLE);
						} else if ("1".equals(services[i])) {
							// 上门自取
							rl2.setVisibility(View.VISIBLE);
						} else if ("2".equals(services[i])) {
							// 到樱桃屋吃
							rl3.setVisibility(View.VISIBLE);
						}
					}
					// The first code picks the default. For example, "1,0" shows the sendMeal and
					// toGet rows, checks type1, sets sendType "1" and shows cookerAddr.
					if ("0".equals(services[0])) {
						type0.setChecked(true);
						sendType = "0";
						getMinelioHouseAddr(0);
					} else if ("1".equals(services[0])) {
						type1.setChecked(true);
						sendType = "1";
						getMinelioHouseAddr(1);
					} else if ("2".equals(services[0])) {
						type2.setChecked(true);
						sendType = "2";
						getMinelioHouseAddr(2);
					}
				} else {
					ToastUtil.showToast(CommitOrder.this, "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 获取新的送取时间
	 */
	Handler getNewTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "获取新送餐时间" + resbody);
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject jobs = new JSONObject(resbody);
				int status = jobs.getInt("status");
				String message = jobs.optString("message");
				if (200 == status) {
					// A new list each time, so the spinner adapter never holds stale times.
					arr_newTime = new ArrayList<String>();
					JSONObject job = jobs.getJSONObject("result");
					JSONArray deliveryTime = job.getJSONArray("deliveryTime");
					for (int i = 0; i < deliveryTime.length(); i++) {
						arr_newTime.add(deliveryTime.getString(i));
					}
					TextView times = (TextView) findViewById(R.id.chicken_commit_order_times);
					if (deliveryTime.length() > 0) {
						// Preselects the first time, so commit works even if the user never opens
						// the spinner.
						selectTime = arr_newTime.get(0);
						initSpinnerAdapter();
						times.setText(job.optString("reserveDate"));
						stopDeliver = false;
					} else {
						// Makes commit refuse with the stopped-delivery toast.
						stopDeliver = true;
						ToastUtil.showToast(CommitOrder.this, "对不起，已经停止配送了");
						// INVISIBLE hides the spinner but keeps its space in the layout.
						newTime.setVisibility(View.INVISIBLE);
					}
				} else {
					// No prefix here. stopDeliver keeps its last value and selectTime stays empty,
					// so commit stops at the time check.
					ToastUtil.showToast(CommitOrder.this, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		private void initSpinnerAdapter() {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(CommitOrder.this, R.layout.kitchen_newtime_spinner_item, arr_newTime);
			adapter.setDropDownViewResource(R.layout.kitchen_newtime_spinner_item_down);
			// Setting an adapter makes the spinner select position 0, and that matches the
			// selectTime already chosen.
			newTime.setAdapter(adapter);
			newTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectTime = arr_newTime.get(position);
					Log.v("test", "选择新时间 " + selectTime);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Falls back to the first time rather than leaving the last choice.
					selectTime = arr_newTime.get(0);
				}
			});
		}
	};
	/**
	 * 用户提交信息
	 */
	Handler saveInfo = new Handler() {
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "存信息 " + resbody);
			// Closes the dialog opened by commit before the next step opens its own.
			loadDialog.dismiss();
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {
					String result = json.getString("result");
					// With status 200 but a result other than "success", nothing follows: no toast
					// and no next request.
					if ("success".equals(result)) {
						// 向樱桃派获取购物车详情
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("loginId", loginId);
						map.put("mediaId", mediaId);
						showWaitDialog();
						AsyncTastHttp task = new AsyncTastHttp(toMinelioPay, getString(R.string.buildCartInfo));
						task.execute(map);
					}
				} else {
					ToastUtil.showToast(CommitOrder.this, "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * 向樱桃派支付
	 */
	Handler toMinelioPay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "去樱桃派 " + resbody);
			loadDialog.dismiss();
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {
					JSONObject obj = json.getJSONObject("result");
					String journalCode = obj.getString("journalCode");// 订单code
					Log.v("test", "journalCode  " + journalCode);
					Intent intent = new Intent(CommitOrder.this, MallPay.class);
					intent.putExtra("journalCode", journalCode);
					// The payment screen gets only the order code from buildCartInfo.
					startActivity(intent);
					Intent broad=new Intent();
					broad.setAction("com.kitchen.clean");
					// Sends the "com.kitchen.clean" broadcast to any receiver registered for it,
					// then finish removes this screen, so back from payment does not return here.
					sendBroadcast(broad);
					finish();
				} else {
					ToastUtil.showToast(CommitOrder.this, "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 樱桃屋地址信息
	 */
	Handler getMinelioAddr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "樱桃屋地址信息 " + resbody);
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {
					// The whole result string is the address; it is kept for the address screen
					// when sendType is "2".
					minelioHouseAddr = json.getString("result");
					tv_addr.setText(minelioHouseAddr);
				} else {
					ToastUtil.showToast(CommitOrder.this, "对不起," + message);
					// A failed lookup clears the address text instead of leaving another type's
					// address.
					tv_addr.setText("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the buyer's last address for type 0 only on tv_addr and buyerAddr; the submitted
	 * address field is not changed here.
	 */
	Handler getMinelioBuyerAddr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "用户上次下单地址信息 " + resbody);
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {
					JSONObject obj = json.optJSONObject("result");
					if (obj != null) {
						buyerAddr = obj.getString("address");
						tv_addr.setText(buyerAddr);
					} else {
						tv_addr.setText("");
					}
				} else {
					ToastUtil.showToast(CommitOrder.this, "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 获取原始信息
	 */
	Handler getOriginalAddr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "用户上次下单地址信息 " + resbody);
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {
					// Uses the same last-address reply as getMinelioBuyerAddr but fills only the
					// submission fields, not tv_addr.
					JSONObject obj = json.optJSONObject("result");
					if (obj != null) {
						// a JSON null leaves the field empty, not the text "null"
						name = obj.isNull("linkman") ? "" : obj.getString("linkman");
						phone = obj.isNull("mobile") ? "" : obj.getString("mobile");
						address = obj.isNull("address") ? "" : obj.getString("address");
					}
				} else {
					ToastUtil.showToast(CommitOrder.this, "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 显示加载框
	 */
	private void showWaitDialog() {
		// Each call makes a new dialog and replaces the reference, so the next dismiss closes only
		// the most recent one.
		loadDialog = new LoadingDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
}
