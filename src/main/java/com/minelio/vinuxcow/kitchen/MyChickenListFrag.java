/*
 * Shows one kitchen's dishes for four selectable days and lets the user add or remove them from a
 * cart kept on the server. Each load is a chain: checkSessionCart asks for the cart, the
 * getSessionCart handler stores the cart's cook, items and time, then asks for the selected day's
 * food, and foodList4day stores the days and dishes and rebuilds the adapter, copying cart counts
 * onto matching SKUs. Quantity taps come back from the adapter through getChangeData, which checks
 * the cook, either by a server request or by a confirmation dialog, before AddOrMinus changes the
 * row, posts to the cart and reports the count to the host activity. The handlers share
 * selectedDate, list4Days, listSeled, haveSelect, selectedCookId and the single loadDialog field.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.CircleImageView;
import com.minelio.vinuxcow.kitchen.adaputil.Course;
import com.minelio.vinuxcow.kitchen.adaputil.DayAndCourse;
import com.minelio.vinuxcow.kitchen.adaputil.IBtnCallListener;
import com.minelio.vinuxcow.kitchen.adaputil.IChangeItem;
import com.minelio.vinuxcow.kitchen.adaputil.MyChef;
import com.minelio.vinuxcow.kitchen.adaputil.MyCourseAdapter;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with each new MyCourseAdapter as its IChangeItem, so row taps reach getChangeData
 * with the row position and a number where 1 adds one and 0 removes one.
 */
