/*
 * Shows the kitchen shopping cart and keeps it in sync with the server. initView reads loginId and
 * mediaId from the arguments and requests the cart. getSessionCart fills the Course list, the item
 * count and the price total, and only then creates the adapter. Plus, minus and delete arrive
 * through getChangeData; the clear and commit buttons arrive through onClick. Each of these
 * updates the local list and totals first, then sends an AsyncTastHttp request whose reply goes to
 * setCardFood or confirmSelection. Every request shows a loading dialog, and its handler dismisses
 * it. The host activity gets the count through IBtnCallListener.transferMsg with code 6.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.CircleImageView;
import com.minelio.vinuxcow.kitchen.adaputil.Course;
import com.minelio.vinuxcow.kitchen.adaputil.IBtnCallListener;
import com.minelio.vinuxcow.kitchen.adaputil.IChangeItem;
import com.minelio.vinuxcow.kitchen.adaputil.MyCanteenAdapter;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IChangeItem so the adapter can report per-row plus, minus and delete actions back
 * through getChangeData.
 */
public class Canteen extends Fragment implements View.OnClickListener,IChangeItem {
	
	private TextView orderNum,orderPrice,kitchenName;
	private LoadingDialog loadDialog;
	private IBtnCallListener callInface;
	/**
	 * Read from the fragment arguments. If an argument is absent, this stays null and is still put
	 * into every request map.
	 */
	private String mediaId;
	private PullToRefreshListView pullView;
	private MyCanteenAdapter adapter;
	private View view;
	private List <Course>list;
	private String loginId;
	/**
	 * Set only by a successful cart load. It is sent as text in changeCartFood and passed to
	 * CommitOrder.
	 */
	private int cookId;
	
	/**
	 * Running totals that follow every local change to list. They are reset in initView before the
	 * cart request, because getSessionCart adds to them.
	 */
	private int selectedNum = 0 ;
	private double selectedPrice = 0.0;
	private String thumbPath;
	private String cookerAddr;
	private String vinuxcareScale;
	/**
	 * Loaded from the "kitchenInfo" preferences. "0" is the default, and the value picks the
	 * isReserved parameter in changeCartFood.
	 */
	private String foodType;
	private String reserveTime;
	
