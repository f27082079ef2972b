/*
 * Shows the paged list of a user's orders requested with type "0", labels each row from its
 * payment and order status, and lets the user resume payment for one order. onCreateView reads
 * loginId and calls initView, which registers the list listeners and requests page 1. The first
 * load, pull refresh and load-more all send their reply through AsyncTastHttp to the getOrderList
 * handler, which parses it and passes the rows to initadapter. listPage decides whether a page
 * replaces or extends list, and arrayLen, the row count of the last page, decides whether
 * load-more sends a request. The adapter calls back getChoised, which fetches pay info and opens
 * MallPay.
 */
package com.minelio.vinuxcow.kitchen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.Course;
import com.minelio.vinuxcow.kitchen.adaputil.MyOrder;
import com.minelio.vinuxcow.kitchen.adaputil.MyOrderAdapter;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's getSelected callback so that a row's pay action reaches getChoised.
 */
public class OrderIngFrag extends Fragment implements MyOrderAdapter.getSelected{
	
	private PullToRefreshListView pullView;
	private List<MyOrder> list;
	private LoadingDialog loadDialog;
	private String loginId;
	/**
	 * Page number of the latest request: 1 makes the next reply replace list, and higher values
	 * append to it.
	 */
	private int listPage=1;
	private MyOrderAdapter adapter;
	/**
	 * Row count of the most recent page received; 0 stops further load-more requests.
	 */
	private int arrayLen;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_ordering, null);
		
		// loginId stays null when the arguments lack it, and is then sent as a null value in every
		// request map.
		if (this.getArguments() != null&&this.getArguments().containsKey("loginId"))
			loginId = this.getArguments().getString("loginId");
		initView(view);
		return view;
	}
	private void initView(View view) {
		pullView=(PullToRefreshListView)view.findViewById(R.id.lv_ordering);
		list = new ArrayList<MyOrder>();
		// Listeners are registered before the first request, so the list already reacts to pulls
		// while page 1 loads.
		initPullList();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginId", loginId);
		map.put("type", "0");
		map.put("pageNo", "1");
		map.put("pageSize", "8");
		showWaitDialog();
		AsyncTastHttp task = new AsyncTastHttp(getOrderList,
				getString(R.string.getOrderList));
		task.execute(map);
	}
	Handler getOrderList = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj carries the response body; a null body is reported to the user as a network
			// problem.
			String resbody = (String) msg.obj;
			// The dialog and the refresh spinner are stopped before parsing, so they end even when
			// the reply is an error or cannot be parsed.
			loadDialog.dismiss();
			pullView.onRefreshComplete();
			if (resbody != null) {
				Log.v("minelio", "进行中 "+resbody);
				JSONObject json;
				try {
					json = new JSONObject(resbody);
					int status = json.getInt("status");
					String message = json.optString("message");
					if (200 == status) {
						List<MyOrder> list = new ArrayList<MyOrder>();
						JSONObject obj=json.getJSONObject("result");
						JSONArray array=obj.getJSONArray("list");
						// Saved for the load-more listener, which treats a page with no rows as
						// the end of the data.
						arrayLen=array.length();
						for( int i=0;i<array.length();i++){
							MyOrder ord=new MyOrder();
							JSONObject objs=array.getJSONObject(i);
							ord.setChickenName(objs.getString("saleName"));
							ord.setCoursePrice(objs.getString("total"));
							ord.setCourseTime(objs.getString("createTime"));
							ord.setOrdersNo(objs.getString("ordersNo"));
							ord.setChefImag(objs.getString("otherUrl"));
							int statuss=objs.getInt("status");
							int payStatus=objs.getInt("payStatus");
							// payStatus 0 takes priority over order status; otherwise a status
							// below 5 and a status of exactly 5 get their own labels, and any
							// higher status leaves the label unset. Example: payStatus 1 with
							// status 5 gives the delivering label.
							if(payStatus==0){
								ord.setPayStatus("未付款");
							}else if(statuss<5){
								ord.setPayStatus("等待厨师确认");
							}else if(statuss==5){
								ord.setPayStatus("配送中");
							}
							ord.setPaystas(payStatus);
							JSONArray arays=objs.getJSONArray("ordersItemList");
							List<Course> courses=new ArrayList<Course>();
					 // Only the first item's imageUrl is kept and courses stays empty; an empty
					 // ordersItemList throws JSONException, which drops the whole page.
					 ord.setCourseImag(arays.getJSONObject(0).getString("imageUrl"));
					 ord.setCourse(courses);
							list.add(ord);
						}
						initadapter(list);
					} 
					else
					{
						ToastUtil.showToast(getActivity(), "对不起,"+message);
					}
				} catch (JSONException e) {
					// A missing or mistyped field ends up here: the stack trace is printed and the
					// shown list stays as it was.
					e.printStackTrace();
				}
			}else
			{
				ToastUtil.showToast(getActivity(), "请您检查您的网络设置");
			}
		};
	};
	private void initadapter(List<MyOrder> list2) {
		// Example: after two load-more events listPage is 3, so the third page's rows are appended
		// and the adapter is told to redraw.
		if(listPage==1)
		{
			list=list2;
			adapter = new MyOrderAdapter(list, getActivity(),1);
			adapter.setSelectChange(this);
			pullView.setAdapter(adapter);
			// Registers the same listeners again after setAdapter.
			initPullList();
		}else
		{
			list.addAll(list2);
			adapter.notifyDataSetChanged();
		}
		pullView.onRefreshComplete();
		
	}
	private void initPullList() {
		pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), OrderDeatil.class);
						// The clicked position is treated as one ahead of the row's index in list,
						// hence position-1.
						intent.putExtra("courseInfo", list.get(position-1));           
		          startActivity(intent);
			}
		});
		pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Example: a full page of 8 leaves arrayLen at 8, so the next scroll to the end
				// asks for the next page; a reply with no rows sets it to 0, and later scrolls
				// only show a toast.
				if(arrayLen==0)
					ToastUtil.showToast(getActivity(), "对不起,没有更多数据了");
				else
				{
					ToastUtil.showToast(getActivity(), "正在加载..");
					// listPage is raised before the request is sent, so the handler sees a value
					// above 1 and appends.
					listPage++;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("loginId", loginId);
					map.put("type", "0");
					map.put("pageNo", ""+listPage);
					map.put("pageSize", "8");
					AsyncTastHttp task = new AsyncTastHttp(getOrderList,
							getString(R.string.getOrderList));
					task.execute(map);
				}
			}
			});
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh request is sent only when the pull started from the top of the list.
				if(pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
				{
					ToastUtil.showToast(getActivity(), "正在刷新...");
					// page 1 replaces the list instead of appending to it
					listPage=1;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("loginId", loginId);
					map.put("type", "0");
					map.put("pageNo", "1");
					map.put("pageSize", "8");
					showWaitDialog();
					AsyncTastHttp task = new AsyncTastHttp(getOrderList,
							getString(R.string.getOrderList));
					task.execute(map);
				}
			}
		});
	}
	private void showWaitDialog() {
		loadDialog = new LoadingDialog(getActivity());
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
	@Override
	public void getChoised(int position) {
		HashMap<String, String> map=new HashMap<String, String>();
		// The pay-info request needs only the order number of the chosen row.
		map.put("ordersNo", list.get(position).getOrdersNo());
		showWaitDialog();
		AsyncTastHttp task = new AsyncTastHttp(getPayInfo,
				getString(R.string.getPayInfo));
		task.execute(map);
	}
	Handler getPayInfo=new Handler(){
		public void handleMessage(Message msg) {
			String	resbody = (String) msg.obj;
				Log.v("minelio", "继续支付 "+resbody);
				loadDialog.dismiss();
				if (resbody == null) {
					ToastUtil.showToast(getActivity(), "请您检查您的网络设置");
					return;
				}
				JSONObject json;
				try {
					json = new JSONObject(resbody);
					int status = json.getInt("status");
					String message = json.optString("message");
					if (200 == status) {
						JSONObject obj=json.getJSONObject("result");					
						String journalCode=obj.getString("journalCode");
						Log.v("test", "journalCode  "+journalCode);
						Intent intent = new Intent(getActivity(), MallPay.class);
						intent.putExtra("journalCode", journalCode);
				          startActivity(intent);
						// After MallPay starts, a broadcast with action com.kitchen.clean is sent
						// so that receivers registered for it can react.
						Intent s =new Intent();
						s.setAction("com.kitchen.clean");
						getActivity().sendBroadcast(s);
					}else
					{
						ToastUtil.showToast(getActivity(), "对不起,"+message);
					}
					} catch (JSONException e) {
					e.printStackTrace();
				}
			};

	};
	
	
}