public class MyChickenListFrag extends Fragment implements View.OnClickListener,
		IChangeItem {

	/**
	 * mediaId and loginId come from the arguments and go into every cart request; loginId is also
	 * compared with chefId to stop a cook buying their own dishes.
	 */
	private String mediaId;
	/**
	 * Holds the kitchen argument; initView takes the MyChef for the header from its kitchen entry.
	 */
	private HashMap<String, Object> mapValue;
	private String loginId;
	private IBtnCallListener callInface;// 回调接口
	private Button day1, day2, day3, day4;
	private List<Button> listBtn;
	private PullToRefreshListView pullView;
	private MyCourseAdapter adapter;
	private List<Course> list;
	/**
	 * Stays 1 unless a pull refresh raises it; at 1 initadapter replaces the list and adapter,
	 * above 1 it appends.
	 */
	private int listPage = 1;
	/**
	 * Counts only this fragment's changes since the last cart refresh: checkSessionCart resets it
	 * to 0 and AddOrMinus moves it by one.
	 */
	private int selectedNum;// 全局变量，表示已经选择的菜品数量
	/**
	 * Index 0 to 3 into listBtn and list4Days; the day buttons set it before the reload so the
	 * reply handlers read the new day.
	 */
	private int selectedDate;
	/**
	 * Read from argument key "1" and left at 0 when absent; sent as cookId in cart calls and under
	 * loginId in the food query.
	 */
	private int chefId;
	/**
	 * Cook of the items already in the server cart; "0" until a cart reply sets it, and set to
	 * this chef when the user confirms a switch.
	 */
	private String selectedCookId = "0";
	/**
	 * SKU and count of each cart entry, rebuilt on each successful cart reply and matched against
	 * the food list in chechSelected.
	 */
	private List<Course> listSeled;
	/**
	 * Sum of buyNums over the cart; non-zero together with a different cook triggers the switch
	 * warning.
	 */
	private int haveSelect;
	private LoadingDialog loadDialog;
	/**
	 * Position and add/remove flag of a change waiting for the checkChef reply, which applies it.
	 */
	private int addPosition, addNumber;
	/**
	 * The four working days from the day-0 food reply, each with its day string, week label and
	 * last loaded dishes.
	 */
	private List<DayAndCourse> list4Days;
	/**
	 * Cart time from the cart reply; cart counts are copied onto rows only when it equals the
	 * selected day's string.
	 */
	private String addTime="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_courselist, null);
		initView(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each return to the foreground reloads cart and list, so the session count starts again
		// from zero.
		selectedNum = 0;
		checkSessionCart();
	}

	private void initView(View view) {
		if (getArguments() != null
				&& getArguments().containsKey("1")) {
			chefId = getArguments().getInt("1");
		}
		if (getArguments() != null
				&& getArguments().containsKey("haveSelect")) {
		}
		if (getArguments() != null
				&& getArguments().containsKey("selectedCookId")) {
		}
		if (getArguments() != null && getArguments().containsKey("mediaId")) {
			mediaId = getArguments().getString("mediaId");
		}
		if (getArguments() != null && getArguments().containsKey("kitchen")) {
			mapValue = (HashMap<String, Object>) getArguments().getSerializable(
					"kitchen");
		}
		if (getArguments() != null && getArguments().containsKey("loginId")) {
			loginId = getArguments().getString("loginId");
		}
		LinearLayout back = (LinearLayout) view
				.findViewById(R.id.mall_canteen_back);
		back.setOnClickListener(this);
		pullView = (PullToRefreshListView) view
				.findViewById(R.id.lv_courselist_all);
		RelativeLayout detail = (RelativeLayout) view
				.findViewById(R.id.chicken_chef_detail);
		detail.setOnClickListener(this);
		// Starts the cart-then-food chain before the header is filled; list4Days is created below,
		// and the reply handlers run on this thread only after this method returns.
		checkSessionCart();
		MyChef chef = (MyChef) mapValue.get("kitchen");
		TextView chefName = (TextView) view.findViewById(R.id.chef_name);
		TextView chefAddr = (TextView) view.findViewById(R.id.chef_address);
		ImageView chefStatue = (ImageView) view.findViewById(R.id.chef_statue);
		chefName.setText(chef.getKitchenName());
		chefAddr.setText(chef.getAddress());
		// Operate status 1 swaps in the closed badge; other values keep the layout's default.
		if (1 == chef.getOperateStatus()) {
			chefStatue
					.setBackgroundResource(R.drawable.chicken_foodlist_close);
		}
		String imgPath = chef.getCookerPhoto();
		CircleImageView civ = (CircleImageView) view
				.findViewById(R.id.chef_icon);
		civ.setBorderColor(Color.parseColor("#aaaaaa"));
		civ.setBorderWidth(3);
		ImageLoader.getInstance().displayImage(imgPath, civ);
		day1 = (Button) view.findViewById(R.id.chef_order_day1);
		day2 = (Button) view.findViewById(R.id.chef_order_day2);
		day3 = (Button) view.findViewById(R.id.chef_order_day3);
		day4 = (Button) view.findViewById(R.id.chef_order_day4);
		day1.setOnClickListener(this);
		day2.setOnClickListener(this);
		day3.setOnClickListener(this);
		day4.setOnClickListener(this);
		// Button order matches the day index used by selectedDate, changeBackground and the labels
		// set in foodList4day.
		listBtn = new ArrayList<Button>();
		listBtn.add(day1);
		listBtn.add(day2);
		listBtn.add(day3);
		listBtn.add(day4);
		list4Days = new ArrayList<DayAndCourse>();
	}

	private void checkSessionCart() {
		selectedNum = 0;
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("loginId", loginId);
		map2.put("mediaId", mediaId);
		AsyncTastHttp task2 = new AsyncTastHttp(getSessionCart,
				getString(R.string.getSessionCart));
		task2.execute(map2);
		// Clearing the list and detaching the adapter blanks the screen until the new day's reply
		// rebuilds it.
		list = new ArrayList<Course>();
		pullView.setAdapter(null);
	}

	private void initadapter(List<Course> listCourse) {
		// At page 1 a new adapter is built and this fragment registers as its change listener;
		// later pages append to the same list.
		if (listPage == 1) {
			list = listCourse;
			chechSelected();
			adapter = new MyCourseAdapter(list, getActivity());
			pullView.setAdapter(adapter);
			adapter.setIChangeItem(this);
			initPullList();
		} else {
			list.addAll(listCourse);
			chechSelected();
			adapter.notifyDataSetChanged();
			pullView.onRefreshComplete();
		}
	}

	private void chechSelected() {
		// Counts are copied only when the cart belongs to the selected day. Example: addTime equal
		// to day 1's string and a cart entry with SKU A and 2 bought makes row A show 2 on day 1
		// only; a SKU listed twice in the cart takes the later count.
		if (addTime.equals(list4Days.get(selectedDate).getDay())) {
			list4Days.get(selectedDate).getDay();
			for (int i = 0; i < list.size(); i++) {
				Course cou = list.get(i);
				for (int j = 0; j < listSeled.size(); j++) {
					Course cours = listSeled.get(j);
					if (cou.getFoodSku().equals(cours.getFoodSku())) {
						cou.setSelectNum(cours.getSelectNum());
						Log.v("test", "sku " + cou.getFoodSku() + " num "
								+ cou.getSelectNum());
					}
				}
			}
		}
	}

	private void initPullList() {
		pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Pulling is disabled, so the refresh listener below is not reached by a gesture.
		pullView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ToastUtil.showToast(getActivity(), "刷新ing...");
				// Only the page counter changes here; no request is sent.
				listPage++;
			}

		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IBtnCallListener, or this cast throws
		// ClassCastException.
		callInface = (IBtnCallListener) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_canteen_back:
			// The host reads the transferMsg codes; back sends 1 and the chef card sends 5 with
			// the chef id.
			callInface.transferMsg(1, 0, 1, null);
			break;
		case R.id.chicken_chef_detail:
			callInface.transferMsg(5, chefId, 0, null);
			break;
		case R.id.chef_order_day1:
			// Each day button highlights itself, stores its index before the reload so both
			// handlers use the new day, then restarts the cart-then-food chain.
			changeBackground(0);
			selectedDate = 0;
			checkSessionCart();
			break;
		case R.id.chef_order_day2:
			changeBackground(1);
			selectedDate = 1;
			checkSessionCart();
			break;
		case R.id.chef_order_day3:
			changeBackground(2);
			selectedDate = 2;
			checkSessionCart();
			break;
		case R.id.chef_order_day4:
			changeBackground(3);
			selectedDate = 3;
			checkSessionCart();
			break;
		default:
			break;
		}
	}

	private void changeBackground(int position) {
		// Resets all four buttons to the plain style, then marks the chosen one; position must be
		// 0 to 3.
		for (int i = 0; i < listBtn.size(); i++) {
			listBtn.get(i).setTextColor(getResources().getColor(R.color.white));
			listBtn.get(i).setBackgroundDrawable(
					getResources().getDrawable(
							R.drawable.shapee_stroke_corner_green));
		}
		listBtn.get(position).setTextColor(
				getResources().getColor(R.color.black2));
		listBtn.get(position).setBackgroundDrawable(
				getResources().getDrawable(
						R.drawable.shapee_stroke_corner_green_frame));
	}

	private void showWaitDialog() {
		// A new dialog replaces the field each time; the reply handlers dismiss whichever dialog
		// the field holds then.
		loadDialog = new LoadingDialog(getActivity());
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}

	@Override
	public void getChangeData(int position, int number) {
		// Compares the login id with the chef id as text; when they match nothing is changed or
		// sent.
		if (!loginId.equals("" + chefId)) {
			Log.v("test", "已经选择菜品数 " + haveSelect + " 已选厨师id "
					+ selectedCookId + " 当前厨师id " + chefId);
			// Saved first because both the warning and the server check apply the change later.
			addPosition = position;
			addNumber = number;
			// Warns only when the cart has items from a different cook; an empty cart or the same
			// cook goes to the server check with the selected day's date.
			if (haveSelect != 0 && !selectedCookId.equals("" + chefId)) {
				showAlert(position, number);
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("loginId", loginId);
				map.put("mediaId", mediaId);
				map.put("cookId", "" + chefId);
				map.put("reservedTime", list4Days.get(selectedDate).getDay());
				showWaitDialog();
				AsyncTastHttp task = new AsyncTastHttp(checkChef,
						getString(R.string.checkCookIsSame));
				task.execute(map);
			}
		} else {
			ToastUtil.showToast(getActivity(), "对不起,厨师不可以购买自己的菜品");
		}
	}

	private void AddOrMinus(int position, int number, boolean changeChef,
			String selectedCookId) {
		// Adds only when salesStatus is 0; any other status shows the off-sale toast and leaves
		// the count.
		if (1 == number) {
			int status = list.get(position).getSalesStatus();
			if (status == 0) {
				int num = list.get(position).getSelectNum();
				++num;
				selectedNum++;
				list.get(position).setSelectNum(num);
				adapter.notifyDataSetChanged();
				changeCartFood(position, "1");
			} else {
				ToastUtil.showToast(getActivity(), "对不起,该商品已下架");
			}
		} else if (number == 0) {
			int status = list.get(position).getSalesStatus();
			if (status == 0) {
				int num = list.get(position).getSelectNum();
				// Never goes below zero: removing from a row at 0 sends nothing to the cart.
				if (num > 0) {
					--num;
					selectedNum--;
					list.get(position).setSelectNum(num);
					adapter.notifyDataSetChanged();
					changeCartFood(position, "-1");
				}
			} else {
				ToastUtil.showToast(getActivity(), "对不起,该商品已下架");
			}

		}
		// The host is told the count even when nothing changed. After a confirmed switch
		// haveSelect is 0, so only the session count goes with the new cook id; otherwise the cart
		// total is added. Example: haveSelect 3 and one add gives selectedNum 1 and a reported 4.
		if (changeChef) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("selectedCookId", selectedCookId);
			callInface.transferMsg(6, selectedNum, 1, map);
		} else {
			callInface.transferMsg(6, selectedNum + haveSelect, 0, null);
		}
	}

	/**
	 * The row count is already changed before this request; setCardFood only shows a toast on
	 * failure and does not undo it.
	 */
	private void changeCartFood(int position, String operation) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginId", loginId);
		map.put("mediaId", mediaId);
		map.put("cookId", "" + chefId);
		map.put("foodId", "" + list.get(position).getFoodId());
		map.put("foodSku", list.get(position).getFoodSku());
		map.put("count", operation);
		SharedPreferences kitchenInfo = getActivity().getSharedPreferences(
					"kitchenInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=kitchenInfo.edit();
		// Day 0 sends isReserved 0 and no reservedTime; later days send isReserved 3 with the day
		// string. The same choice goes to kitchenInfo as foodType 0 or 1.
		if (selectedDate == 0) {
			map.put("isReserved", "0");
			edit.putString("foodType", "0");
			edit.putString("reservedTime", "");
		} else {
			map.put("isReserved", "3");
			map.put("reservedTime", list4Days.get(selectedDate).getDay());
			edit.putString("foodType", "1");
			edit.putString("reservedTime", list4Days.get(selectedDate).getDay()); 
		}
		// commit writes the preferences synchronously, before the cart request starts.
		edit.commit();
		showWaitDialog();
		AsyncTastHttp task = new AsyncTastHttp(setCardFood,
				getString(R.string.setCartFood));
		task.execute(map);
	}

	private void showAlert(final int position, final int number) {
		final AlertDialog ald = new AlertDialog.Builder(getActivity()).create();
		ald.setCanceledOnTouchOutside(false);
		// The dialog is shown before its window content is replaced, and the buttons are looked up
		// in that window.
		ald.show();
		Window window = ald.getWindow();
		window.setContentView(R.layout.layout_alertdialog);
		Button ok = (Button) window.findViewById(R.id.btn_alertdialog_ok);
		Button cancel = (Button) window
				.findViewById(R.id.btn_alertdialog_cancel);
		TextView adtitle = (TextView) window.findViewById(R.id.tv_alertdialog_title);
		TextView adtext=(TextView) window.findViewById(R.id.tv_alertdialog_text);
		adtitle.setText("请注意");
		adtext.setText("更换厨师会清除已选的菜品");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ald.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ald.dismiss(); 
				// Confirming takes this chef as the cart cook and zeroes the earlier count, then
				// applies the change with no checkCookIsSame request.
				selectedCookId = "" + chefId;
				haveSelect = 0;
				AddOrMinus(position, number, true, selectedCookId);
			}
		});
	}

	/**
	 * Cart refresh is the first step of every load: this reply fills haveSelect, selectedCookId,
	 * addTime and listSeled, then asks for the food list, even when the cart reply fails or cannot
	 * be parsed; not when the fragment has left its activity or the chosen day is not known yet.
	 */
	Handler getSessionCart = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "查询厨房购物车 " + resbody);
			// Stops once the fragment is detached, since the steps below need the activity for
			// getString.
			if (getActivity() == null) {
				return;
			}
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				// A non-200 status keeps the previous cart fields, yet the food request below
				// still goes out.
				if (200 == status) {
					haveSelect = 0;
					listSeled = new ArrayList<Course>();
					JSONObject obj = json.getJSONObject("result");
					// A missing key here jumps to the catch, leaving haveSelect 0 and listSeled
					// empty as set just above.
					addTime = obj.getString("addTime");//获取订单时间，用作当前日期比较
					if (obj != null) {
						selectedCookId = obj.getString("cookId");
						JSONArray objs = obj.getJSONArray("foodBoList");
						for (int i = 0; i < objs.length(); i++) {
							JSONObject jos = objs.getJSONObject(i);
							// Example: entries with buyNums 2 and 1 give haveSelect 3 and two
							// listSeled entries.
							haveSelect = haveSelect + jos.getInt("buyNums");
							Course cous = new Course();
							cous.setFoodSku(jos.getString("foodSku"));
							cous.setSelectNum(jos.getInt("buyNums"));
							listSeled.add(cous);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The other days are known only after day 0 has loaded.
			if (selectedDate >= list4Days.size() && selectedDate != 0) {
				return;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			// The food query is keyed by the chef id, sent under the loginId key, not by the
			// logged-in user.
			map.put("loginId", "" + chefId);
			map.put("mediaId", mediaId);
			// Day 0 sends no queryWeek; other days send the week label stored when day 0 loaded.
			if (selectedDate != 0) {
				map.put("queryWeek",
						list4Days.get(selectedDate).getWeek());
			}
			AsyncTastHttp task = new AsyncTastHttp(foodList4day,
					getString(R.string.getFoodList4Days));
			task.execute(map);
		};
	};
	Handler getFoodList = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "菜品列表 " + resbody);
			loadDialog.dismiss();
			List<Course> listCourse = new ArrayList<Course>();
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {
					JSONArray array = json.getJSONArray("result");
					for (int i = 0; i < array.length(); i++) {
						JSONObject objs = array.getJSONObject(i);
						Course cos = new Course();
						cos.setImgPath(objs.getString("foodPhoto"));
						cos.setName(objs.getString("dishName"));
						cos.setPrice(objs.getDouble("price"));
						cos.setFund(objs.getString("vinuxcareScale"));
						cos.setSurplus(objs.getInt("foodStock"));
						cos.setMaxNums(objs.optInt("maxNums"));
						cos.setSalesStatus(objs.getInt("salesStatus"));
						cos.setFoodId(objs.getInt("id"));
						cos.setFoodSku(objs.getString("foodSku"));
						listCourse.add(cos);
					}
					if (array.length() == 0) {
						ToastUtil.showToast(getActivity(), "没有更多厨房信息了...");
					}
				} else {
					ToastUtil.showToast(getActivity(), "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initadapter(listCourse);
		};
	};
	Handler foodList4day = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "4天结果" + resbody);
			if (getActivity() == null) {
				return;
			}
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {
					JSONObject objs = json.getJSONObject("result");
					// Only the day-0 reply rebuilds the four days and the button labels; other
					// days rely on that earlier reply.
					if (selectedDate == 0) {
						JSONArray workDate = objs.getJSONArray("workDate");
						list4Days.clear();
						// Reads exactly four workDate entries; fewer makes getJSONObject throw,
						// leaving list4Days partly filled, no dishes stored and the list blank.
						for (int i = 0; i < 4; i++) {
							JSONObject dates = workDate.getJSONObject(i);
							DayAndCourse dac = new DayAndCourse();
							dac.setDay(dates.getString("day"));
							dac.setWeek(dates.getString("week"));
							list4Days.add(dac);
							// Label is the week, a line break, then the day string from its sixth
							// character on; a day string of length 10 keeps its last five
							// characters.
							listBtn.get(i).setText(
									dates.getString("week")
											+ "\n"
											+ dates.getString("day").substring(
													5,
													dates.getString("day")
															.length()));
						}
					}
					JSONArray foodList = objs.getJSONArray("foodList");
					List<Course> listCourse = new ArrayList<Course>();
					for (int j = 0; j < foodList.length(); j++) {
						JSONObject objc = foodList.getJSONObject(j);
						Course cos = new Course();
						cos.setImgPath(objc.getString("foodPhoto"));
						cos.setName(objc.getString("dishName"));
						cos.setPrice(objc.getDouble("price"));
						cos.setFund(objc.getString("vinuxcareScale"));
						cos.setSurplus(objc.getInt("foodStock"));
						cos.setMaxNums(objc.optInt("maxNums"));
						cos.setSalesStatus(objc.getInt("salesStatus"));
						cos.setFoodId(objc.getInt("id"));
						cos.setFoodSku(objc.getString("foodSku"));
						listCourse.add(cos);
					}
					// The first day's answer can come after another day was tapped, before the
					// days are known; it then has no day to go to.
					if (selectedDate < list4Days.size()) {
						list4Days.get(selectedDate).setListCourse(listCourse);
					}
				} else {
					ToastUtil.showToast(getActivity(), "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A failed answer for a day not loaded yet leaves the list empty.
			if (selectedDate < list4Days.size() && list4Days.get(selectedDate).getListCourse() != null) {
				// A day loaded earlier keeps its stored dishes, so a failed reply for it shows
				// that earlier list again.
				initadapter(list4Days.get(selectedDate).getListCourse());
			}
		};
	};

	Handler checkChef = new    Handler() {
		public void handleMessage(android.os.Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "检查厨师" + resbody);
			// The dialog from getChangeData is dismissed before the detach check, so it closes in
			// both cases.
			loadDialog.dismiss();
			if (getActivity() == null) {
				return;
			}
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject jobs = new JSONObject(resbody);
				int status = jobs.getInt("status");
				String message = jobs.optString("message");
				if (200 == status) {
					// Applies the change saved in getChangeData as a same-cook change, so the host
					// gets the cart total plus the session count.
					AddOrMinus(addPosition, addNumber, false, null);
				} else {
					// Any other status drops the change; the row count stays as it was.
					ToastUtil.showToast(getActivity(), "对不起，" + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	Handler setCardFood = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "修改购物车 " + resbody);
			loadDialog.dismiss();
			if (getActivity() == null) {
				return;
			}
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				// Only failures are reported; success needs nothing, as the row was updated before
				// the request.
				if (200 != status) {
					ToastUtil.showToast(getActivity(), "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
}