	/**
	 * Reply to the cart query. On status 200 it fills list and the header; any other status only
	 * shows the server message.
	 */
	Handler getSessionCart = new Handler(){
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			Log.v("minelio", "查询厨房购物车 " + resbody);
			loadDialog.dismiss();
			try {
				// A missing reply is turned into a JSONException so it reaches the same empty-cart
				// UI as malformed JSON or a missing key.
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if(200 == status){
					JSONObject obj = json.getJSONObject("result");
					kitchenName.setText(obj.getString("kitchenName"));
					vinuxcareScale = obj.getString("vinuxcareScale");
					thumbPath = obj.getString("cookPhoto");
					cookId = obj.getInt("cookId");
					cookerAddr = obj.getString("address");
					JSONArray objs = obj.getJSONArray("foodBoList");
						// Each food adds count and count times price. For example, 2 of 12.5 and 1
						// of 8.0 give selectedNum 3 and selectedPrice 33.0.
						for (int i = 0; i < objs.length(); i++) {
								JSONObject jos = objs.getJSONObject(i);
								Course co = new Course();
								co.setName(jos.getString("foodName"));
								co.setFund(vinuxcareScale);
								co.setPrice(jos.getDouble("price"));
								co.setSelectNum(jos.getInt("buyNums"));
								selectedNum += co.getSelectNum();
								selectedPrice += co.getPrice() * co.getSelectNum();
								co.setSurplus(jos.getInt("foodStock"));
								co.setFoodId(jos.getInt("foodId"));
								co.setFoodSku(jos.getString("foodSku"));
								co.setImgPath(jos.getString("foodPhoto"));
								list.add(co);
							}
					orderNum.setText(selectedNum + "份菜");
					// Always two decimals with at least one integer digit, so 33.0 shows as
					// "33.00" and 0.5 as "0.50".
					DecimalFormat df = new DecimalFormat("###########0.00");
					orderPrice.setText("￥ " + df.format(selectedPrice));
					callInface.transferMsg(6, selectedNum, 0, null);
					// The adapter is created only after list is filled. Until a 200 reply arrives,
					// adapter stays null.
					initadapter();
					CircleImageView civ = (CircleImageView)view.findViewById(R.id.chef_icon);
					civ.setBorderColor(Color.parseColor("#aaaaaa"));//厨师图标颜色
					civ.setBorderWidth(3);
					ImageLoader.getInstance().displayImage(thumbPath, civ);
				}else{
					ToastUtil.showToast(getActivity(), message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LinearLayout chefTitle = (LinearLayout)view.findViewById(R.id.canteen_chef_title);
				LinearLayout emptyTip = (LinearLayout)view.findViewById(R.id.canteen_empty_tip);
				ImageView line = (ImageView)view.findViewById(R.id.canteen_chef_title_line);
				RelativeLayout orangeBar = (RelativeLayout)view.findViewById(R.id.canteen_bar);
				orangeBar.setVisibility(View.INVISIBLE);
				line.setVisibility(View.INVISIBLE);
				chefTitle.setVisibility(View.INVISIBLE);
				emptyTip.setVisibility(View.VISIBLE);
			}
		};
	};

	/**
	 * Shared reply handler for set, delete and clear requests. The local list is already changed,
	 * so a non-200 status only shows a toast and nothing is rolled back.
	 */
	Handler setCardFood = new Handler(){
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			Log.v("minelio", "修改购物车 " + resbody);
			loadDialog.dismiss();
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if(200 != status){
					ToastUtil.showToast(getActivity(), "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	
	/**
	 * Reply to the stock check sent by the commit button.
	 */
	Handler confirmSelection = new Handler(){
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			Log.v("minelio", "验证库存 " + resbody);
			loadDialog.dismiss();
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				if(200 == status){
					String result = json.getString("result");
					// getString turns a JSON null result into the text "null", which counts here
					// as stock confirmed. Any other result, or an empty list, shows the low-stock
					// toast.
					if("null".equals(result) && list.size() > 0)	{
							Intent intent = new Intent(getActivity(),CommitOrder.class);
							intent.putExtra("loginId", loginId);
							intent.putExtra("mediaId", mediaId);
							intent.putExtra("kitchenName",kitchenName.getText().toString());
							intent.putExtra("cookId",""+cookId);
							intent.putExtra("cookerAddr",cookerAddr);
							// Passes the list itself to CommitOrder. ArrayList is Serializable, so
							// the whole list is written into the intent.
							intent.putExtra("courseList", (Serializable) list);
							getActivity().startActivity(intent);
					}else {
						ToastUtil.showToast(getActivity(), "库存不足,请你修改菜品数量后重试");
					}
				}else{
					ToastUtil.showToast(getActivity(), "对不起," + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout_* attributes are ignored. The view is kept
		// in a field because the handlers look up views in it later.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_canteen, null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		// Both ids must be read before the request map is built below.
		if(getArguments() != null && getArguments().containsKey("mediaId"))
			mediaId = getArguments().getString("mediaId");
		if(getArguments() != null && getArguments().containsKey("loginId")){
			loginId = getArguments().getString("loginId");}
		orderNum = (TextView)view.findViewById(R.id.chicken_canteen_number);
		orderPrice = (TextView)view.findViewById(R.id.chicken_canteen_allPrice);
		kitchenName = (TextView)view.findViewById(R.id.canteen_kitchenName);
		Button clear = (Button)view.findViewById(R.id.mall_canteen_clear);
		clear.setOnClickListener(this);
		Button commit = (Button)view.findViewById(R.id.chicken_canteen_commit);
		commit.setOnClickListener(this);
		pullView = (PullToRefreshListView)view.findViewById(R.id.lv_canteenlist_all);
		list = new ArrayList<Course>();
		// Zeroed here because getSessionCart adds each item's count and price onto these totals.
		selectedNum = 0;
		selectedPrice = 0.0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginId", loginId);
		map.put("mediaId", mediaId);
		showWaitDialog();
		// Asynchronous: the reply reaches getSessionCart later. Until then, list is empty and
		// adapter is null.
		AsyncTastHttp task = new AsyncTastHttp(getSessionCart,
				getString(R.string.getSessionCart));
		task.execute(map);
		SharedPreferences kitchenInfo = getActivity().getSharedPreferences("kitchenInfo", Context.MODE_PRIVATE);
		foodType = kitchenInfo.getString("foodType", "0");
		reserveTime = kitchenInfo.getString("reservedTime", "");
	}

	private void initadapter() {
		// Binds the adapter to the same list object, so changes in getChangeData show after
		// notifyDataSetChanged.
		adapter = new MyCanteenAdapter(list, getActivity());
		pullView.setAdapter(adapter);
		adapter.setIChangeItem(this);
		initPullList();
	}

	private void initPullList() {
		pullView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			}
		});
		// Pull-to-refresh is turned off, so the list works as a plain list.
		pullView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IBtnCallListener. Otherwise this cast throws
		// ClassCastException on attach.
		callInface = (IBtnCallListener)activity;
	}
	
	@Override
	/**
	 * 修改item的接口
	 */
	public void getChangeData(int position, int number) {
		
		// Codes from the adapter are 1 for plus, 0 for minus and 2 for delete. Any other value
		// only refreshes the labels, the empty state and transferMsg.
		if( 1 == number){ // 加
			int num = list.get(position).getSelectNum();
			num += 1 ;
			selectedNum += 1 ;
			selectedPrice += list.get(position).getPrice();
			list.get(position).setSelectNum(num);
			adapter.notifyDataSetChanged();
			// Sends "+1" for this row's food to the server after the local update.
			changeCartFood(position, "1");
		}else if( number == 0){ // 减
			int num = list.get(position).getSelectNum();
			// Minus on a row already at zero does nothing.
			if (num > 0) {
				num -= 1;
				selectedNum -= 1 ;
				selectedPrice -= list.get(position).getPrice();
				list.get(position).setSelectNum(num);
				// Must run before the removal below, because changeCartFood reads foodId and
				// foodSku from list at this position.
				changeCartFood(position, "-1");
				// A row that drops to zero is removed locally; the server only got a -1.
				if (num == 0 ) {
					list.remove(position);
				}
				adapter.notifyDataSetChanged();
			}
		}else if(2 == number){ // 删除
			// Takes the row's whole share off the totals. For example, 3 of 10.0 takes 3 off the
			// count and 30.0 off the price.
			selectedNum -= list.get(position).getSelectNum();
			selectedPrice -= (list.get(position).getSelectNum() * list.get(position).getPrice());
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("loginId", loginId);
			map.put("mediaId", mediaId);
			// foodSku is read before list.remove, which shifts later rows up one position.
			map.put("foodSku", list.get(position).getFoodSku());
			showWaitDialog();
			AsyncTastHttp task = new AsyncTastHttp(setCardFood,
					getString(R.string.delFoodByFoodSku));
			task.execute(map);
			list.remove(position);
			adapter.notifyDataSetChanged();
		}
		orderNum.setText(selectedNum + "份菜");
		DecimalFormat df = new DecimalFormat("###########0.00");
		orderPrice.setText("￥ " + df.format(selectedPrice));
		
		// Uses the same empty-cart view switch as the failed load in getSessionCart.
		if (list.size() == 0) {
			LinearLayout chefTitle = (LinearLayout)view.findViewById(R.id.canteen_chef_title);
			LinearLayout emptyTip = (LinearLayout)view.findViewById(R.id.canteen_empty_tip);
			ImageView line = (ImageView)view.findViewById(R.id.canteen_chef_title_line);
			RelativeLayout orangeBar = (RelativeLayout)view.findViewById(R.id.canteen_bar);
			orangeBar.setVisibility(View.INVISIBLE);
			line.setVisibility(View.INVISIBLE);
			chefTitle.setVisibility(View.INVISIBLE);
			emptyTip.setVisibility(View.VISIBLE);
		}
		// Tells the host the new total count, with the same message code 6 used after loading.
		callInface.transferMsg(6, selectedNum, 0, null);
	}

	private void changeCartFood(int position, String operation) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginId", loginId);
		map.put("mediaId", mediaId);
		map.put("cookId", cookId + "");
		map.put("foodId", list.get(position).getFoodId() + "");
		map.put("foodSku", list.get(position).getFoodSku());
		map.put("count", operation);
		// If foodType is "0", including when the preference is absent, the request has isReserved
		// "0". Any other value sends isReserved "3" together with the stored reservedTime, which
		// defaults to "".
		if("0".equals(foodType)){
			map.put("isReserved", "0");
		}else{
			map.put("isReserved", "3");
			map.put("reservedTime", reserveTime);
		}
		showWaitDialog();
		AsyncTastHttp task = new AsyncTastHttp(setCardFood,
				getString(R.string.setCartFood));
		task.execute(map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_canteen_clear://清空购物车
			if(list.size()>0){
				// Removing a list's own elements from itself empties it.
				list.removeAll(list);
				adapter.notifyDataSetChanged();
				if(list.size() == 0){
					LinearLayout chefTitle = (LinearLayout)view.findViewById(R.id.canteen_chef_title);
					LinearLayout emptyTip = (LinearLayout)view.findViewById(R.id.canteen_empty_tip);
					ImageView line = (ImageView)view.findViewById(R.id.canteen_chef_title_line);
					RelativeLayout orangeBar = (RelativeLayout)view.findViewById(R.id.canteen_bar);
					orangeBar.setVisibility(View.INVISIBLE);
					line.setVisibility(View.INVISIBLE);
					chefTitle.setVisibility(View.INVISIBLE);
					emptyTip.setVisibility(View.VISIBLE);
				}
				// The labels are reset directly here rather than from selectedNum and
				// selectedPrice.
				orderNum.setText("0份菜");
				orderPrice.setText("￥ 0.0");
				callInface.transferMsg(6, 0, 0, null);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("loginId", loginId);
				map.put("mediaId", mediaId);
				showWaitDialog();
				AsyncTastHttp task = new AsyncTastHttp(setCardFood,
						getString(R.string.clearCart));
				task.execute(map);
			}else{
				ToastUtil.showToast(getActivity(), "购物车中没有菜品");
			}
			
			break;
		case R.id.chicken_canteen_commit:
			int selected = 0;
			// Adds up the counts so the commit check can reject a cart whose rows all hold zero.
			for(int i=0;i<list.size();i++){
				selected += list.get(i).getSelectNum();
			}
			if(list.size() == 0){
				ToastUtil.showToast(getActivity(), "请您先选择菜品");
				return ;
			}
			if(selected == 0){
				ToastUtil.showToast(getActivity(), "请您先选择菜品");
				return ;
			}
			//验证库存
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("loginId", loginId);
			map.put("mediaId", mediaId);
			showWaitDialog();
			// Nothing is submitted here. CommitOrder opens only when confirmSelection gets a 200
			// reply with a null result.
			AsyncTastHttp task = new AsyncTastHttp(confirmSelection,
					getString(R.string.confirmSelection));
			task.execute(map);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示loading等待框
	 */
	private void showWaitDialog() {
		// Each call makes a new dialog and replaces the field, so a reply handler dismisses the
		// most recently shown dialog.
		loadDialog = new LoadingDialog(getActivity());
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
}
