/*
 * Shows the paged list of orders requested with type "1" and labels each row from its
 * serviceStatus; rows open a detail screen, and no payment action is wired. initView registers the
 * pull listeners and requests page 1. The first load, pull refresh and load-more all send their
 * reply to the getOrderList handler, which parses it and passes the rows to initadapter. listPage
 * decides whether a page replaces or extends list, and arrayLen, the row count of the last page,
 * decides whether load-more sends a request.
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
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPastFrag extends Fragment{

	private PullToRefreshListView pullView;
	private List<MyOrder> list;
	private LoadingDialog loadDialog;
	private String loginId;
	private MyOrderAdapter adapter;
	/**
	 * Page number of the latest request: 1 makes the next reply replace list, and higher values
	 * append to it.
	 */
	private int listPage=1;
	/**
	 * Row count of the most recent page; 0 stops further load-more requests.
	 */
	private int arrayLen;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_orderpast, null);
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
		initPullList();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginId", loginId);
		map.put("type", "1");
		map.put("pageNo", "1");
		map.put("pageSize", "8");
		showWaitDialog();
		AsyncTastHttp task = new AsyncTastHttp(getOrderList,
				getString(R.string.getOrderList));
		task.execute(map);
	}
	Handler getOrderList = new Handler() {
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			// The dialog and the refresh spinner are stopped before parsing, so they end even when
			// the reply is an error or cannot be parsed.
			loadDialog.dismiss();
			pullView.onRefreshComplete();
			if (resbody != null) {
				Log.v("minelio", "已过期 "+resbody);
				JSONObject json;
				try {
					json = new JSONObject(resbody);
					int status = json.getInt("status");
					String message = json.optString("message");
					if (200 == status) {
						List<MyOrder> list = new ArrayList<MyOrder>();
						JSONObject obj=json.getJSONObject("result");
						JSONArray array=obj.getJSONArray("list");
						arrayLen=array.length();
						for( int i=0;i<array.length();i++){
							MyOrder ord=new MyOrder();
							JSONObject objs=array.getJSONObject(i);
							ord.setChickenName(objs.getString("saleName"));
							ord.setCoursePrice(objs.getString("total"));
							ord.setCourseTime(objs.getString("createTime"));
							ord.setOrdersNo(objs.getString("ordersNo"));
							ord.setChefImag(objs.getString("otherUrl"));
							int statuss=objs.getInt("serviceStatus");
									// Status 13 gives the expired label, 7 or 8 the chef-cancelled
									// label, and 6 or 10 the refunded label; any other value
									// leaves the label unset. Example: serviceStatus 8 gives the
									// chef-cancelled label.
									if(13==statuss){
								ord.setPayStatus("已过期");
							}else if(7==statuss||8==statuss){
								ord.setPayStatus("厨师取消");
							}else if(6==statuss||10==statuss){
								ord.setPayStatus("已退款");
							}
							JSONArray arays=objs.getJSONArray("ordersItemList");
							List<Course> courses=new ArrayList<Course>();
					 // Only the first item's imageUrl is kept; an empty ordersItemList throws
					 // JSONException, which drops the whole page.
					 ord.setCourseImag(arays.getJSONObject(0).getString("imageUrl"));
					 ord.setCourse(courses);
							list.add(ord);
						}
						initadapter(list);
					}else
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
	private void initadapter(List<MyOrder> listOrder) {
		// Example: on the first load or after a refresh listPage is 1, so this page becomes list
		// and gets a new adapter; on page 2 or later its rows are appended instead.
		if(listPage==1)
		{
			list=listOrder;
			// No selection callback is set on this adapter, so rows offer no action that reaches
			// this fragment.
			adapter = new MyOrderAdapter(list, getActivity(),2);
			pullView.setAdapter(adapter);
			initPullList();
		}else
		{
			list.addAll(listOrder);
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
				// The clicked position is treated as one ahead of the row's index in list, hence
				// position-1.
				intent.putExtra("courseInfo", list.get(position-1));
				startActivity(intent);
			}
		});
		pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Example: a page of 8 rows leaves arrayLen at 8, so the next scroll to the end
				// requests page 2; an empty page sets it to 0, and later scrolls only show a
				// toast.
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
					map.put("type", "1");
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
				// Unlike a mode-checked refresh, this one reloads page 1 on every refresh event;
				// the list mode is set only to pulling from the start.
				ToastUtil.showToast(getActivity(), "正在刷新...");
				// page 1 replaces the list instead of appending to it
				listPage=1;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("loginId", loginId);
				map.put("type", "1");
				map.put("pageNo", "1");
				map.put("pageSize", "8");
				showWaitDialog();
				AsyncTastHttp task = new AsyncTastHttp(getOrderList,
						getString(R.string.getOrderList));
				task.execute(map);
			}
		});
	}

	private void showWaitDialog() {
		// Each call creates a new dialog and stores it in loadDialog, and the handler dismisses
		// whichever dialog that field holds when the reply arrives.
		loadDialog = new LoadingDialog(getActivity());
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
}
