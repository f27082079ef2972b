/*
 * Lists the chef's completed orders in a pull-to-refresh list, fetched page by page from the
 * getOrderList service with type 2 and eight orders per page. initView sends the first page
 * request; getOrderList parses each answer into MyOrder items and passes them to initadapter,
 * which starts a new list on page 1 and appends otherwise. listPage and arrayLen are shared
 * between the handler and the listeners: reaching the last row asks for the next page unless the
 * last answer held no orders, and pulling down resets to page 1. Tapping a row opens OrderDeatil
 * with that order.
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

public class OrderAllFrag extends Fragment {
	private PullToRefreshListView pullView;
	private LoadingDialog loadDialog;
	private List<MyOrder> list;
	private MyOrderAdapter adapter;
	private String loginId;
	/**
	 * listPage is the page last requested; arrayLen is how many orders the last successful answer
	 * held, and 0 stops further next-page requests.
	 */
	private int listPage=1,arrayLen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_orderall, null);

		if (null != getArguments() && getArguments().containsKey("loginId")) {
			loginId = getArguments().getString("loginId");
		}
		initView(view);

		return view;

	}


	private void initView(View view) {
		pullView=(PullToRefreshListView) view.findViewById(R.id.lv_ordering);
		list=new ArrayList<MyOrder>();
		// Listeners are attached before the first request, so pulls, end-of-list loading and taps
		// work as soon as rows appear.
		initPullList();

		HashMap<String, String> map=new HashMap<String,String>();
		map.put("loginId", loginId);
		map.put("type","2");
		map.put("pageNo", "1");
		map.put("pageSize","8");
		// The dialog stays up until getOrderList receives the answer and dismisses it.
		showWaitDialog();

		AsyncTastHttp task=new AsyncTastHttp(getOrderList,getString(R.string.getOrderList));
		task.execute(map);

	}

	//获取订单列表
	Handler getOrderList=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody=(String) msg.obj;
			// Every answer, a failed one too, closes the loading dialog and ends a pull.
			loadDialog.dismiss();
			pullView.onRefreshComplete();
			if(resbody!=null){
				Log.v("minelio","已完成 "+resbody);
				try {
					JSONObject json=new JSONObject(resbody);
					int status=json.getInt("status");
					String message=json.optString("message");
					if(200==status){
						// This local list shadows the field and holds only this page; initadapter
						// decides whether it replaces or extends the field.
						List<MyOrder> list=new ArrayList<MyOrder>();

						JSONObject jo=json.getJSONObject("result");
						JSONArray array=jo.getJSONArray("list");
						// Recorded before the rows are parsed, so an empty page sets arrayLen to 0
						// and the next end-of-list event asks for nothing more.
						arrayLen=array.length();
						for(int i=0;i<array.length();i++){
							MyOrder ord=new MyOrder();
							JSONObject objs=array.getJSONObject(i);
							ord.setChickenName( objs.getString("saleName"));
							ord.setCoursePrice( objs.getString("total"));
							ord.setCourseTime(objs.getString("createTime"));
							ord.setOrdersNo(objs.getString("ordersNo"));
							ord.setChefImag(objs.getString("otherUrl"));
							ord.setPayStatus("已完成");
							JSONArray arays = objs.getJSONArray("ordersItemList");
							List<Course> courses = new ArrayList<Course>();
							// Only the first item's image stands for the whole order, and the
							// course list is left empty because OrderDeatil loads the items
							// itself; an order with an empty ordersItemList throws JSONException
							// here and the whole page is dropped.
							ord.setCourseImag(arays.getJSONObject(0).getString("imageUrl"));
							ord.setCourse(courses);
							list.add(ord);
						}
						initadapter(list);
					}else{
						ToastUtil.showToast(getActivity(),"对不起,"+message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.showToast(getActivity(), "请您检查您的网络设置");
			}
		}
	};

	private void initadapter(List<MyOrder> list) {
		// Page 1 (the first load or a pull refresh) replaces the field and builds a new adapter on
		// it; later pages append to the field, which is the same list object given to the adapter
		// on page 1, and notify the adapter.
		if(listPage==1){
			this.list=list;
			adapter=new MyOrderAdapter(list,getActivity(),3);
			pullView.setAdapter(adapter);
			// Runs initPullList again, replacing the listeners with equal ones.
			initPullList();
		}else{
			this.list.addAll(list);
			adapter.notifyDataSetChanged();
		}
		pullView.onRefreshComplete();
	}
	private void initPullList() {
		pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent=new Intent(getActivity(),OrderDeatil.class);
				// Positions from the pull-to-refresh list are taken as one past the list index, so
				// position 1 opens list.get(0).
				intent.putExtra("courseInfo", list.get(position-1));
				startActivity(intent);
			}
		});
		pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: page 2 returns 8 orders, so arrayLen is 8 and reaching the end requests
				// page 3; if page 3 returns none, arrayLen becomes 0 and the next end reach only
				// shows the no-more toast. These next-page requests show no loading dialog.
				if(arrayLen==0){
					ToastUtil.showToast(getActivity(), "对不起,没有更多数据了");
				}else{
					ToastUtil.showToast(getActivity(), "正在加载..");
					listPage++;
					HashMap<String, String> map=new HashMap<String,String>();
					map.put("loginId", loginId	);
					map.put("type","2");
					map.put("pageNo", ""+listPage);
					map.put("pageSize","8");
					AsyncTastHttp task=new AsyncTastHttp(getOrderList,getString(R.string.getOrderList));
					task.execute(map);
				}
			}
		});
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新从第一页重新加载
				listPage=1;
				HashMap<String, String> map=new HashMap<String,String>();
				map.put("loginId", loginId	);
				map.put("type","2");
				map.put("pageNo", "1");
				map.put("pageSize","8");
				showWaitDialog();
				AsyncTastHttp task=new AsyncTastHttp(getOrderList,getString(R.string.getOrderList));
				task.execute(map);
			}
		});
	}


	// 加载dialog
	private void showWaitDialog() {
		// Each call makes a new dialog, and loadDialog keeps only the latest one, which the
		// handler dismisses.
		loadDialog = new LoadingDialog(getActivity());
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}



}
