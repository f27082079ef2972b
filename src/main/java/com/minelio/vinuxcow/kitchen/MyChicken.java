/*
 * Shows a pull-to-refresh grid of kitchens for one mediaId, loaded ten per page from the
 * getCookListByMediaId request. Every load goes through AsyncTastHttp and ends in the getCookList
 * handler: the first load, a pull from the start, a pull from the end, and a new address returned
 * by ChangeKitchenActivity. The handler parses the reply, sets the community address title and
 * hands the chefs to initadapter. Page 1 replaces the list and adapter, later pages append, and
 * listPage tracks the page last asked for.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.IBtnCallListener;
import com.minelio.vinuxcow.kitchen.adaputil.MyChef;
import com.minelio.vinuxcow.kitchen.adaputil.MyChefAdapterGrid;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChicken extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, set in onAttach; taps on open kitchens are forwarded to it.
	 */
	private IBtnCallListener callInface;
	private PullToRefreshGridView gridView;
	private MyChefAdapterGrid adapter;
	/**
	 * Shared with the adapter; the item click listener reads it by grid position, so it must be
	 * the same list the adapter shows.
	 */
	private List<MyChef> list;
	private String mediaId;
	/**
	 * Page last requested, starting at 1; a pull from the end adds one, a pull from the start or a
	 * new address resets it to 1, and a failed later page steps it back.
	 */
	private int listPage = 1;
	/**
	 * Replaced by each showWaitDialog call; the handler dismisses whichever dialog is held here
	 * when a reply arrives.
	 */
	private LoadingDialog loadDialog;
	private TextView kitchen_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_mychicken, null);
		// Without this argument mediaId stays null and is put into the request map as null.
		if (getArguments() != null
				&& getArguments().containsKey("mediaId")) {
			mediaId = getArguments().getString("mediaId");
		}
		initView(view);
		return view;
	}

	private void initView(View view) {
		ImageView search = (ImageView) view
				.findViewById(R.id.chicken_chef_search);
		search.setOnClickListener(this);
		gridView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_refresh_grid);
		kitchen_title = (TextView) view.findViewById(R.id.chicken_chef_addr);
		RelativeLayout changeAddr = (RelativeLayout) view
				.findViewById(R.id.rl_chicken_chef_addr);
		changeAddr.setOnClickListener(this);
		// The first request is page 1 with ten items, and its reply comes back to getCookList.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mediaId", mediaId);
		map.put("pageNo", "1");
		map.put("pageSize", "10");
		showWaitDialog();
		AsyncTastHttp task = new AsyncTastHttp(getCookList,
				getString(R.string.getCookListByMediaId));
		task.execute(map);
		// This list is only a placeholder; the page-1 reply replaces it in initadapter.
		list = new ArrayList<MyChef>();

	}

	/**
	 * Both branches end the refresh animation, even when listChef is empty.
	 */
	private void initadapter(List<MyChef> listChef) {
		if (1 == listPage) {
			list = listChef;
			adapter = new MyChefAdapterGrid(list, getActivity());
			gridView.setAdapter(adapter);
			initPullList();
			gridView.onRefreshComplete();
		} else {
			list.addAll(listChef);
			adapter.notifyDataSetChanged();
			gridView.onRefreshComplete();
		}
	}

	/**
	 * Closes the wait dialog first and then calls initadapter on every path, so an error or an
	 * empty page still stops the pull indicator.
	 */
	Handler getCookList = new Handler() {
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			Log.v("minelio", "新厨师列表 " + resbody);
			// 去掉加载窗口
			loadDialog.dismiss();
			List<MyChef> listChef = new ArrayList<MyChef>();
			// Stays 0 if the reply is missing or not valid JSON, which the page rollback below
			// treats as a failure.
			int status = 0;
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				status = json.getInt("status");
				String message = json.optString("message");
				if (200 == status) {// 成功
					JSONObject obj = json.getJSONObject("result");

					String communityAddress = obj
							.getString("communityAddress");
					Log.v("test", "社区地址 " + communityAddress);
					kitchen_title.setText(communityAddress);

					JSONObject cookList = obj.getJSONObject("cookList");

					JSONArray array = cookList.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject objs = array.getJSONObject(i);
						MyChef chef = new MyChef();

						chef.setChefId(objs.getLong("loginId"));
						chef.setKitchenName(objs.getString("kitchenName"));
						chef.setAddress(objs.getString("address"));
						chef.setCookerPhoto(objs.getString("cookPhoto"));
						chef.setKitchenPhoto(objs
								.getString("kitchenPhoto"));
						chef.setOperateStatus(objs
								.getInt("operateStatus"));
						// optInt gives 0 when salesCount is absent or not a number, and any value
						// below 1 is stored as 0; for example -3 is stored as 0 and 12 as 12.
						int count = objs.optInt("salesCount");
						if (count > 0) {
							chef.setSalesCount(count);
						} else {
							chef.setSalesCount(0);
						}
						listChef.add(chef);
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
			initadapter(listChef);
			// Undoes the increment made by a pull from the end, so the next pull asks for the same
			// page again; if page 3 fails, listPage returns to 2 and the next pull requests 3.
			if (200 != status && listPage > 1) {
				listPage--;
			}
		}
	};

	private void initPullList() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Status 0 opens the kitchen, 1 shows a resting notice, and any other value does
				// nothing.
				int operateStatus = list.get(position).getOperateStatus();
				if (operateStatus == 0) {
					// loginId was parsed as a long and is narrowed to int for transferMsg.
					int chefId = (int) list.get(position).getChefId();
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The whole MyChef goes to the host under the key kitchen, with code 4 and the
					// id.
					map.put("kitchen", list.get(position));
					callInface.transferMsg(4,
							chefId, 0, map);
				} else if (1 == operateStatus) {
					ToastUtil.showToast(getActivity(), "对不起,厨房休息中");
				}

			}
		});

		// BOTH allows pulling from the top to reload page 1 and from the bottom to load the next
		// page.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// 如果是header显示，重新加载第一页
				if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					listPage = 1;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mediaId", mediaId);
					map.put("pageNo", listPage + "");
					map.put("pageSize", "10");
					showWaitDialog();
					AsyncTastHttp task = new AsyncTastHttp(getCookList,
							getString(R.string.getCookListByMediaId));
					task.execute(map);
					ToastUtil.showToast(getActivity(), "正在刷新..");
				}// 如果是footer显示，加载新数据，显示在下面，之前数据保留
				else if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					ToastUtil.showToast(getActivity(), "正在刷新..");
					listPage++;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mediaId", mediaId);
					map.put("pageNo", listPage + "");
					map.put("pageSize", "10");
					showWaitDialog();
					AsyncTastHttp task = new AsyncTastHttp(getCookList,
							getString(R.string.getCookListByMediaId));
					task.execute(map);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement IBtnCallListener.
		callInface = (IBtnCallListener) activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.chicken_chef_search:
			intent = new Intent(getActivity(), Search.class);
			intent.putExtra("mediaId", mediaId);
			startActivity(intent);
			break;
		case R.id.rl_chicken_chef_addr:
			Intent intents = new Intent(getActivity(),
					ChangeKitchenActivity.class);
			intents.putExtra("mediaId", mediaId);
			// Passes the title currently shown, which was filled from communityAddress or from an
			// earlier result.
			intents.putExtra("communityAddress", kitchen_title.getText().toString());
			startActivityForResult(intents, 1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with data is handled; any other code leaves the list and mediaId
		// unchanged.
		if (resultCode == 1 && data != null) {
			String result = data.getExtras().getString("kitchenName");
			// This local shadows the field; it is copied into the field below and used for the
			// request.
			String mediaId = data.getExtras().getString("mediaId");
			kitchen_title.setText(result);
			ToastUtil.showToast(getActivity(), result);
			this.mediaId = mediaId;
			listPage = 1;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mediaId", mediaId);
			map.put("pageNo", "1");
			map.put("pageSize", "10");
			showWaitDialog();
			AsyncTastHttp task = new AsyncTastHttp(getCookList,
					getString(R.string.getCookListByMediaId));
			task.execute(map);
			list = new ArrayList<MyChef>();
			// The chosen mediaId is also saved in the userInfo preferences; commit writes it
			// synchronously.
			SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
	        SharedPreferences.Editor edit = userInfo.edit();
	        edit.putString("mediaId", mediaId);
	        edit.commit();
		}
	}

	/**
	 * 显示加载窗口
	 **/
	private void showWaitDialog() {
		loadDialog = new LoadingDialog(getActivity());
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
}
