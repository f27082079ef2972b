/*
 * Searches kitchens by keyword and shows the matches in a pull-to-refresh grid, asking for six per
 * page. The search button and a pull on the grid both build a parameter map and show a loading
 * dialog. The map holds the mediaId from the launching Intent, the keyword, the page number and
 * the page size. Each then starts an AsyncTastHttp with the searchInfo handler, which reads the
 * reply body from msg.obj and parses the JSON into MyChef objects. initadapter then replaces the
 * grid's data for page 1 or appends it for later pages. Choosing a kitchen finishes the screen and
 * broadcasts the chosen kitchen.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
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

public class Search extends Activity implements View.OnClickListener{
	private PullToRefreshGridView gridView;
	private MyChefAdapterGrid adapter;
	private List<MyChef> list;
	/**
	 * Page last requested, starting at 1. A pull raises it before its request, and a failed later
	 * page lowers it again, so the next pull asks for the same page.
	 */
	private int listPage=1;
	/**
	 * Replaced by each showWaitDialog call and dismissed unconditionally by searchInfo, so every
	 * request must show a dialog before it starts.
	 */
	private LoadingDialog loadDialog;
	/**
	 * Set only by the search button; pulls reuse it, so paging continues the last search even if
	 * the text box has changed since.
	 */
	private String keyword;
	/**
	 * Read once from the launching Intent and sent with every request.
	 */
	private String mediaId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.chicken_search);
		initView();
	}
	private void initView() {
		LinearLayout back=(LinearLayout) findViewById(R.id.mall_canteen_back);
		back.setOnClickListener(this);
		
		LinearLayout search=(LinearLayout) findViewById(R.id.mychicken_chef_search);
		search.setOnClickListener(this);
		
		gridView=(PullToRefreshGridView) findViewById(R.id.pull_refresh_grid_search);
		mediaId=getIntent().getStringExtra("mediaId");
		list=new ArrayList<MyChef>();
		
	}
	/**
	 * Created with the main thread's looper, so handleMessage runs there and may touch views; a
	 * null msg.obj is handled like unparsable JSON.
	 */
	Handler searchInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			Log.v("test", "搜索信息 " + resbody);
			// Dismissed before parsing, so the dialog closes on success and failure alike.
			loadDialog.dismiss();
			List<MyChef> listChef = new ArrayList<MyChef>();
			int status = 0;
			try {
				// A missing reply goes straight to the catch, leaving status 0 and listChef empty.
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				status = json.getInt("status");
				json.optString("message");
				// Only status 200 is parsed; any other status is shown in a toast and listChef
				// stays empty.
				if (200 == status) {
					JSONObject obj = json.getJSONObject("result");
					int totalCount = obj.getInt("totalCount");
					JSONArray array = obj.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject objs = array.getJSONObject(i);
						MyChef chef = new MyChef();
						chef.setChefId(objs.getLong("loginId"));
						chef.setKitchenName(objs.getString("kitchenName"));
						chef.setAddress(objs.getString("address"));
						chef.setCookerPhoto(objs.getString("cookPhoto"));
						chef.setKitchenPhoto(objs.getString("kitchenPhoto"));
						chef.setOperateStatus(objs.getInt("operateStatus"));
						// optInt gives 0 when salesCount is absent or not a number, and any value
						// not above 0 is stored as 0.
						int count = objs.optInt("salesCount");
						if (count > 0) {
							chef.setSalesCount(count);
						} else {
							chef.setSalesCount(0);
						}
						listChef.add(chef);
					}
					// An empty page only adds a toast; it still goes through initadapter below.
					if(array.length()==0){
						ToastUtil.showToast(Search.this,"没有更多厨房信息了...");
					}
					// The tips panel is hidden once a result exists; nothing here shows it again.
					if (totalCount > 0) {
						LinearLayout tips = (LinearLayout) findViewById(R.id.search_tips);
						tips.setVisibility(View.INVISIBLE);
					}
				} else {
					ToastUtil.showToast(Search.this, "对不起," + status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs after errors too. On page 1 the grid is reset to whatever was parsed, possibly
			// nothing. On later pages onRefreshComplete still stops the pull indicator.
			initadapter(listChef);
			// Rolls back a failed later page: if page 3 fails, listPage returns to 2 and the next
			// pull requests 3 again.
			if (200 != status && listPage > 1) {
				listPage--;
			}
		}
	};
	/**
	 * Page 1 builds a fresh adapter over listChef and installs the click and pull listeners. Later
	 * pages append to that same list object, which the adapter holds, so notifyDataSetChanged is
	 * enough. A later page can only arrive after page 1, because the pull listener is installed
	 * here.
	 */
	private void initadapter(List<MyChef> listChef) {
		if(1==listPage){
			list=listChef;
			 adapter= new MyChefAdapterGrid(list,this);
			 gridView.setAdapter(adapter);
			 initPullList();
		}else{
			list.addAll(listChef);
			adapter.notifyDataSetChanged();
			gridView.onRefreshComplete();
		}
		
	}
	private void initPullList() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions match because the adapter is built over this same list. The id is sent
				// as an int extra, so a receiver reads it with getIntExtra.
				int chefId = (int) list.get(position).getChefId();
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("kitchen",list.get(position) );
				// finish only requests closing; the activity is still usable until this callback
				// returns, so the broadcast below is still sent.
				Search.this.finish();
				Intent broad = new Intent();
				broad.setAction("com.kitchen.tokitchen");
				broad.putExtra("chefId", chefId);
				// HashMap and MyChef are both Serializable, so the whole map travels as one
				// Serializable extra.
				broad.putExtra("map", map);
				sendBroadcast(broad);
			}
		});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				ToastUtil.showToast(Search.this, "正在刷新..");
				// Raised before the request; searchInfo lowers it again if this page fails.
				listPage = listPage + 1;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mediaId", mediaId);
				map.put("keyword", keyword);
				map.put("pageNo", "" + listPage);
				map.put("pageSize", "6");
				showWaitDialog();
				AsyncTastHttp task = new AsyncTastHttp(searchInfo,
						getString(R.string.getSearchInfo));
				task.execute(map);
			}
		});

	}
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mall_canteen_back:
				this.finish();
				break;
			case R.id.mychicken_chef_search:
				EditText search=(EditText) findViewById(R.id.search_keyword);
				keyword=search.getText().toString().trim();
				// An empty or all-space entry only shows a prompt and sends nothing.
				if(keyword==null||"".equals(keyword)){
					ToastUtil.showToast(this, "请您输入关键字");
				}else{
					// a new search starts again from the first page
					listPage=1;
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mediaId", mediaId);
					map.put("keyword", keyword);
					map.put("pageNo", "1");
					map.put("pageSize", "6");
					showWaitDialog();
					AsyncTastHttp task = new AsyncTastHttp(searchInfo,
							getString(R.string.getSearchInfo));
					task.execute(map);
				}
				
			default:
				break;
			}
	}
	/**
	 * A new dialog per request; outside taps cannot close it, so it stays up until searchInfo
	 * dismisses it.
	 */
	private void showWaitDialog() {
		loadDialog = new LoadingDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
}
