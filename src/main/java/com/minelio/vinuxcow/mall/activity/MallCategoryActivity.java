/*
 * Shows a shopping category screen that it builds at runtime from a three-level catalog tree. On
 * creation it reads a user id and a cached catalog JSON body from the "userInfo" preferences. With
 * no cached body it fetches the catalog on a worker thread; otherwise it passes the cached text
 * straight to the same handler. handleCategory parses the JSON into nested maps in totalList, and
 * initGrid then appends one view per category to ll_mall_categoty. Tapping a category stores
 * keyWord and catalogId and starts a goods query thread, whose handler parses the products and
 * opens the goods list screen with them.
 */
package com.minelio.vinuxcow.mall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.Category;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.mall.entity.Goods;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类别界面
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class MallCategoryActivity extends Activity implements OnClickListener{
	
	private List<String> list_food;
	private List<String> list_food2;
	private TableLayout table_food,table_food2;
	private ImageButton back;
	private LinearLayout ll_mall_categoty;
	/**
	 * Parsed catalog tree. Each entry maps "title" to a level-one Category and "content" to a list
	 * of maps; each of those maps holds a level-two Category under "title" and its level-three
	 * Category list under "content". It stays null until a status-200 response is parsed.
	 */
	private List<Map> totalList ;
	/**
	 * mediaId is sent with every request. keyWord and catalogId hold the last tapped category and
	 * are read by initList on its worker thread. cateGoryBody holds the cached raw catalog JSON.
	 */
	private String mediaId,keyWord,cateGoryBody;
	/**
	 * showWaitDialog replaces this on each call, and the handlers dismiss whichever dialog is
	 * current.
	 */
	private LoadingDialog loadDialog;
	private String catalogId = "";//搜索类型id，关键字搜索时为空
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_categoty);
		initView();
		
		// The default is an empty string, so a missing key and a stored empty body both take the
		// network path.
		SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mediaId = userInfo.getString("mediaId", "");
		cateGoryBody = userInfo.getString("cateGoryBody", "");
		
		if("".equals(cateGoryBody)){//如果分类为空	
			// The thread starts before the dialog is shown. Its result is queued to a handler on
			// this main thread and can only run after onCreate returns, so loadDialog is set by
			// then.
			new Thread(getCategory).start();
			showWaitDialog();
		}else{
			// The cached body goes through the same handler, so parsing and view building happen
			// once onCreate returns. loadDialog is still null at that point, so no dialog is
			// dismissed.
			Message msg = new Message();
			msg.obj = cateGoryBody;
			handleCategory.sendMessage(msg);
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the id and the cached body on each resume; the tree already on screen is not
		// rebuilt here.
		SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mediaId = userInfo.getString("mediaId", "");
		cateGoryBody = userInfo.getString("cateGoryBody", "");
		Log.v("test", "cateGoryBody "+cateGoryBody);
	}

	/*
	 *  新的分类解析方式
	 */
	private  void initGrid(){
		
		/** 占个位子 */
		List<Category> test = new ArrayList<Category>();
		Category cat = new Category();
		cat.setCatalogName("三级目录0");
		test.add(cat);
		
		Category cat1 = new Category();
		cat1.setCatalogName("三级目录1");
		test.add(cat1);
		
		Category cat2 = new Category();
		cat2.setCatalogName("三级目录2");
		test.add(cat2);
		
		Category cat3 = new Category();
		cat3.setCatalogName("三级目录3");
		test.add(cat3);
		
		// Walks totalList depth first. For each level-one entry, ll_mall_categoty gets a header
		// row, then for each level-two entry its own row followed by the grid of its level-three
		// entries. Views stack in the order the server listed them.
		for (int i = 0; i < totalList.size(); i++) {
			Map<String,Object> map1 = totalList.get(i);
			Category catg1 = (Category)map1.get("title");
			// These unchecked casts rely on the map shapes built in handleCategory; any other
			// shape throws ClassCastException.
			List<Map<String, Object>> list2 = (List<Map<String, Object>>) map1.get("content");
			Log.v("test", "解析一级目录"+catg1.getCatalogName());
			initCate1(catg1.getCatalogName(),catg1.getId());
			for (int j = 0; j < list2.size(); j++) {
				Map<String,Object> map2 = list2.get(j);
				Category catg2 = (Category)map2.get("title");
				List<Category> list3 = (List<Category>) map2.get("content");
				Log.v("test", "解析二级目录"+catg2.getCatalogName());
				initCate2(catg2.getCatalogName(),catg2.getId());
				initCate3(list3);
				for (int k = 0; k < list3.size(); k++) {
					Category catg3 = list3.get(k);
					Log.v("test", "解析三级目录"+catg3.getCatalogName());
					
				}
			}
		}
			
	}


	/**
	 * Lays out level-three categories three per row, each row a horizontal LinearLayout appended
	 * to ll_mall_categoty. NewApi is suppressed because of setBackground.
	 */
	@SuppressLint("NewApi")
	private void initCate3(List<Category> list3) {
		// Ceiling division: 7 items give 7/3+1 = 3 rows, with one item in the last. An empty list
		// gives 0 rows and adds nothing.
		int rowNum = 0;
		if(list3.size() % 3 == 0){
			rowNum = list3.size() / 3;
		}else{
			rowNum = list3.size() / 3 + 1;
		}
		LinearLayout line1 = null;
		for (int row = 0; row < rowNum; ++row) {
			line1 = new LinearLayout(this);
			// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so it fits this
			// variable. Its 30-pixel side margins match the 60 subtracted from the screen width
			// below.
			LinearLayout.LayoutParams line_param1 = new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			line_param1.setMargins(30, 5, 30, 5);
			for (int col = 0; col < 3; col++) {
				// Leaves the unfilled slots of the last row out instead of adding empty cells.
				if(row * 3 + col < list3.size()){
					 final Category item1 = list3.get(row * 3 + col);
					final TextView tv = new TextView(this);	
					/**
					 * 设置间隙
					 */
					LayoutParams txtParam = new TableLayout.LayoutParams(
							30, LayoutParams.WRAP_CONTENT);
					tv.setGravity(Gravity.CENTER);
					/**
					 * 设置按钮宽度
					 */
					DisplayMetrics dm = new DisplayMetrics();
					// Each cell gets a third of the width left after the margins. On a
					// 1080-pixel-wide screen that is (1080-60)/3 = 340 pixels; width and height
					// are in pixels, not dp.
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int x = dm.widthPixels - 60;
					tv.setWidth(x/3);
					tv.setHeight(40);
					tv.setPadding(0, 5, 0, 5);
					tv.setText(item1.getCatalogName()+" ");
					tv.setTextSize(14);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setSingleLine();
					tv.setTextColor(0xff303030);
					tv.setBackground(getResources().getDrawable(R.drawable.category_button));
					line1.addView(tv);
					tv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A tap records this category as both keyword and catalog id, then
							// queries goods on a new thread. handleInitList dismisses the dialog
							// shown here.
							ToastUtil.showToast(MallCategoryActivity.this, item1.getCatalogName());
							keyWord = item1.getCatalogName();
							// Appending "" turns the int id into the string sent as the catalogId
							// filter value.
							catalogId = item1.getId()+"";
							new Thread(initList).start();
							showWaitDialog();
						}
					});
				}
			}
			ll_mall_categoty.addView(line1,line_param1);
		}
	}
	
	/**
	 * Converts dp to pixels using the display density, adding 0.5 before truncating so the result
	 * rounds. For example, 10 dp at density 2.75 gives (int)(27.5+0.5) = 28.
	 */
	public int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	/*
	 * 解析第三层
	 */
	private void initCate3t(List<Category> list3) {
		// Cells get consecutive view ids starting at 10000.
		int id = 10000;
		int rowNum = 0;
		if(list3.size() % 3 == 0){
			rowNum = list3.size() / 3;
		}else{
			rowNum = list3.size() / 3 + 1;
		}
		TableLayout table = new TableLayout(this);
		// Stretching all columns spreads each row's cells across the full table width.
		table.setStretchAllColumns(true);
		TableLayout.LayoutParams taps = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		taps.setMargins(30, 5, 30, 5);
		for (int row = 0; row < rowNum; ++row) {
			TableRow tableRow = new TableRow(this);
			TableLayout.LayoutParams tap = new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			for (int col = 0; col < 3; col++) {
				if(row * 3 + col < list3.size()){
					TextView tv = new TextView(this);
					/**
					 * 设置间隙
					 */
					LayoutParams txtParam = new TableLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tv.setPadding(0, 10, 0, 10);
					tv.setBackgroundResource(R.drawable.shapee_categroy);
					final Category item = list3.get(row * 3 + col);
					tv.setId(id++);
					tv.setText(item.getCatalogName());
					tv.setGravity(Gravity.CENTER);
					tv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ToastUtil.showToast(MallCategoryActivity.this, item.getCatalogName());
							// This handler sets only keyWord, so catalogId keeps whatever the
							// previous click stored.
							keyWord = item.getCatalogName();
							new Thread(initList).start();
							showWaitDialog();
						}
					});
					tableRow.addView(tv);
					
				}
				
			}
			table.addView(tableRow, tap);
		}
		ll_mall_categoty.addView(table, taps);
	}

	/*
	 * 解析第二层
	 */
	@SuppressLint("NewApi")
	private void initCate2(final String cateName,final int categoryId) {
		// Adds one full-width row holding the level-two name, with smaller text and margins than
		// the level-one header.
		LinearLayout line1 = new LinearLayout(this);
		LinearLayout.LayoutParams line_param1 = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		line_param1.setMargins(30, 7, 30, 7);
		final TextView tv = new TextView(this);	
		/**
		 * 设置间隙
		 */
		LayoutParams txtParam = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setGravity(Gravity.LEFT);
		tv.setLayoutParams(txtParam);
		tv.setText(cateName+" ");
		tv.setPadding(0, 5, 0, 5);
		tv.setTextSize(18);
		tv.setTextColor(0xff303030);
		tv.setBackground(getResources().getDrawable(R.drawable.category_button));
		line1.addView(tv,txtParam);
		ll_mall_categoty.addView(line1,line_param1);
		// The listener sits on the row, not the text, so a tap anywhere in the full-width row,
		// including its empty right side, starts a search for this category.
		line1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ToastUtil.showToast(MallCategoryActivity.this, cateName);
							keyWord = cateName;
							catalogId = categoryId+"";
							new Thread(initList).start();
							showWaitDialog();
						}
		});
	}

	/*
	 * 解析第一层
	 */
	private void initCate1(final String cateName,final int categoryId) {
		// Level-one header: a full-width row with the category shape background and centered
		// size-20 text, with the largest vertical margins of the three levels.
		LinearLayout line1 = new LinearLayout(this);
		LinearLayout.LayoutParams line_param1 = new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		line_param1.setMargins(30, 10, 30, 10);
		line1.setBackgroundResource(R.drawable.shapee_categroy);
		final TextView tv = new TextView(this);	
		/**
		 * 设置间隙
		 */
		LayoutParams txtParam = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(txtParam);
		tv.setPadding(0, 10, 0, 10);
		tv.setText(cateName+" ");
		tv.setTextSize(20);
		tv.setTextColor(0xff303030);
		line1.addView(tv,txtParam);
		ll_mall_categoty.addView(line1,line_param1);
		// Searches by this level-one name and id, the same way the lower levels do.
		line1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.showToast(MallCategoryActivity.this, cateName);
				keyWord = cateName;
				catalogId = categoryId+"";
				new Thread(initList).start();
				showWaitDialog();
		
			}
		});
	}

	/*
	 * 数据初始化
	 */
	private void initData() {
		list_food.add("时蔬鲜果");
		list_food.add("肉类禽蛋");
		list_food.add("零食|坚果|特产");
		list_food.add("茶|咖啡|冲饮");
		list_food.add("牛奶|饮料|水|酒类");
		list_food.add("衣物清洁剂护理剂");
		list_food.add("茶|咖啡|冲饮");
		
		list_food2.add("时蔬鲜果");
		list_food2.add("肉类禽蛋");
		list_food2.add("零食|坚果|特产");
		list_food2.add("茶|咖啡|冲饮");
		list_food2.add("牛奶|饮料|水|酒类");
		list_food2.add("衣物清洁剂护理剂");
		list_food2.add("茶|咖啡|冲饮");
		
		// Rows use the same ceiling division as the grids above. Ids start at 10000 here and at
		// 20000 for the second table, so the two tables do not share ids.
		int id = 10000;
		int rowNum = 0;
		if(list_food.size() % 3 == 0){
			rowNum = list_food.size() / 3;
		}else{
			rowNum = list_food.size() / 3 + 1;
		}
		
		
		for (int row = 0; row < rowNum; ++row) {
			TableRow tableRow = new TableRow(this);
			
			for (int col = 0; col < 3; col++) {
				if(row * 3 + col < list_food.size()){
					TextView tv = new TextView(this);
					String item = null;
					tv.setTextAppearance(this, R.style.tableLayout);
					tv.setBackgroundResource(R.drawable.shapee_categroy);
					item = list_food.get(row * 3 + col);
					// items keeps the unsplit name for the toast.
					final String items = item;
					// Every cell is given two lines. Names of six or more characters break after
					// the sixth, so "零食|坚果|特产" becomes "零食|坚果|" over "特产". Shorter names get a
					// second line of two spaces, so "时蔬鲜果" keeps its height.
					if(item.length() >= 6){
						item = item.substring(0, 6)+"\n"+item.substring(6, item.length());
					}else{
						item = item +"\n"+"  ";
					}
					tv.setId(id++);
					tv.setText(item);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ToastUtil.showToast(MallCategoryActivity.this, items);
							// This tap opens the goods list with no extras and finishes this
							// screen.
							Intent intent = new Intent(MallCategoryActivity.this, MallGoodsList.class);
							startActivity(intent);
							finish();
						}
					});
					tableRow.addView(tv);
					
				}
				
			}
			TableLayout.LayoutParams tap = new TableLayout.LayoutParams(
	                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			table_food.addView(tableRow, tap);
		}
		
		if(list_food2.size() % 3 == 0){
			rowNum = list_food2.size() / 3;
		}else{
			rowNum = list_food2.size() / 3 + 1;
		}
		id = 20000;
		for (int row = 0; row < rowNum; ++row) {
			TableRow tableRow = new TableRow(this);
			
			for (int col = 0; col < 3; col++) {
				if(row * 3 + col < list_food2.size()){
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.shapee_categroy);
					String item = null;
					item = list_food2.get(row * 3 + col);
					final String items = item;
					if(item.length() >= 6){
						item = item.substring(0, 6)+"\n"+item.substring(6, item.length());
					}else{
						item = item +"\n"+"  ";
					}
					tv.setId(id++);
					tv.setText(item);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setTextAppearance(this, R.style.tableLayout);
					tv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Cells in the second table only show a toast with the name.
							ToastUtil.showToast(MallCategoryActivity.this, items);
						}
					});
					tableRow.addView(tv);
					
				}
				
			}
			TableLayout.LayoutParams tap = new TableLayout.LayoutParams(
	                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			table_food2.addView(tableRow, tap);
		}
	}
	
	/*
	 * 界面初始化
	 */
	private void initView(){
		
		// back sends its clicks to this activity's onClick, which finishes the screen for that id.
		ll_mall_categoty = (LinearLayout) findViewById(R.id.ll_mall_categoty);
		back = (ImageButton) findViewById(R.id.mall_category_back);
		back.setOnClickListener(this);
		
	}
	
	/*
	 * 显示等待框
	 */
	private void showWaitDialog() {
		// Each call creates a new dialog that outside taps cannot dismiss; only the newest one is
		// kept in loadDialog.
		loadDialog =  new LoadingDialog(MallCategoryActivity.this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}

	/**
	 * Runs off the main thread: fetches the catalog for mediaId from the endpoint in the string
	 * resource, then posts the raw body to handleCategory, which treats null as a network failure.
	 */
	Runnable getCategory = new Runnable() {
		
		@Override
		public void run() {
			String resbody = MallUtil.getCatalogInfo(mediaId, getString(R.string.getCategory));
			Message msg = new Message();
			msg.obj = resbody;
			handleCategory.sendMessage(msg); 
			
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handleCategory = new Handler(){
				
				@Override
				public void handleMessage(Message msg) {
					// status stays 0 if the body cannot be parsed or has no status, which sends it
					// to the failure toast.
					int status = 0;
					String resbody = (String) msg.obj;
					
					if(loadDialog != null){
						loadDialog.dismiss();
					}
					
					if(resbody != null){
							String message = null;
							try {
								JSONObject obj = new JSONObject(resbody);
								status = obj.getInt("status");
								message = obj.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(200 == status){
								Log.v("test", "类别状态："+message);
								JSONObject obj;
								try {
									// The body is parsed a second time to read the result array. A
									// missing field at any level throws, leaving totalList with
									// only the entries completed before it.
									obj = new JSONObject(resbody);
									JSONArray array = obj.getJSONArray("result");
									int len = array.length();
									// totalList is replaced rather than appended to, so each
									// parsed response starts a fresh tree.
									totalList = new ArrayList<Map>();
									
									for (int i = 0; i < len; i++) {
										Map<String, Object> map1 = new HashMap<String, Object>();
										Category catg = new Category();
										JSONObject jos = array.getJSONObject(i);
										catg.setId(jos.getInt("id"));
										catg.setParentId(jos.getInt("parentId"));
										catg.setCatalogName(jos.getString("catalogName"));
										catg.setStatus(jos.getInt("status"));
										catg.setLev(jos.getInt("lev"));
										catg.setCatalogType(jos.getInt("catalogType"));
										
										JSONArray child = jos.getJSONArray("children");
										int len_child = child.length();
										Log.v("test", "一级目录:"+catg.getCatalogName() +"  子目录数:"+len_child);
										List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
										// An empty children array leaves list2 empty, so that
										// level-one header gets no rows below it.
										if(len_child > 0){
											for (int j = 0; j < len_child; j++) {		
												Map<String, Object> map2 = new HashMap<String, Object>();
												Category catg2 = new Category();
												JSONObject jos2 = child.getJSONObject(j);
												catg2.setId(jos2.getInt("id"));
												catg2.setParentId(jos2.getInt("parentId"));
												catg2.setCatalogName(jos2.getString("catalogName"));
												catg2.setStatus(jos2.getInt("status"));
												catg2.setLev(jos2.getInt("lev"));
												catg2.setCatalogType(jos2.getInt("catalogType"));
												
												JSONArray child2 = jos2.getJSONArray("children");
												int len_child2 = child2.length();
												Log.v("test", "二级目录:"+catg2.getCatalogName() +"  子目录数:"+len_child2);
												List<Category> list3 = new ArrayList<Category>();
												if(len_child2 > 0){
													for (int k = 0; k < len_child2; k++) {
														Category catg3 = new Category();
														JSONObject jos3 = child2.getJSONObject(k);
														catg3.setId(jos3.getInt("id"));
														catg3.setParentId(jos3.getInt("parentId"));
														catg3.setCatalogName(jos3.getString("catalogName"));
														catg3.setStatus(jos3.getInt("status"));
														catg3.setLev(jos3.getInt("lev"));
														catg3.setCatalogType(jos3.getInt("catalogType"));
														Log.v("test", "三级目录:"+catg3.getCatalogName());
														list3.add(catg3);
													}
												}
												map2.put("title", catg2);
												map2.put("content", list3);
												list2.add(map2);
												
											}
										}
										map1.put("title", catg);
										map1.put("content", list2);
										totalList.add(map1);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}else{
								ToastUtil.showToast(MallCategoryActivity.this, "获取列表信息失败");
								Log.v("test", "类别状态："+message);
							}
					}else{
						ToastUtil.showToast(MallCategoryActivity.this, "网络连接有误，请检查网络设置");
					}
					// Runs after every branch; views are built only when totalList holds at least
					// one level-one entry.
					if(totalList != null && totalList.size() > 0){
						initGrid();
					}
					
				}
			};
	
	/**
	 * 重新获取商品列表
	 */
	Runnable initList=new Runnable() {
		
		@Override
		public void run() {
			// Always requests the first page of 15 items.
			String page = "1";//页号
			String pageSize = "15";//页大小
			
			// Builds three filters: catalogId, a sort by sales, and a keyword matched under key
			// "all". The JSON keys and values are strings, so the catch is not expected to run.
			JSONObject catalogIdSel = new JSONObject();
			JSONObject sortFiled = new JSONObject();
			JSONObject keyWordSel = new JSONObject();
			try {
				catalogIdSel.put("key", "catalogId");
				catalogIdSel.put("value", catalogId);
				
				sortFiled.put("sortField", "sales");//商品销量
				sortFiled.put("order", "desc");//降序排列
				
				keyWordSel.put("key", "all");
				keyWordSel.put("value", keyWord);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// The request runs on this worker thread, and the raw body goes to handleInitList to
			// be parsed on the main thread.
			String resbody =MallUtil.getGoodsList(MallCategoryActivity.this, getString(R.string.getMainList), mediaId, page, pageSize, catalogIdSel,sortFiled,keyWordSel);
			Message msg = new Message();
			msg.obj = resbody;
			handleInitList.sendMessage(msg); 
		}
	};
		
	Handler handleInitList = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			// Every caller shown runs showWaitDialog on the main thread right after starting the
			// request thread, so a dialog exists when this message is handled.
			loadDialog.dismiss();
			int status = 0;
			List<Goods> list_goods = new ArrayList<Goods>();
			List<Commodity> list_comdity =  new ArrayList<Commodity>();
			if(resbody != null){
					String message = null;
					try {
						JSONObject obj = new JSONObject(resbody);
						status = obj.getInt("status");
						message = obj.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(200 == status){
						Log.v("test", "列表状态："+message);
						JSONObject obj;
						try {
							obj = new JSONObject(resbody);
							JSONObject results = obj.getJSONObject("result");
							JSONArray array = results.getJSONArray("products");
							int len = array.length();
							for (int i = 0; i < len; i++) {
								Goods good = new Goods();
								Commodity com = new Commodity();
								JSONObject jos = array.getJSONObject(i);
								String productId = jos.getString("productId");
								String productPk = jos.getString("productPk");
								String title = jos.getString("title");
								// Prices are stored as doubles on Goods and as strings on
								// Commodity, so 12.5 becomes "12.5".
								double fund = jos.getDouble("minelioCare");
								double marketPrice = jos.getDouble("markerPrice");
								String imgUrl = jos.getString("imgUrl");
								good.setProductId(productId);
								good.setProductPk(productPk);
								good.setTitle(title);
								good.setFund(fund);
								good.setMarketPrice(marketPrice);
								good.setThumb1(imgUrl);
								list_goods.add(good);
								
								com.setName(title);
								com.setRate(fund+"");
								com.setPrice(marketPrice+"");
								com.setPicturePath(imgUrl+"");
								com.setProductId(productId);
								com.setProductPk(productPk);
								list_comdity.add(com);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}else{
						ToastUtil.showToast(MallCategoryActivity.this, "获取列表信息失败");
						Log.v("test", "列表状态："+message);
					}
			}else{
				ToastUtil.showToast(MallCategoryActivity.this, "网络连接有误，请检查网络设置");
			}
			
			// The goods screen opens on every path, including failures, with whatever products
			// were parsed, possibly an empty list.
			Intent intent = new Intent(MallCategoryActivity.this, MallGoodsList.class);
			// ArrayList is Serializable, so the cast succeeds; writing the extra also requires
			// each Commodity element to be serializable.
			intent.putExtra("list_comdity", (Serializable)list_comdity);
			intent.putExtra("keyWord", "");
			intent.putExtra("mediaId", mediaId);
			intent.putExtra("catalogId", catalogId);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so other ids fall through to default.
		switch (v.getId()) {
		
		case R.id.mall_category_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onRestoreInstanceState runs before onResume, and onResume rereads mediaId from
		// preferences, so the restored value holds only until then.
		outState.putString("mediaId", mediaId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			mediaId = savedInstanceState.getString("mediaId");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
}
