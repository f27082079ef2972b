/*
 * Runs the mall home screen: a paged product list headed by an image carousel and a search box, a
 * cart badge, and an add-to-cart flow. Each network call runs as a Runnable on a new Thread and
 * posts the raw response string to a paired Handler, which parses the JSON on the main thread and
 * updates fields and views. Start-up asks for page 1 and the category tree. The first list answer
 * builds the adapter and only then asks for carousel data, then its pictures, then the pager and
 * dots. Adding a product chains a stock check, a detail lookup, and then either the option popup
 * or a direct cart push, each step reading the productId, productPk, wareHouseId, strNum and
 * statuss fields left by the step before it.
 */
package com.minelio.vinuxcow.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.adapter.MallCartDaoImpl;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.mall.entity.Goods;
import com.minelio.vinuxcow.mall.entity.ImageDownloader;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.mall.entity.OnImageDownload;
import com.minelio.vinuxcow.mall.entity.Shuffling;
import com.minelio.vinuxcow.mall.view.AbOnChangeListener;
import com.minelio.vinuxcow.mall.view.AbOnItemClickListener;
import com.minelio.vinuxcow.mall.view.AbSlidingPlayView;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;
import com.minelio.vinuxcow.util.WebPicUtil;
import com.minelio.vinuxcow.util.WebUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城首页
 */
public class MallMainActivity extends Activity implements View.OnClickListener,MallMainPopWindow.onItemclickListen{
	private LoadingDialog loadDialog;//加载提示框
	private PullToRefreshListView pullView;//通用列表
	private ListView pullViews;//详细的listview
	/**
	 * Parsed from the userInfo preference string in onCreate and onResume; it stays 0 while that
	 * preference is empty.
	 */
	private long userId;
	private String userName;
	private boolean addmore = false;//列表是否添加更多
	/**
	 * Rows of the adapter after the carousel row: list index i is drawn at adapter position i+1,
	 * and index 0 is the placeholder that carries the section title.
	 */
	public List<Commodity> list;
	private MallMainAdapter adapter;
	/**
	 * Products in the same order as list but without the placeholder, so list_Goods entry k
	 * belongs to list entry k+1; click and cart code read the ids from here.
	 */
	private List<Goods> list_Goods = new ArrayList<Goods>();
	private String mediaId ="";
	private boolean isDetail;
	/**
	 * Adapter positions drawn as section titles; initDataCharge adds only position 1.
	 */
	public List<Integer> title; 
	private ImageButton mall_trolley;
	private ImageView shopCartRed2;
	private TextView shopCartNum;
	/**
	 * Count shown on the cart badge: loaded from the cart store by setBuyNum and raised by one
	 * when an add-to-cart animation ends with stock available.
	 */
	private int buyNum = 0;
	private ViewGroup anim_mask_layout;
	private ImageView buyImg;
	private View viewDetail;
	/**
	 * Page number of the main list, starting at 1; load-more raises it, and a failed load lowers
	 * it again in handleInitList.
	 */
	private int listPage = 1;
	/**
	 * Result of the latest stock check, written by handleStock and read again when the cart
	 * animation ends.
	 */
	private String strNum = "0",statuss= "";
	private String cateGoryBody = null;
	/**
	 * Empty means initList pages the main list here; non-empty means initList runs a search whose
	 * results open MallGoodsList.
	 */
	private String keyWord = "";
	private MallMainPopWindow popWindow;
	private List<View> viewList;//图片列表
	/**
	 * Carousel row view, captured when the adapter inflates position 0; initReddot and the search
	 * button look up their children in it.
	 */
	private View viewTop;
	/**
	 * Decoded carousel pictures, filled by getPic in the same order as the entries that remain in
	 * list_shuff.
	 */
	private List<Bitmap> bmtmap;
	private List<ImageView> imageRedDot;//黄点集合
	/**
	 * Pager in the carousel row, reassigned every time the adapter binds position 0, and filled by
	 * initViewPager.
	 */
	private AbSlidingPlayView viewPagers;//图片轮播控件 
	private List<Shuffling> list_shuff;//轮播图信息集合
	/**
	 * Ids of the product being added to the cart: set by getStock; productPk may be replaced by
	 * the option chosen in the popup (onClickOk).
	 */
	private String productId ,wareHouseId,productPk;
	/**
	 * 获取分类目录树
	 */
	Runnable getCategory = new Runnable(){
		@Override
		public void run() {
			Log.v("test","目录树开始查找");
			// Runs on a worker thread; whatever the call returns is passed as the message object
			// to handleCategory.
			String resbody = MallUtil.getCatalogInfo(mediaId,getString(R.string.getCategory));
			Message msg = new Message();
			msg.obj = resbody;
			handleCategory.sendMessage(msg);
		}
	};
	
