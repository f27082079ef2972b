/*
 * Shows a pull-to-refresh grid of kitchens near a community, lets the user page through them or
 * search by area, and returns the chosen kitchen to the calling activity. Every request goes
 * through AsyncTastHttp, and its reply reaches the getKitchenList handler, which parses the JSON
 * and hands the kitchens to initadapter. The refresh listener, the search button and the handler
 * share listPage; the refresh listener and the search button also share queryArea. Page 1 rebuilds
 * the adapter, and later pages append to the list. Tapping a kitchen ends the activity with result
 * code 1 and that kitchen's name and mediaId.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.KitchenChangeAdapter;
import com.minelio.vinuxcow.kitchen.adaputil.MyChef;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeKitchenActivity extends Activity implements View.OnClickListener{

	private List<MyChef> list;
	private PullToRefreshGridView gridView;
	private KitchenChangeAdapter adapter; //pull refresh load more adapter
	private LoadingDialog loadDialog;
	/**
	 * initadapter reads this to choose between replacing and appending, so every request sets it
	 * before the reply arrives.
	 */
	private int listPage = 1;
	/**
	 * Taken from the starting intent and sent with every kitchen list request.
	 */
	private String mediaId;
	/** The area of the last search; the next pages keep it, a pull down drops it. */
	private String queryArea = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.chicken_changecity);
		
		initView();
	}
	
	private void initView() {
		mediaId = getIntent().getStringExtra("mediaId");
		TextView tv_oriAddr = (TextView) findViewById(R.id.chicken_changecity_oriAddr);
		tv_oriAddr.setText("请选择“" + getIntent().getStringExtra("communityAddress") + "”附近的厨房");
		gridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_chicken_changecity_search);
		LinearLayout back = (LinearLayout) findViewById(R.id.mall_canteen_back);
		back.setOnClickListener(this);
		LinearLayout search = (LinearLayout) findViewById(R.id.mychicken_chef_search);
		search.setOnClickListener(this);
		list = new ArrayList<MyChef>();
	    // Runs while listPage is still 1, so the adapter and the click and refresh listeners exist
	    // before any data arrives.
	    initadapter(list);
	    HashMap<String, String> map = new HashMap<String, String>();
		map.put("mediaId", mediaId);
		map.put("pageNo", "1");
		map.put("pageSize", "10");
		// The wait dialog is closed by getKitchenList when the reply comes in.
		showWaitDialog();
		AsyncTastHttp task = new AsyncTastHttp(getKitchenList, getString(R.string.kitchenList));
		task.execute(map);
		
	    
	}
	
	private void initadapter(List<MyChef> listChef) {
		// Page 1 swaps in the new list and a new adapter and sets the listeners again. Later pages
		// add to the existing list, so two full pages of 10 leave 20 kitchens in the grid.
		if(1 == listPage){
			list = listChef;
			adapter = new KitchenChangeAdapter(list, this);
			gridView.setAdapter(adapter);
			initPullList();
			// Both branches end the pull indicator, even when the reply brought no kitchens.
			gridView.onRefreshComplete();
		}else{
			list.addAll(listChef);
			adapter.notifyDataSetChanged();
			gridView.onRefreshComplete();
		}
		
	}
	
	/**
	 * Replies from AsyncTastHttp arrive here as a message whose obj is the response body, or null
	 * when there is none.
	 */
	Handler getKitchenList = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			Log.v("minelio","新厨房列表 " + resbody);
			if (null != loadDialog) {
				loadDialog.dismiss();
			}
			List<MyChef> listChef = new ArrayList<MyChef>();
			// Stays 0 when the reply is missing or unparsable, so the step back below treats those
			// cases as failures.
			int status = 0;
			try {
				// A missing reply goes down the parse-error path: no toast, and an empty list is
				// passed on.
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {
					JSONArray array = json.getJSONObject("result").getJSONArray("list");
					for(int i = 0; i < array.length(); i ++){
						JSONObject objs = array.getJSONObject(i);
						MyChef chef = new MyChef();
						chef.setKitchenName(objs.getString("meidaName"));
						chef.setAddress(objs.getString("address"));
						chef.setMediaId(objs.getString("mediaId"));
						listChef.add(chef);
					}
					// An empty page shows a toast but keeps listPage advanced, so the next pull up
					// asks for the page after it.
					if (array.length() == 0) {
						ToastUtil.showToast(ChangeKitchenActivity.this, "没有更多厨房信息了...");
					}
				}else {
					ToastUtil.showToast(ChangeKitchenActivity.this, "对不起,"+message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs even on failure, so a failed page-1 request clears the grid. It also reads
			// listPage before the step back: pulling up from page 2 sends page 3, and if status is
			// not 200, nothing is appended and listPage returns to 2.
			initadapter(listChef);
			if (200 != status && listPage > 1) {
				listPage--;
			}
		};
		
	};
	

	
	private void initPullList() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// return the chosen kitchen to the caller
				Intent intent=new Intent();
				intent.putExtra("kitchenName", list.get(position).getKitchenName());
				intent.putExtra("mediaId", list.get(position).getMediaId());
				// The caller reads kitchenName and mediaId from this result with code 1.
				setResult(1,intent);
				finish();
			}
		});
		// BOTH allows a pull from the start (reload) and from the end (next page).
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() { 
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if(gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){//下拉刷新
					// A pull down reloads page 1 with no queryArea entry, so the area filter is
					// dropped.
					listPage = 1;
					queryArea = "";
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mediaId", mediaId);
					map.put("pageNo", ""+listPage);
					map.put("pageSize", "10");
					showWaitDialog();
					AsyncTastHttp task = new AsyncTastHttp(getKitchenList, getString(R.string.kitchenList));
					task.execute(map);
					ToastUtil.showToast(ChangeKitchenActivity.this, "正在刷新..");
				}else if(gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){//上拉加载更多
					ToastUtil.showToast(ChangeKitchenActivity.this, "正在刷新..");
					// The page number advances before the request is sent. It stays advanced
					// for an empty page; getKitchenList steps it back when the request fails.
					listPage = listPage + 1;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mediaId", mediaId);
					// The saved area keeps further pages inside the last search.
					map.put("queryArea", queryArea);
					map.put("pageNo", ""+listPage);
					map.put("pageSize", "10");
					showWaitDialog();
					AsyncTastHttp task = new AsyncTastHttp(getKitchenList, getString(R.string.kitchenList));
					task.execute(map);
				}
				
			}
				
		});
	}
	
	private void showWaitDialog() {
		// A new dialog is made for each request; the field keeps only the latest one, which is the
		// one getKitchenList dismisses.
		loadDialog = new LoadingDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_canteen_back://返回
			finish();
			break;
		case R.id.mychicken_chef_search://区域搜索
			EditText search = (EditText) findViewById(R.id.search_keyword);
			String searchs = search.getText().toString();
			ToastUtil.showToast(this,"正在搜索" + searchs);
			// search results replace the current list
			listPage = 1;
			// Saved so later pull-ups page through the same search results.
			queryArea = searchs;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mediaId", mediaId);
			map.put("queryArea", searchs);
			map.put("pageNo", "1");
			map.put("pageSize", "10");
			// Unlike the other requests, the search shows no wait dialog before sending.
			AsyncTastHttp task = new AsyncTastHttp(getKitchenList, getString(R.string.kitchenList));
			task.execute(map);
			break;
		default:
			break;
		}
	}
}
