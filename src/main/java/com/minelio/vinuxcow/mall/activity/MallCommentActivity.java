/*
 * Shows a product's detail in a two-page ViewPager, where page 0 holds the detail and page 1 the
 * comment list, with tab headers above it. onCreate builds the views, reads mediaId and productPk
 * from the intent, and starts a worker thread running getDetail. getDetail fetches the response
 * through MallUtil.getProDesInfo and posts the raw string to handleDetail. handleDetail checks the
 * status field. On 200 it rewrites the desc HTML, adds one label/value row per attrList entry to
 * line_params, and calls changeSrc(0) to render that HTML in the WebView. The two ids are also
 * carried through instance-state save and restore.
 */
package com.minelio.vinuxcow.mall.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.adapter.MallCommentAdapter;
import com.minelio.vinuxcow.mall.adapter.MyImagePageAdapter;
import com.minelio.vinuxcow.mall.entity.Comment;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCommentActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private List<View> viewList;
	private LayoutInflater inflater;
	private ImageButton back;
	private LinearLayout detail;
	private LinearLayout comment;
	private WebView webShow;
	private LinearLayout line_params;
	private PullToRefreshListView pullView;
	private List<Comment> list_comment;
	private ImageView line_detail;
	private ImageView line_list;
	public List<Comment> list;
	private boolean addmore;

	private String mediaId;
	private String productPk;
	/**
	 * HTML fragment taken from the response's desc field. It is assigned in handleDetail before
	 * changeSrc(0) reads it.
	 */
	private String descAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_detail_comment);
		initView();
		mediaId = getIntent().getStringExtra("mediaId");
		productPk = getIntent().getStringExtra("productPk");
		// The network request runs off the main thread, and its result comes back only through
		// handleDetail.
		new Thread(getDetail).start();
	}
	/**
	 * 动态添加商品详情
	 */
	private void initLinearlayout(String keyName, String value){
		LinearLayout line = new LinearLayout(MallCommentActivity.this);
		LinearLayout.LayoutParams line_param = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT);
		line_param.setMargins(5, 5, 5, 5);
		line.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView tv = new TextView(MallCommentActivity.this);
		LinearLayout.LayoutParams txtParam = 
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
		txtParam.setMargins(10, 0, 5, 0);
		tv.setGravity(Gravity.CENTER);
		// The value is in pixels. It gives short labels a common minimum width so the values line
		// up.
		tv.setMinWidth(85);
		tv.setLayoutParams(txtParam);
		tv.setText(keyName + ": ");
		tv.setTextSize(14);
		line.addView(tv, txtParam);
		
		TextView tv2 = new TextView(MallCommentActivity.this);
		LinearLayout.LayoutParams txtParam2 = 
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
		tv2.setGravity(Gravity.CENTER_VERTICAL);
		// The addView call below applies txtParam2, which replaces these params, so the value view
		// ends up with no margins.
		tv2.setLayoutParams(txtParam);
		tv2.setText(value);
		tv2.setTextSize(14);
		line.addView(tv2, txtParam2);
		
		line_params.addView(line, line_param);
	}
	
	/**
	 * id is the ViewPager page index: 0 renders the detail HTML and 1 only shows a toast.
	 */
	private void changeSrc(int id) {
		switch (id) {
		case 0:
			// The WebView is looked up, configured and reloaded each time page 0 is selected.
			webShow = (WebView) viewList.get(id).findViewById(
					R.id.web_showdetail);
			line_detail.setVisibility(View.VISIBLE);
			line_list.setVisibility(View.INVISIBLE);

			WebSettings webSettings = webShow.getSettings();
			
			// Single-column layout together with a wide viewport and overview mode makes wide
			// content fit the screen width.
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setUseWideViewPort(true);//关键点
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setJavaScriptEnabled(true); //设置支持javascript脚本文件
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			Log.v("test", "densityDpi = " + metrics.densityDpi);

			StringBuffer sb = new StringBuffer();
			// Wraps the desc fragment in a minimal HTML document and loads it with a null base
			// URL.
			sb.append("<html> <head> <title>  </title> </head> <body> ");
			sb.append("" + descAddress);
			Log.v("test", "descAddress " + descAddress);
			sb.append(" </body> </html>");
			webShow.loadDataWithBaseURL(null, sb.toString(),
					"text/html", "utf-8", null);
			// Keeps link navigation inside this WebView. Returning true after loadUrl marks the
			// URL as handled here.
			webShow.setWebViewClient(new WebViewClient(){
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                view.loadUrl(url);   //当需要从一个网页跳转到另一个网页时，目标url地址将在这个函数里得到，所以只需要在此方法里处理即可。
	                return true;
	            }
	        });
			break;
		case 1:
			ToastUtil.showToast(this, "评论功能稍后开启,敬请期待");
			break;
		}

	}

	private void initPullList() {
		pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// Only pull-from-end is enabled, and both refresh branches simply end the refresh
		// indicator.
		pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					pullView.onRefreshComplete();
				} else if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					pullView.onRefreshComplete();
				}
			}
		});
	}

	private void initView() {
		// Both pages are inflated without a parent. line_params is found inside page 0, so the
		// rows added later appear on the detail page.
		viewPager = (ViewPager) findViewById(R.id.viewPagerComment);
		inflater = LayoutInflater.from(this);
		viewList = new ArrayList<View>();
		viewList.add(inflater.inflate(R.layout.mall_detail_comment_detail, null));
		viewList.add(inflater.inflate(R.layout.mall_detail_comment_list, null));
		MyImagePageAdapter adapter = new MyImagePageAdapter(viewList, this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		back = (ImageButton) findViewById(R.id.mall_comment_back);
		back.setOnClickListener(this);
		detail = (LinearLayout) findViewById(R.id.ll_mall_comment_detail);
		detail.setOnClickListener(this);
		comment = (LinearLayout) findViewById(R.id.ll_mall_comment_list);
		comment.setOnClickListener(this);
		line_detail = (ImageView) findViewById(R.id.mall_comment_detailline);
		line_list = (ImageView) findViewById(R.id.mall_comment_listline);
		line_params = (LinearLayout) viewList.get(0).
				findViewById(R.id.mall_detail_comment_params);
	}

	/**
	 * Tapping a tab header moves the pager, and that page change in turn triggers changeSrc.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_comment_back:
			finish();
			break;
		case R.id.ll_mall_comment_detail:
			viewPager.setCurrentItem(0);
			break;
		case R.id.ll_mall_comment_list:
			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int id) {
			changeSrc(id);
		}
	}

	/**
	 * Builds fixed sample comments, adding each of three Comment objects three times for nine
	 * entries, and binds them to pullView.
	 */
	private void initData() {
		list_comment = new ArrayList<Comment>();
		Comment come1 = new Comment();
		come1.setName("示例用户1");
		come1.setTime("2015-5-20 16:00:24");
		come1.setContent("很便宜 很好吃，味道还不错。很便宜 很好吃，味道还不错。很便宜 很好吃，味道还不错。");
		list_comment.add(come1);
		Comment come2 = new Comment();
		come2.setName("示例用户2");
		come2.setTime("2015-5-20 16:00:28");
		come2.setContent("很便宜 很好吃，味道还不错。。");
		list_comment.add(come2);
		Comment come3 = new Comment();
		come3.setName("示例用户3");
		come3.setTime("2015-5-20 16:00:23");
		come3.setContent("很便宜 很好吃，味道还不错...");
		list_comment.add(come3);
		list_comment.add(come1);
		list_comment.add(come2);
		list_comment.add(come3);
		list_comment.add(come1);
		list_comment.add(come2);
		list_comment.add(come3);
		MallCommentAdapter adapter = new MallCommentAdapter(this, addmore,
				list_comment);
		pullView.setAdapter(adapter);
	}

	/**
	 * 保存选择的商品id
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the product ids in the saved state so a recreated activity can restore them.
		outState.putString("mediaId", mediaId);
		outState.putString("productPk", productPk);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and overwrites the ids that were read from the intent with the saved
		// values.
		if (savedInstanceState != null) {
			mediaId = savedInstanceState.getString("mediaId");
			productPk = savedInstanceState.getString("productPk");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	Runnable getDetail = new Runnable() {

		@Override
		public void run() {
			Log.v("test", mediaId + "  " + productPk);
			String resbody = MallUtil.getProDesInfo(
					getString(R.string.getProDesInfo), mediaId, productPk);
			Message msg = new Message();
			msg.obj = resbody;
			handleDetail.sendMessage(msg);
		}
	};

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch views.
	 */
	Handler handleDetail = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			if (resbody != null) {
				// status stays 0 if the response is not valid JSON, which leads to the failure
				// toast below.
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (200 == status) {
					Log.v("test", "详情和评论状态：" + message);

					try {
						JSONObject obj = new JSONObject(resbody);
						JSONObject results = obj.getJSONObject("result");
						String pics = results.getString("desc");
						// Swaps a fixed 750-pixel image width for full width. For example, <img
						// src=a alt="" width="750"> becomes <img src=a width=100%>.
						descAddress = pics.replace(
								"alt=\"\" width=\"750\"", "width=100%");
						JSONArray attrList = 
								results.getJSONArray("attrList");
						int len = attrList.length();
						if(len >0 ){
							for(int i = 0; i<len; i++){
								// Each entry's attr array holds the label at index 0 and the value
								// at index 1. A shorter array throws, which skips the remaining
								// rows and the changeSrc call while keeping the rows already
								// added.
								JSONObject jos = attrList.getJSONObject(i);
								JSONArray attr = jos.getJSONArray("attr");
								String s1 = attr.getString(0);
								String s2 = attr.getString(1);
								initLinearlayout(s1,s2);
							}
						}
						// The pager opens on page 0 without firing onPageSelected, so the detail
						// is rendered explicitly here.
						changeSrc(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// The server answered with a status other than 200.
					ToastUtil.showToast(MallCommentActivity.this, "获取评论详情失败");
					Log.v("test", "详情和评论状态：" + message);
				}
			} else {
				// No response body came back at all.
				ToastUtil.showToast(MallCommentActivity.this,
						"获取详情评论失败,请检查网络设置");
			}
		}
	};
}