	Handler handleCategory = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Log.v("test","目录树完成查找");
			// The body is stored unparsed in the userInfo preferences under cateGoryBody; nothing
			// in this class parses it.
			cateGoryBody = (String)msg.obj;
			SharedPreferences userInfo  = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor edits = userInfo.edit();
			edits.putString("cateGoryBody", cateGoryBody);
			edits.commit();
		}
	};
	/**
	 * 搜索获得列表线程
	 */
	Runnable initList = new Runnable(){
		@Override
		public void run() {
			// Example: listPage 3 with an empty keyWord sends page "3"; any non-empty keyWord
			// sends page "1" whatever listPage holds.
			String page = ("".equals(keyWord) ? listPage : 1)+"";
			String pageSize = "10";
			JSONObject catalogIdSel = new JSONObject();
			JSONObject sortFiled = new JSONObject();
			JSONObject keyWordSel = new JSONObject();
			try{
				// Request filters: an empty catalogId (no category), sorting by sales descending,
				// and the keyword matched under the key "all".
				catalogIdSel.put("key", "catalogId");
				catalogIdSel.put("value", "");
				sortFiled.put("sortField", "sales");
				sortFiled.put("order", "desc");
				keyWordSel.put("key", "all");
				keyWordSel.put("value",keyWord );
			}catch(JSONException e){
				e.printStackTrace();
			}
			// The filters and page go to MallUtil.getGoodsList; its response string is handed to
			// handleInitList on the main thread.
			String resbody = MallUtil.getGoodsList(MallMainActivity.this, getString(R.string.getMainList), mediaId, page, pageSize, catalogIdSel, sortFiled, keyWordSel);
			Message msg = new Message();
			msg.obj = resbody;
			handleInitList.sendMessage(msg);
		}
	};
	
	Handler handleInitList = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String resbody = (String) msg.obj;
			List<Goods> list_goods = new ArrayList<Goods>();
			List<Commodity> list_comdity = new ArrayList<Commodity>();
			// Dismissed on every answer, including load-more answers that arrive after the
			// start-up dialog is already gone.
			loadDialog.dismiss();
			if(resbody != null){
				// Status starts at 0, so a body that cannot be parsed falls through to the failure
				// branch.
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200== status){
					Log.v("test","列表状态："+message);
					try{
						// The body is parsed a second time; a missing product field throws and
						// ends the loop, keeping the products read before it.
						JSONObject obj = new JSONObject(resbody);
						JSONObject results = obj.getJSONObject("result");
						JSONArray array = results.getJSONArray("products");
						int len = array.length();
						for(int i=0;i<len;i++){
							// Each product becomes a Goods, which keeps the ids for clicks and the
							// cart, and a Commodity, which holds the display fields, with rate and
							// price turned into strings.
							Goods good = new Goods();
							Commodity com1 = new Commodity();
							JSONObject jos = array.getJSONObject(i);
							String productId = jos.getString("productId");
							String productPk = jos.getString("productPk");
							String title = jos.getString("title");
							double fund = jos.getDouble("minelioCare");
							double marketPrice = jos.getDouble("price");
							String imgUrl = jos.getString("imgUrl");
							good.setProductId(productId);
							good.setProductPk(productPk);
							good.setTitle(title);
							good.setFund(fund);
							good.setMarketPrice(marketPrice);
							good.setThumb1(imgUrl);
							list_goods.add(good);
							com1.setName(title);
							com1.setRate(fund+"");
							com1.setPrice(marketPrice+"");
							com1.setPicturePath(imgUrl+"");
							com1.setProductId(productId);
							com1.setProductPk(productPk);
							list_comdity.add(com1);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					ToastUtil.showToast(MallMainActivity.this, "获取列表信息失败");
					Log.v("test","列表状态："+message);
					// Moves back to the failed page so the next load-more asks for the same page
					// again, as a null (network) response does below. A failed search does not
					// step back.
					if(listPage>1 && "".equals(keyWord)){
						listPage--;
					}
				}
			}else{
				ToastUtil.showToast(MallMainActivity.this, "网络连接有误，请检查网络设置");
				if(listPage>1 && "".equals(keyWord)){
					listPage--;
				}
			}
			pullView.onRefreshComplete();
			// An empty keyWord appends the page to this list; otherwise a new MallGoodsList screen
			// gets the search results, even when that list is empty after a failure.
			if("".equals(keyWord)){
				initDataCharge(list_comdity, list_goods);
			}else{
				Intent intent = new Intent(MallMainActivity.this,MallGoodsList.class);
				intent.putExtra("list_comdity", (Serializable)list_comdity);
				intent.putExtra("mediaId", mediaId);
				intent.putExtra("keyWord",keyWord);
				startActivity(intent);
			}
		}
	};
	/**
	 * 查找幻灯片线程
	 */
	Runnable shuffling = new Runnable(){
		@Override
		public void run() {
			// Asks for the carousel entries on a worker thread and hands the response to
			// handleShuffl.
			String resbody = MallUtil.getShuffling(mediaId, getString(R.string.getShuffling));
			Message msg = new Message();
			msg.obj = resbody;
			handleShuffl.sendMessage(msg);
		}
	};
	
	Handler handleShuffl = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String resbody = (String) msg.obj;
			// A null response stops here: getPic never runs, so no pager or dots are built.
			if(resbody != null){
				// A fresh list replaces any earlier carousel entries before parsing.
				list_shuff = new ArrayList<Shuffling>();
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200== status){
					Log.v("test","轮播图状态："+message);
					try{
						JSONObject obj = new JSONObject(resbody);
						JSONObject results = obj.getJSONObject("result");
						JSONArray array = results.getJSONArray("dataList");
						int len = array.length();
						for(int i=0;i<len;i++){
							Shuffling sh = new Shuffling();
							JSONObject jos = array.getJSONObject(i);
							String imgPath = jos.getString("imgPath");//imgPath  图片路径
							String mediaIds = jos.getString("mediaId");
							String sellerId = jos.getString("sellerId");
							String productPk = jos.getString("productPk");
							String tempType = jos.getString("tempType");//摹板类型
							String detailUrl = jos.getString("detailUrl");
							String productId = jos.getString("productId");
							sh.setImgPath(imgPath);
							sh.setMediaId(mediaIds);
							sh.setSellerId(sellerId);
							sh.setProductPk(productPk);
							sh.setTempType(tempType);
							sh.setDetailUrl(detailUrl);
							sh.setProductId(productId);
							list_shuff.add(sh);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					ToastUtil.showToast(MallMainActivity.this, "获取图片信息失败");
					Log.v("test","轮播图状态："+message);
				}
				// Started even after a failed status; with list_shuff empty, initViewPager shows
				// the default picture.
				new Thread(getPic).start();
			}else{
				ToastUtil.showToast(MallMainActivity.this, "网络连接有误，请检查网络设置");
			}
		}
	};
	Runnable getStock = new Runnable(){

		@Override
		public void run() {
			// listPosition is a list index that counts the placeholder, so one is taken off.
			// Example: the first product at list index 1 reads list_Goods entry 0.
			Goods good = list_Goods.get(listPosition-1);
			productId = good.getProductId();
			productPk = good.getProductPk();
			// productId and productPk are left in fields from this worker thread so searchs,
			// pushCart and the handlers after it use the same product.
			String resbody = MallUtil.getStockInfo(getString(R.string.getStockInfo),mediaId,productPk);//获取库存
			Message msg = new Message();
			msg.obj = resbody;
			handleStock.sendMessage(msg);
		}
		
	};
	
	Handler handleStock = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			if(resbody != null){
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200 == status){
					Log.v("test","获取库存状态："+message);
					try {
						JSONObject obj = new JSONObject(resbody);
						JSONObject results = obj.getJSONObject("result");
						// The value is not used, but a missing onSale key throws and skips the
						// rest of this block.
						results.getString("onSale");
						JSONObject datas = results.getJSONObject("data");
						statuss = datas.getString("status");
						// Reset before each check, so a data status other than "0" or "3" leaves
						// zero stock and no detail lookup.
						strNum = "0";
						// Status "0" means stock is counted: the first array entry gives stockNum
						// and wareHouseId. Status "3" skips the count and sends wareHouseId "-1".
						if("0".equals(statuss)){
							JSONArray array = datas.getJSONArray("data");
							JSONObject jo = array.getJSONObject(0);
							strNum = jo.getString("stockNum");//查询结束是多少库存
							if(strNum!=null){
								wareHouseId = jo.getString("wareHouseId");//库存标识
								if("0".equals(strNum)){
									ToastUtil.showToast(MallMainActivity.this, "已经没有库存了");
								}
							}
						}else if("3".equals(statuss)){
							wareHouseId = "-1";
						}
						// Example: status "0" with stockNum "5" goes on to the detail lookup;
						// stockNum "0" stops after the out-of-stock toast; status "3" always goes
						// on.
						if("3".equals(statuss) || Integer.parseInt(strNum)>0){
							new Thread(searchs).start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtil.showToast(MallMainActivity.this, "获取库存信息失败");
					Log.v("test","获取库存状态："+message);
				}
			}else{
				ToastUtil.showToast(MallMainActivity.this, "检索信息失败,请检查网络设置");
			}
		}
		
	};
	private int listPosition;
	
	Runnable searchs = new Runnable(){
		@Override
		public void run() {
			String resbody = MallUtil.getDetail(getString(R.string.getDetail), mediaId, productId, productPk);
			Message msg = new Message();
			msg.obj = resbody;
			handleSearch.sendMessage(msg);
		}
	};
	
	Handler handleSearch = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String resbody = (String)msg.obj;
			// A null detail response is dropped without any message.
			if(resbody != null){
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200 == status){
					Log.v("test","获取详情状态："+message);
					try {
						JSONObject obj = new JSONObject(resbody);
						JSONObject results = obj.getJSONObject("result");
						JSONArray array = results.getJSONArray("attrInfo");
						// A product with attributes opens the option popup so the user can pick a
						// variant; one without them goes straight to the cart.
						if(array.length()>0){
							LinearLayout all_choice_lay = (LinearLayout) findViewById(R.id.all_choice_layout);
							all_choice_lay.setVisibility(View.VISIBLE);
							// The popup is anchored under the add button that was tapped, then
							// given the detail JSON and ids to build its choices.
							popWindow.showAsDropDown(viewDetail);
							popWindow.setJsonString(resbody,mediaId,productId,productPk);
						}else if(array.length()==0){
							addDirectly();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Log.v("test","获取详情状态："+message);
					ToastUtil.showToast(MallMainActivity.this, "获取详情信息失败");
				}
			}
		}
	};
	/**
	 * 加入购物车
	 */
	Runnable pushCart = new Runnable(){
		@Override
		public void run() {
			// Pushes one unit of the current product and warehouse to the cart, tagged "app", for
			// the current userId.
			String resbody = MallUtil.pushCart(getString(R.string.addTrolley),mediaId,productId ,productPk,1, wareHouseId,"app",userId);
			Message msg = new Message();
			msg.obj = resbody;
			handleAddCart.sendMessage(msg);
		}
	};
	
	Handler handleAddCart = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			if(resbody != null){
				int status = 0;
				String message = null;
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200 == status){
					Log.v("test","加入购物车状态："+message);
					try {
						JSONObject obj = new JSONObject(resbody);
						JSONObject results = obj.getJSONObject("result");
						// toPay is read and discarded; a missing key throws and skips the toast.
						results.getString("toPay");
						// The server's inner result.status, not the outer 200, decides which toast
						// the user sees.
						boolean statuss = results.getBoolean("status");
						if(statuss){
							ToastUtil.showToast(MallMainActivity.this, "加入购物车成功");
						}else{
							ToastUtil.showToast(MallMainActivity.this, "对不起，加入购物车失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					ToastUtil.showToast(MallMainActivity.this, "加入购物车失败");
					Log.v("test","加入购物车状态："+message);
				}
			}else{
				ToastUtil.showToast(MallMainActivity.this, "加入购物车失败,请检查网络设置");
			}
		}
	};
	/**
	 * 下载轮播图片线程
	 */
	Runnable getPic = new Runnable(){
		// Only downloads that return data become bitmaps. An entry whose picture fails is dropped
		// from list_shuff, so page i of the carousel stays list_shuff entry i.
		@Override
		public void run() {
			bmtmap = new ArrayList<Bitmap>();
			for(int i=0;i<list_shuff.size();i++){
				String imgPath = list_shuff.get(i).getImgPath();
				byte[] data = WebPicUtil.getImage(imgPath);
				if(data!=null && !"".equals(data)){
					Bitmap pic = BitmapFactory.decodeByteArray(data, 0, data.length);
					bmtmap.add(pic);
				}else{
					// Example: with three entries where entry 1 fails, entry 1 is removed and i
					// steps back, so the former entry 2 is checked next at index 1.
					list_shuff.remove(i--);
				}
			}
			Log.v("test","轮播图数量："+bmtmap.size());
			// Only an empty message is sent; the handler reads bmtmap and list_shuff from the
			// fields.
			handlePic.sendEmptyMessage(0);
		}
	};
	
	Handler handlePic = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Dots are built before the pager so that the page-change listener set in
			// initViewPager finds them in imageRedDot.
			initReddot();
			initViewPager();
		}

		private void initReddot() {
			LinearLayout redDot = (LinearLayout) viewTop.findViewById(R.id.mall_main_dots);
			imageRedDot = new ArrayList<ImageView>(); 
			// One dot per decoded picture, all drawn with the dot0 image.
			for (int i = 0; i < bmtmap.size(); i++) { 
				ImageView imageView = new ImageView(MallMainActivity.this); 
				imageView.setLayoutParams(new LinearLayout.LayoutParams( 
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
				imageRedDot.add(imageView); 
				imageView.setImageResource(R.drawable.mall_detail_dot0); 
				redDot.addView(imageView); 
			} 
			if (imageRedDot.size() > 0) { // 设置当前页面的小圆点选中  默认选中第0个
				// The selected dot gets dot1 as a background behind its dot0 image; onChange in
				// initViewPager moves this background from dot to dot.
				imageRedDot.get(0).setBackgroundResource(R.drawable.mall_detail_dot1); 
			} 
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏所占位置
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//固定竖屏
		setContentView(R.layout.mall_main);
		// Views are looked up here before setBuyNum needs the badge views.
		initView();
		SharedPreferences userInfo  = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		if(!"".equals(userInfo.getString("userId", ""))){
			// The id is saved as a string; a non-numeric value would throw here.
			userId = Integer.parseInt(userInfo.getString("userId", ""));
		}
		userName = userInfo.getString("userName", "");
		mediaId = userInfo.getString("mediaId","");
		keyWord = "";//搜索内容
		// listPage is 1 and keyWord is empty, so page 1 of the main list loads. The dialog shown
		// next exists before handleInitList dismisses it, because that handler runs on the main
		// thread only after onCreate returns.
		new Thread(initList).start();
		showWaitDialog();
		new Thread(getCategory).start();//获取目录树
		setBuyNum();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		setBuyNum();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The badge is counted with the userId held before the preferences are read again below.
		setBuyNum();
		SharedPreferences userInfo  = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		if(!"".equals(userInfo.getString("userId", ""))){
			userId = Integer.parseInt(userInfo.getString("userId", ""));
		}
		userName = userInfo.getString("userName", "");
		mediaId = userInfo.getString("mediaId","");
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Asks the cart store for the item count of this user and shows the badge with the number when
	 * the count is positive; otherwise it hides the badge and clears the text.
	 */
	private void setBuyNum() {
		MallCartDaoImpl cart = new MallCartDaoImpl();
		buyNum = cart.getCount(MallMainActivity.this,userId,userName);
		if(buyNum>0){
			shopCartRed2.setVisibility(View.VISIBLE);
			shopCartNum.setText(buyNum+"");
		}else{
			shopCartRed2.setVisibility(View.INVISIBLE);
			shopCartNum.setText("");
		}
	}
	/**
	 * 设置通用适配器
	 */
	private void initAdapter() {
		// The adapter keeps references to the same list and title objects, so later appends show
		// after notifyDataSetChanged.
		adapter = new MallMainAdapter(this,addmore,list,title);
		pullView.setAdapter(adapter);
		initPullList();
	}
	/**
	 * 刷新 ，点击事件等
	 */
	private void initPullList() {
		pullView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isDetail = true;
				// Click positions run one ahead of adapter positions, as the title check on
				// position-1 shows. A click on the carousel row (position 1) or a title row opens
				// nothing.
				for(int i=0;i<title.size();i++){
					if((position-1)==title.get(i)){
						isDetail = false;
						break;
					}else{
						isDetail = true;
					}
				}
				// Example: the first product, list index 1, sits at adapter position 2 and arrives
				// as click position 3, so list_Goods entry 0 is opened.
				if(isDetail && position > 1){
					final Goods good = list_Goods.get(position - 3);
					String productId = good.getProductId();
					String productPk = good.getProductPk();
					Intent intent = new Intent(MallMainActivity.this,MallDetailActivity.class);
					intent.putExtra("mediaId", mediaId);
					intent.putExtra("productId", productId);
					intent.putExtra("productPk",productPk);
					intent.putExtra("userId", userId);
					intent.putExtra("userName", userName);
					startActivity(intent);
				}
			}
		});
		// Pull gestures are off; more data comes only through the last-item listener below.
		pullView.setMode(PullToRefreshBase.Mode.DISABLED);//去掉刷新 改为滑到底部继续加载
		pullView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				if(WebUtil.isNetworkConnected(MallMainActivity.this)){
					ToastUtil.showToast(MallMainActivity.this, "正在加载...");
					// Each time the last row shows, the next page is asked for; handleInitList
					// steps back if that page fails.
					listPage++;
					// keyWord is cleared so the answer is appended here even if a search ran
					// before.
					keyWord = "";
					new Thread(initList).start();
				}else{
					ToastUtil.showToast(MallMainActivity.this, "连接未成功，请您检查网络设置。");
				}
			}
		});
	}
	private void initView() {
		ImageButton mallBack = (ImageButton) findViewById(R.id.mall_main_back);
		mallBack.setOnClickListener(this);
		ImageButton mallUser = (ImageButton) findViewById(R.id.mall_main_user);
		mallUser.setOnClickListener(this);
		ImageButton mallGrid = (ImageButton) findViewById(R.id.mall_main_more);
		mallGrid.setOnClickListener(this);
		mall_trolley = (ImageButton) findViewById(R.id.mall_main_trolley);
		mall_trolley.setVisibility(View.VISIBLE);
		mall_trolley.setOnClickListener(this);
		// Created here, before any answer arrives, so initDataCharge and the adapter share them.
		title = new ArrayList<Integer>();
		list = new ArrayList<Commodity>();
		pullView = (PullToRefreshListView) findViewById(R.id.lv_malllist_all);
		pullViews = pullView.getRefreshableView();
		shopCartRed2 = (ImageView) findViewById(R.id.mall_main_trolley_red2);
		shopCartNum = (TextView) findViewById(R.id.mall_main_trolley_number);
		
		Button main_title = (Button) findViewById(R.id.tv_mall_main_title);
		main_title.setOnClickListener(this);
		SharedPreferences userInfo  = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String mediaName = userInfo.getString("mediaName", "");//商城名称
		main_title.setText(mediaName+"社区商城");
		// The option popup reports back through onClickOk and showDismiss on this activity.
		popWindow = new MallMainPopWindow(this);
		popWindow.setonItemclickListen(this);
		final View activityRootView = findViewById(R.id.mall_main_root);  
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() {  
                // Example: a root view 1920 high around content 1200 high gives 720, above the
                // 100-pixel limit, so the keyboard counts as open and the cart button hides.
                int heightDiff = activityRootView.getRootView().getHeight()-activityRootView.getHeight();
                if (heightDiff > 100) { //说明键盘是弹出状态  
                    mall_trolley.setVisibility(View.INVISIBLE);
                    shopCartRed2.setVisibility(View.INVISIBLE);
                    shopCartNum.setVisibility(View.INVISIBLE);
                } else { //键盘隐藏状态  
                    mall_trolley.setVisibility(View.VISIBLE);
                    // The badge comes back only when the cart has items, matching setBuyNum.
                    if(buyNum>0){
                    	shopCartRed2.setVisibility(View.VISIBLE);
                        shopCartNum.setVisibility(View.VISIBLE);
                    }
                }  
              
            }
        }); 
	}
	/**
	 * 初始化幻灯片,图片
	 */
	private void initViewPager() {
		// Drops the views of an earlier build before new ones are made.
		if(viewList !=null){
			viewList.clear();
			viewList = null;
		}
		viewList = new ArrayList<View>();
		for (int i = 0; i < bmtmap.size(); i++) {    
            View view = LayoutInflater.from(this).inflate(R.layout.mall_detail_pic_item, null); 
            ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
            imageView.setImageBitmap(bmtmap.get(i));
            viewList.add(view);
        }
		// With no decoded pictures, the pager still gets one page showing the bundled default
		// image.
		if(bmtmap.size()==0){
			View view = LayoutInflater.from(this).inflate(R.layout.mall_detail_pic_item, null); 
			ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
			imageView.setImageResource(R.drawable.mall_main_image1);
			viewList.add(view);
		}
        Log.v("test","picList数量："+viewList.size());
        viewPagers.addViews(viewList);
        viewPagers.setPlayType(1);
        viewPagers.setSleepTime(3000);
        viewPagers.startPlay();
        
        viewPagers.setOnPageChangeListener(new AbOnChangeListener() {
			@Override
			public void onChange(int position) {
				for (int i = 0; i < imageRedDot.size(); i++) { 
					imageRedDot.get(i).setBackgroundResource( 
						R.drawable.mall_detail_dot0); 
				} 
				imageRedDot.get(position).setBackgroundResource( 
						R.drawable.mall_detail_dot1); 
			
			}
        });
        viewPagers.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				// Clicks act only on real pictures, whose index matches list_shuff. An entry with
				// an empty productId or productPk opens nothing.
				if(bmtmap.size()>0){
					String productId = list_shuff.get(position).getProductId();
					String productPk = list_shuff.get(position).getProductPk();
					if(productId != null && !"".equals(productId) && productPk != null && !"".equals(productPk)){
						Intent intent = new Intent(MallMainActivity.this,MallDetailActivity.class);
						intent.putExtra("mediaId",mediaId);
						intent.putExtra("productId",productId);
						intent.putExtra("productPk",productPk);
						intent.putExtra("userId", userId);
						intent.putExtra("userName", userName);
						startActivity(intent);
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Dispatches the header buttons: back closes the screen, the title scrolls to the top,
		// more opens the category screen, and the cart opens MallTrolley with the user and shop
		// ids.
		switch (v.getId()) {
		case R.id.mall_main_back:
			finish();
			break;
		case R.id.tv_mall_main_title:
			ToastUtil.showToast(MallMainActivity.this, "回到顶端");
			// Jumps the list back to its first row, the carousel.
			pullViews.setSelection(0);//点击标题，回到顶端
			break;
		case R.id.mall_main_more:
			Intent intent = new Intent(this,MallCategoryActivity.class);
			intent.putExtra("mediaId", mediaId);
			startActivity(intent);
			break;
		case R.id.mall_main_trolley://点击进入购物车
			Intent trolley = new Intent(this,MallTrolley.class);
			trolley.putExtra("userId", userId);
			trolley.putExtra("userName", userName);
			trolley.putExtra("mediaId", mediaId);
			startActivity(trolley);
			break;
		default:
			break;
		}
	}
	/**
	 * 数据处理
	 */
	private void initDataCharge(List<Commodity> list_commodity, List<Goods> list_goods) {
		// The first answer (page 1) sets up the section title at adapter position 1 and its
		// placeholder Commodity (list index 0). It then creates the adapter and only then requests
		// the carousel. Later answers, a failed page stepped back to 1 too, only append and refresh.
		if(adapter==null){
			title.add(1);
			Commodity sh1 = new Commodity();
			sh1.setFrom("畅销商品");
			list.add(sh1);
			list.addAll(list_commodity);
			list_Goods = list_goods;
			initAdapter();
			new Thread(shuffling).start();
		}else{
			list.addAll(list_commodity);
			list_Goods.addAll(list_goods);
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * 通用适配器
	 */
	public class MallMainAdapter extends BaseAdapter {
		/**
		 * type_1 draws section titles, type_2 draws product rows and type_3 draws the
		 * carousel-and-search row at position 0.
		 */
		final int type_1 = 0;
		final int type_2 = 1;
		final int type_3 = 2;
		private LayoutInflater inflater;
		private List<Commodity> list;
		private List<Integer> title;
		private Context context;
		private ImageDownloader mDownloader;
		/**
		 * Keeps references to the activity's list and title, not copies.
		 */
		public MallMainAdapter(Context context, boolean addMore,
				List<Commodity> list,List<Integer> title) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.title = title;
			this.context = context;
		}
		@Override
		public int getCount() {
			// One row more than list.size(): the carousel at position 0 shifts every list item down by one.
			return list == null ? 0 : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getViewTypeCount(){
			return 3;
		}
		@Override
		public int getItemViewType(int position){
			// Example: position 0 is the carousel, position 1 is in title so it is a section
			// title, and position 2 is a product row.
			int type = type_1;
			boolean exist = false;
			if(position==0){ 
				type = type_3;
			} else{
				for(int i=0;i<title.size();i++){
					if(position==title.get(i)){
						exist = true;
						break;
					}
				}
				if(exist){
					type = type_1;
				}else{
					type = type_2;
				}
			}
			return type;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			int type = getItemViewType(position);
			// getViewTypeCount returns 3, so a recycled view always matches this position's type
			// and its stored holder can be reused.
			if(view==null){
				switch(type){
				case type_1:
					view = inflater.inflate(R.layout.mall_main_list_title, parent, false);
					holder1 = new ViewHolder1();
					holder1.place = (TextView) view.findViewById(R.id.tv_malllist_title);
					view.setTag(holder1);
					break;
				case type_2:
					view = inflater.inflate(R.layout.mall_main_list_item, parent, false);
					holder2 = new ViewHolder2();
					holder2.picture = (ImageView) view.findViewById(R.id.iv_malllist_image);
					holder2.name = (TextView) view.findViewById(R.id.tv_malllist_name);
					holder2.rate = (TextView) view.findViewById(R.id.tv_malllist_rate);
					holder2.price = (TextView) view.findViewById(R.id.tv_malllist_price);
					holder2.add = (ImageButton) view.findViewById(R.id.ib_malllist_add);
					view.setTag(holder2);
					break;
				case type_3:
					view = inflater.inflate(R.layout.mall_main_list_shuffling, parent, false);
					// Captures the carousel row for initReddot and the search button.
					viewTop = view;
					holder3 = new ViewHolder3();
					holder3.viewPager = (AbSlidingPlayView) view.findViewById(R.id.viewPagerImage);
					holder3.editSearch = (EditText) view.findViewById(R.id.et_mall_main_search);
					holder3.search = (ImageButton) view.findViewById(R.id.ib_mall_main_search);
					holder3.rl = (RelativeLayout) view.findViewById(R.id.rl_mall_main_search);
					view.setTag(holder3);
					break;
				}
			}else{
				switch(type){
				case type_1:
					holder1 = (ViewHolder1) view.getTag();
					break;
				case type_2:
					holder2 = (ViewHolder2) view.getTag();
					break;
				case type_3:
					holder3 = (ViewHolder3) view.getTag();
					break;
				}
			}
			switch(type){
			case type_1:
				// Title rows show the from text of their list entry, the placeholder added by
				// initDataCharge.
				holder1.place.setText(list.get(position-1).getFrom());
				break;
			case type_2:
				String imgPath = list.get(position-1).getPicturePath();
				// The picture is tagged with its url so the download callback updates only a view
				// that still shows this product.
				holder2.picture.setTag(imgPath);
				if(mDownloader==null){
					mDownloader=new ImageDownloader();
				}
				if(mDownloader!=null){
					mDownloader.imageDownload(imgPath, holder2.picture, "/minelio", context,  new OnImageDownload(){
						@Override
						public void onDownloadSucc(Bitmap bitmap ,String c_url, ImageView mimageView) {
							// The view is found by url tag inside the list; a view recycled to
							// another url is skipped, and the tag is cleared once the picture is
							// set.
							ImageView imageView = (ImageView) pullView.findViewWithTag(c_url);
							if(imageView != null){
								imageView.setImageBitmap(bitmap);
								imageView.setTag("");
							}
						}
					});
				}
				holder2.name.setText(list.get(position-1).getName());
				holder2.rate.setText( list.get(position-1).getRate()+"%" );
				// Price is kept as a string and formatted with two decimals. Example: "12.5" shows
				// as "12.50".
				double price = Double.parseDouble( list.get(position-1).getPrice() );
				DecimalFormat df = new DecimalFormat("######0.00");
				holder2.price.setText(""+df.format(price));
				holder2.add.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Stores the list index of this row; getStock subtracts one more for the
						// placeholder.
						listPosition = position -1;
						// The tapped button is kept as the popup anchor and the start point of the
						// cart animation.
						viewDetail = v;
						new Thread(getStock).start();
					}
				});
				break;
			case type_3:
				// Rebinding the carousel row points viewPagers at that row's pager.
				viewPagers = holder3.viewPager;
				holder3.search.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Reads the search text from the captured carousel row rather than from
						// the holder.
						EditText editSearch = (EditText) viewTop.findViewById(R.id.et_mall_main_search);
						keyWord = editSearch.getText().toString().trim();
						if(!"".equals(keyWord) && keyWord != null){
							// A search always asks for page 1 (initList sends 1 for a keyWord) and
							// leaves listPage to this list's paging. The results go to
							// MallGoodsList, not into this list.
							new Thread(initList).start();//按关键字搜索
						}else{
							ToastUtil.showToast(MallMainActivity.this, "请您先输入要搜索的内容");
						}
					}
				});
				break;
			}
			return view;
		}
		public class ViewHolder1 {
			TextView place;
		}
		public class ViewHolder2 {
			ImageButton add;					
			TextView name,rate,price;
			ImageView picture,anim;
		}
		public class ViewHolder3 {
			RelativeLayout rl;
			ImageButton search;	
			EditText editSearch;
			AbSlidingPlayView viewPager;//幻灯片 
		}
	}
	
	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {  
        // Adds a transparent full-window layer to the decor view so the flying image can move over
        // every other view.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();  
        LinearLayout animLayout = new LinearLayout(this);  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
        animLayout.setLayoutParams(lp);  
        animLayout.setId(Integer.MAX_VALUE);  
        animLayout.setBackgroundResource(android.R.color.transparent);  
        rootView.addView(animLayout);  
        return animLayout;  
    }
	/**
     * 设置要执行动画的view在动画层中的位置
     * @param vg 动画层
     * @param view 要移动的view
     * @param location 移动view的坐标
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view,  
            int[] location) {  
        // The overlay fills the decor view, so window coordinates can be used directly as margins
        // for the starting point.
        int x = location[0];  
        int y = location[1];  
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
        lp.leftMargin = x;  
        lp.topMargin = y;  
        view.setLayoutParams(lp);  
        return view;  
    }
	public void setAnim(final View v, int [] start_location){
		anim_mask_layout=null;
		// A new full-screen overlay is added to the decor view on every call and removed when its
		// animation ends.
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);//把动画小球添加到动画层
		View view = addViewToAnimLayout(anim_mask_layout,v,start_location);
		int[] end_location = new int[2];//存储动画结束位置的X，Y坐标
		mall_trolley.getLocationInWindow(end_location);//mall_trolley是那个购物车

		    //计算位移
		int endX = 0 - start_location[0] + 40;
		int endY = end_location[1] - start_location[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// With false, each child keeps its own interpolator: a linear horizontal move plus an
		// accelerating vertical fall gives a curved path lasting 800 ms.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);//动画的执行时间
		view.startAnimation(set);
		//动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
		    //动画的开始，view设置成可视的
		    @Override
			public void onAnimationStart(Animation animation) {
		        v.setVisibility(View.VISIBLE);
		    }
		    //动画的结束，view设置成不可视
		    @Override
			public void onAnimationEnd(Animation animation) {
		        v.setVisibility(View.GONE);
		        ((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
		        // Uses the stock state from the latest check. Example: statuss "0" with strNum "0"
		        // leaves the count unchanged.
		        if("3".equals(statuss) || Integer.parseInt(strNum)>0){
		        	buyNum+=1;
		        }
		        // Counts up to 99 are shown as numbers; above that the badge reads "99+" in
		        // smaller text.
		        if(buyNum<=99){
		        	shopCartRed2.setVisibility(View.VISIBLE);
		        	shopCartNum.setText(buyNum+"");
		        }else{
		        	shopCartNum.setTextSize(10);
		        	shopCartNum.setText("99+");
		        }
		    }	
		    @Override
			public void onAnimationRepeat(Animation animation) {
		    }
		});
	}
	/**
	 * 显示等待页
	 */
	private void showWaitDialog(){
		// The dialog cannot be closed by touching outside it; handleInitList dismisses it.
		loadDialog = new LoadingDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
	/**
	 * 直接添加到购物车
	 */
	private void addDirectly() {
		// The cart push and the animation start together; the animation does not wait for the
		// server's answer.
		new Thread(pushCart).start();
		int[] start_location = new int[2];//动画开始位置的X，Y坐标
		viewDetail.getLocationInWindow(start_location);//获取点击的View对象在整个窗口中的坐标位置。
		buyImg = new ImageView(this);//buyImg是动画的对象(即商品小图)
		buyImg.setImageResource(R.drawable.sign);//添加图片
		setAnim(buyImg, start_location);
	}
	/**
	 * 实现接口，添加货品
	 */
	@Override
	public void onClickOk(String pk) {
		// The option picked in the popup replaces productPk; productId and wareHouseId still come
		// from the stock check.
		productPk = pk;
		new Thread(pushCart).start();
		int[] start_location = new int[2];//动画开始位置的X，Y坐标
		viewDetail.getLocationInWindow(start_location);//获取点击的View对象在整个窗口中的坐标位置。
		buyImg = new ImageView(this);//buyImg是动画的对象(即商品小图)
		buyImg.setImageResource(R.drawable.sign);//添加图片
		//开启动画
		setAnim(buyImg, start_location);
	}
	/**
	 * 隐藏选择层
	 */
	@Override
	public void showDismiss() {
		// Hides the choice layout that handleSearch made visible before it showed the popup.
		LinearLayout all_choice_lay = (LinearLayout) findViewById(R.id.all_choice_layout);
		all_choice_lay.setVisibility(View.GONE);
	}
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the user and shop ids across recreation; onResume then reads them again from the
		// preferences, where mediaId always replaces the restored value.
		outState.putLong("userId", userId);
		outState.putString("userName", userName);
		outState.putString("mediaId", mediaId);
		super.onSaveInstanceState(outState);
	}
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState!=null){
			userId = savedInstanceState.getLong("userId");
			userName = savedInstanceState.getString("userName");
			mediaId = savedInstanceState.getString("mediaId");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}
