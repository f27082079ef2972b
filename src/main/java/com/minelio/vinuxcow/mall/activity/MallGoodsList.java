/*
 * Shows a paged, sortable and searchable list of mall products and lets the user add a product to
 * the shopping cart from its row. Each network step is a Runnable started on a new worker thread;
 * it calls MallUtil and posts the raw response body to a Handler, which parses the JSON and
 * updates the views on the main thread. Listing is driven by the shared fields listPage,
 * sortField, order, keyWord and catalogId. Adding to the cart is a fixed chain: a row's add button
 * sets positionBuy and viewDetail, then getStock, handleStock, searchs and handleSearch run in
 * turn. The chain ends either in the attribute popup, whose confirmation comes back through
 * onClickOk, or directly in pushCart with a flying-icon animation toward the cart.
 */
package com.minelio.vinuxcow.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.activity.MallMainPopWindow.onItemclickListen;
import com.minelio.vinuxcow.mall.adapter.MallCartDaoImpl;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.mall.entity.Goods;
import com.minelio.vinuxcow.mall.entity.ImageDownloader;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.mall.entity.OnImageDownload;
import com.minelio.vinuxcow.util.ToastUtil;
import com.minelio.vinuxcow.util.WebUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGoodsList extends Activity implements OnClickListener, onItemclickListen {

	/**
	 * Positions of header rows; getItemViewType treats any position listed here as a title row.
	 * initView creates it empty.
	 */
	public List<Integer> title;
	/**
	 * Rows currently shown. A page-1 response replaces this list and later pages append to it;
	 * item clicks and getStock index into it.
	 */
	public List<Commodity> list;

	private ImageButton back, search, user, more;
	private Button sale, time, prise, rate;
	private EditText et_search;
	/**
	 * One toggle per sort column. A false flag makes the next click on that column request "desc"
	 * and flips it to true; a true flag makes the next click request "asc" and flips it back.
	 */
	private boolean up_sale = false, up_time = false, up_prise = false,
			up_rate = false;
	private RelativeLayout rl_sale, rl_time, rl_prise, rl_rate;
	private ImageView sale_rank, time_rank, prise_rank, rate_rank,
			shopCartRed, shopCart, buyImg;
	private TextView shopCartNum;

	private MallGoodsAdapter adapter;
	private PullToRefreshListView pullView;
	// ScrollView刷新view暂时不用
	private PullToRefreshScrollView scrollView;
	// 是否向下拉加载更多任务
	private boolean addmore = false;
	// 商城首页提示信息
	private LinearLayout tips;

	/**
	 * Rebuilt from scratch on every list response, in step with the Commodity rows.
	 */
	private List<Goods> list_goods;

	private int buyNum = 0;
	private long userId;
	/**
	 * State passed between the add-to-cart stages: getStock writes productId and productPk,
	 * handleStock writes statuss, strNum and wareHouseId, and pushCart and setAnim read them.
	 * strNum starts at "0" so that parsing it as an int works before any stock check.
	 */
	private String mediaId, productId = "", productPk = "", wareHouseId = "", strNum = "0",
			keyWord = "", catalogId = "", statuss = "";
	
	/**
	 * The add button pressed last; it anchors the attribute popup and is where the flying icon
	 * starts.
	 */
	private View viewDetail;
	private int positionBuy;

	/**
	 * Sent with every list request; the defaults ask for the best sellers first.
	 */
	private String sortField = "sales", order = "desc";
	/**
	 * One-based page number. A value of 1 makes the response replace the list instead of appending
	 * to it.
	 */
	private int listPage = 1;

	// 商品详情
	private MallMainPopWindow popWindow;

	// 动画效果
	private ViewGroup anim_mask_layout;// 动画层

	/**
	 * Runs on a worker thread and requests one page of 10 products, using the current filter, sort
	 * and page fields. For example, with listPage 3 it asks for page "3".
	 */
	Runnable ChangeList = new Runnable() {

		@Override
		public void run() {
			String currPage = "" + listPage;
			String pageSize = "10";
			JSONObject catalogIdSel = new JSONObject();
			JSONObject sortFiled = new JSONObject();
			JSONObject keyWordSel = new JSONObject();
			// getData can leave these null when the starting intent lacks the extras; turning them
			// into "" keeps the request values as strings.
			if (keyWord == null) {
				keyWord = "";
			}
			if (catalogId == null) {
				catalogId = "";
			}
			try {
				//选择条件
				catalogIdSel.put("key", "catalogId");
				catalogIdSel.put("value", catalogId);
				//排序条件
				sortFiled.put("sortField", sortField);
				sortFiled.put("order", order);
				//查询条件
				keyWordSel.put("key", "all");
				keyWordSel.put("value", keyWord);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.v("test", "查询的关键字和ID " + keyWord + "  " + catalogId + " "+sortField+" "+order);
			// The blocking network call happens here, off the UI thread. The body may be null, and
			// the handler treats null as a connection failure.
			String resbody = MallUtil.getGoodsList(MallGoodsList.this,
					getString(R.string.getMainList), mediaId, currPage,
					pageSize, catalogIdSel, sortFiled, keyWordSel);

			// handleChangeList is built while the activity is constructed on the main thread, so
			// parsing and adapter changes happen there.
			Message msg = new Message();
			msg.obj = resbody;
			handleChangeList.sendMessage(msg);
		}
	};

	/**
	 * Turns a list response into Commodity rows. If the body is not valid JSON, status stays 0 and
	 * the failure toast is shown.
	 */
	Handler handleChangeList = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			String resbody = (String) msg.obj;
			list_goods = new ArrayList<Goods>();
			List<Commodity> list_comdity = new ArrayList<Commodity>();
			JSONObject obj;
			int status = 0;
			String message = null;
			if (resbody != null) {
				try {
					obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (200 == status) {
					Log.v("test", message);
					JSONObject results;
					JSONArray array;
					try {
						obj = new JSONObject(resbody);
						results = obj.getJSONObject("result");
						array = results.getJSONArray("products");
						int len = array.length();
						// An empty page still reaches changeList. On page 1 that clears the list,
						// and initAdapter shows its own toast; on later pages nothing is appended.
						if (len == 0) {
							ToastUtil.showToast(MallGoodsList.this, "没有更多商品了...");
						}
						// Each product becomes both a Goods and a Commodity. Commodity keeps its
						// numbers as strings; for example, a price of 12.5 becomes "12.5", which
						// the adapter later shows as "12.50".
						for (int i = 0; i < len; i++) {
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
							com1.setRate(fund + "");
							com1.setPrice(marketPrice + "");
							com1.setPicturePath(imgUrl + "");
							com1.setProductId(productId);
							com1.setProductPk(productPk);

							list_comdity.add(com1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(MallGoodsList.this, "获取列表信息失败");
				}
			} else {
				ToastUtil.showToast(MallGoodsList.this, "网络连接有误，请检查网络设置");
			}
			for (int i = 0; i < list_comdity.size(); i++) {
				Log.v("test", list_comdity.get(i).getName());
			}
			// Called on every outcome, including failures, so a failed page-1 request leaves an
			// empty list on screen.
			changeList(list_comdity);
			pullView.onRefreshComplete();
			// A failed later page is asked for again by the next load-more.
			if (200 != status && listPage > 1) {
				listPage--;
			}
		}

		// The adapter holds the list object it was built with. Appending to that same object and
		// notifying is enough for later pages, but page 1 swaps in a new list object, so a new
		// adapter has to be built around it.
		private void changeList(List<Commodity> list_comdity) {
			if (listPage != 1) {
				list.addAll(list_comdity);
				adapter.notifyDataSetChanged();
			} else {
				list = list_comdity;
				initAdapter();
			}
		}
	};

	/**
	 * Uses the row chosen by the add button and saves its ids in fields, which searchs and
	 * pushCart read later.
	 */
	Runnable getStock = new Runnable() {

		@Override
		public void run() {
			productId = list.get(positionBuy).getProductId();
			productPk = list.get(positionBuy).getProductPk();
			// 获取库存状态
			String resbody = MallUtil.getStockInfo(
					getString(R.string.getStockInfo), mediaId, productPk);
			Message msg = new Message();
			msg.obj = resbody;
			handleStock.sendMessage(msg);
		}
	};

	/**
	 * Decides whether the add can go on. Stock status "0" reads the stock and warehouse of the
	 * first entry; status "3" needs no warehouse and uses "-1". Only status "3" or a positive
	 * stock continues to the detail lookup.
	 */
	Handler handleStock = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String resbody = (String) msg.obj;
			JSONObject obj;
			int status = 0;
			String message = null;
			if (resbody != null) {
				try {
					obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (200 == status) {
					Log.v("test", "获取库存状态：" + message);
					JSONObject results, data;
					JSONArray array;
					try {
						obj = new JSONObject(resbody);
						results = obj.getJSONObject("result");
						results.getString("onSale");
						data = results.getJSONObject("data");
						statuss = data.getString("status");
						// Reset so a stock count from an earlier product cannot carry over. For
						// example, with status "1" it stays "0" and the chain stops here.
						strNum = "0";
						if ("0".equals(statuss)) {
							array = data.getJSONArray("data");
							JSONObject jo = array.getJSONObject(0);
							strNum = jo.getString("stockNum");
							if (strNum != null) {
								wareHouseId = jo.getString("wareHouseId");
								if ("0".equals(strNum)) {
									ToastUtil.showToast(MallGoodsList.this, "已经没有库存了");
								}
							}
						}else if("3".equals(statuss)){
							//不需要仓库id
							wareHouseId = "-1";
						}
						// For example, status "0" with stockNum "5" sets wareHouseId and
						// continues, while stockNum "0" shows the out-of-stock toast and stops.
						if ("3".equals(statuss)
								|| Integer.parseInt(strNum) > 0) {
							new Thread(searchs).start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(MallGoodsList.this, "获取库存信息失败");
					Log.v("test", "获取库存状态：" + message);
				}
			} else {
				ToastUtil.showToast(MallGoodsList.this, "检索信息失败,请检查网络设置");
			}
		}
	};

	/**
	 * Adds one unit of the chosen product to the cart, with the channel "app" and the userId read
	 * by setBuyNum.
	 */
	Runnable pushCart = new Runnable() {

		@Override
		public void run() {

			String resbody = MallUtil.pushCart(getString(R.string.addTrolley),
					mediaId, productId, productPk, 1, wareHouseId, "app",
					userId);

			Message msg = new Message();
			msg.obj = resbody;
			handleAddCart.sendMessage(msg);
		}
	};

	/**
	 * Only shows the outcome. The cart badge is updated when the animation ends, not from this
	 * reply.
	 */
	Handler handleAddCart = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String resbody = (String) msg.obj;
			JSONObject obj;
			int status = 0;
			String message = null;
			if (resbody != null) {
				try {
					obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (200 == status) {
					Log.v("test", "加入购物车状态：" + message);
					JSONObject results;
					try {
						obj = new JSONObject(resbody);
						results = obj.getJSONObject("result");
						results.getString("toPay");
						// The request can succeed with status 200 while this flag still reports
						// that the add was refused.
						boolean statuss = results.getBoolean("status");
						if (statuss) {
							ToastUtil.showToast(MallGoodsList.this, "加入购物车成功");
						} else {
							ToastUtil.showToast(MallGoodsList.this, "对不起，加入购物车失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(MallGoodsList.this, "加入购物车失败");
					Log.v("test", "加入购物车状态：" + message);
				}
			} else {
				ToastUtil.showToast(MallGoodsList.this, "加入购物车失败,请检查网络设置");
			}
		}
	};

	/**
	 * Fetches the product detail for the ids saved by getStock. Only handleStock starts it, after
	 * the stock check passes.
	 */
	Runnable searchs = new Runnable() {

		@Override
		public void run() {
			String resbody = MallUtil.getDetail(getString(R.string.getDetail),
					mediaId, productId, productPk);

			Message msg = new Message();
			msg.obj = resbody;
			handleSearch.sendMessage(msg);
		}
	};

	/**
	 * If the detail lists attributes, the choice overlay and popup open so the user picks a
	 * variant, and that choice comes back through onClickOk. If there are no attributes, the
	 * product goes straight to the cart. A null body shows nothing.
	 */
	Handler handleSearch = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String resbody = (String) msg.obj;
			JSONObject obj;
			int status = 0;
			String message = null;
			if (resbody != null) {
				try {
					obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (200 == status) {
					Log.v("test", "获取详情状态：" + message);
					JSONObject results;
					JSONArray array;
					try {
						obj = new JSONObject(resbody);
						results = obj.getJSONObject("result");
						array = results.getJSONArray("attrInfo");
						if (array.length() > 0) {
							LinearLayout ll_choice = (LinearLayout) findViewById(R.id.all_choice_layout);
							ll_choice.setVisibility(View.VISIBLE);
							// The popup gets the raw detail response along with the ids, so it can
							// build its attribute choices.
							popWindow.showAsDropDown(viewDetail);
							popWindow.setJsonString(resbody, mediaId,
									productId, productPk);
						} else if (array.length() == 0) {
							addDirectly();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.v("test", "获取详情状态：" + message);
					ToastUtil.showToast(MallGoodsList.this, "获取详情信息失败");
				}
			}
		}
	};

	/**
	 * initView must run first: it creates title, list and pullView, which initAdapter and
	 * setBuyNum use. getData then replaces list with the caller's rows before the first adapter is
	 * built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_goods);

		initView();
		getData();
		initAdapter();
		initPullList();
		setBuyNum();
	}
	
	/**
	 * Refreshes the badge when returning from the cart or a detail screen, where the cart may have
	 * changed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setBuyNum();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads the logged-in user from the "userInfo" preferences, keeps userId for pushCart, and
	 * shows the badge only when the cart count is above zero.
	 */
	private void setBuyNum() {
		MallCartDaoImpl cart = new MallCartDaoImpl();
		SharedPreferences userInfo = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		userId = Integer.parseInt(userInfo.getString("userId", ""));
		String userName = userInfo.getString("userName", "");
		buyNum = cart.getCount(this, userId, userName);
		if (buyNum > 0) {
			shopCartRed.setVisibility(View.VISIBLE);
			shopCartNum.setText("" + buyNum);
		} else {
			shopCartRed.setVisibility(View.INVISIBLE);
			shopCartNum.setText("");
		}
	}

	/**
	 * Rows, media id and filters come from the starting intent; a missing extra gives null.
	 */
	private void getData() {
		list = (List<Commodity>) getIntent().getSerializableExtra(
				"list_comdity");
		mediaId = getIntent().getStringExtra("mediaId");
		keyWord = getIntent().getStringExtra("keyWord");
		catalogId = getIntent().getStringExtra("catalogId");
		Log.v("test", "传入的关键字和ID " + keyWord + "  " + catalogId);

	}

	/**
	 * Both branches build the same adapter; an empty list also shows a not-found toast.
	 */
	private void initAdapter() {
		if (list.size() > 0) {
			adapter = new MallGoodsAdapter(this, addmore, list, title);
			pullView.setAdapter(adapter);
		} else {
			adapter = new MallGoodsAdapter(this, addmore, list, title);
			pullView.setAdapter(adapter);
			ToastUtil.showToast(this, "对不起，未搜索到该商品！");
		}
	}

	/**
	 * Sets up row clicks, which open a product's detail, and endless paging.
	 */
	private void initPullList() {
		pullView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 进入商品详情
				Intent intent = new Intent(MallGoodsList.this,
						MallDetailActivity.class);

				SharedPreferences userInfo = getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				intent.putExtra("userId", userInfo.getString("userId", ""));
				intent.putExtra("userName", userInfo.getString("userName", ""));
				intent.putExtra("mediaId", mediaId);

				// The positions the list reports are one ahead of the data index; for example,
				// position 1 maps to list item 0.
				intent.putExtra("productId", list.get(position - 1).getProductId());
				intent.putExtra("productPk", list.get(position - 1).getProductPk());

				MallGoodsList.this.startActivity(intent);
			}
		});

		// Pull gestures are off, so new pages load only through the last-item listener below.
		pullView.setMode(Mode.DISABLED);
		// Each time the last row shows and a network is available, listPage goes up by one and the
		// next page is fetched and appended.
		pullView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (WebUtil.isNetworkConnected(MallGoodsList.this)) {
					ToastUtil.showToast(MallGoodsList.this, "正在加载...");
					listPage++;
					new Thread(ChangeList).start();
				} else {
					ToastUtil.showToast(MallGoodsList.this, "连接未成功，请您检查网络设置。");
				}
			}
		});
	}

	/**
	 * Finds every view and wires the click listeners; title and list start empty.
	 */
	private void initView() {

		title = new ArrayList<Integer>();
		list = new ArrayList<Commodity>();
		back = (ImageButton) this.findViewById(R.id.mall_goods_back);
		back.setOnClickListener(this);

		search = (ImageButton) this.findViewById(R.id.mall_goods_search);
		search.setOnClickListener(this);

		user = (ImageButton) this.findViewById(R.id.mall_goods_user);
		user.setOnClickListener(this);

		more = (ImageButton) this.findViewById(R.id.mall_goods_more);
		more.setOnClickListener(this);

		et_search = (EditText) this.findViewById(R.id.et_mall_goods_search);

		sale = (Button) this.findViewById(R.id.btn_mall_goods_sale);
		sale.setOnClickListener(this);

		time = (Button) this.findViewById(R.id.btn_mall_goods_time);
		time.setOnClickListener(this);

		prise = (Button) this.findViewById(R.id.btn_mall_goods_prise);
		prise.setOnClickListener(this);

		rate = (Button) this.findViewById(R.id.btn_mall_goods_rate);
		rate.setOnClickListener(this);

		rl_sale = (RelativeLayout) this.findViewById(R.id.rl_mall_goods_sale);
		rl_sale.setOnClickListener(this);

		rl_time = (RelativeLayout) this.findViewById(R.id.rl_mall_goods_time);
		rl_time.setOnClickListener(this);

		rl_prise = (RelativeLayout) this.findViewById(R.id.rl_mall_goods_prise);
		rl_prise.setOnClickListener(this);

		rl_rate = (RelativeLayout) this.findViewById(R.id.rl_mall_goods_rate);
		rl_rate.setOnClickListener(this);

		sale_rank = (ImageView) this.findViewById(R.id.rank_mall_goods_sale);

		time_rank = (ImageView) this.findViewById(R.id.rank_mall_goods_time);

		prise_rank = (ImageView) this.findViewById(R.id.rank_mall_goods_prise);

		rate_rank = (ImageView) this.findViewById(R.id.rank_mall_goods_rate);

		pullView = (PullToRefreshListView) this.findViewById(R.id.lv_goodslist);

		shopCart = (ImageView) this.findViewById(R.id.mall_goods_trolley);
		shopCart.setOnClickListener(this);

		shopCartRed = (ImageView) this
				.findViewById(R.id.mall_goods_trolley_red);
		shopCartNum = (TextView) this
				.findViewById(R.id.mall_goods_trolley_number);

		tips = (LinearLayout) this.findViewById(R.id.ll_mall_goods_tip);
		tips.setVisibility(View.INVISIBLE);

		// Treats a height gap of more than 100 px between the root view and its window as an open
		// soft keyboard. For example, 1920 − 1100 = 820 hides the cart.
		final View activityRootView = findViewById(R.id.mall_goods_root);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// 软键盘弹出时隐藏购物车
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) {
							shopCart.setVisibility(View.INVISIBLE);
							shopCartRed.setVisibility(View.INVISIBLE);
							shopCartNum.setVisibility(View.INVISIBLE);
						} else {
							shopCart.setVisibility(View.VISIBLE);
							// The badge comes back only when the cart holds something.
							if (buyNum > 0) {
								shopCartRed.setVisibility(View.VISIBLE);
								shopCartNum.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		// The popup reports back through onClickOk and showDismiss.
		popWindow = new MallMainPopWindow(this);
		popWindow.setonItemclickListen(this);
	}

	@Override
	public void onClick(View v) {
		// Each sort column has both a RelativeLayout and a Button with the same handling. Each
		// sort and each search resets listPage to 1, so its result replaces the list.
		switch (v.getId()) {
		case R.id.mall_goods_back:
			this.finish();
			break;
		case R.id.mall_goods_search:
			String str = et_search.getText().toString();
			if ("".equals(str) || str == null) {
				ToastUtil.showToast(this, "请您输入需要搜索的内容");
			} else {
				keyWord = str;
				listPage = 1;
				// A typed search clears the catalog filter, so it covers all catalogs.
				catalogId = "";
				new Thread(ChangeList).start();
				ToastUtil.showToast(this, "搜索中....");
			}
			break;
		case R.id.mall_goods_more:
			Intent intent = new Intent(this,MallCategoryActivity.class);
			startActivity(intent);
			// The category screen replaces this one rather than stacking on top of it.
			finish();
			break;
		case R.id.rl_mall_goods_sale:
			sortField = "sales";
			listPage = 1;
			// For example, the first click asks for "desc" and shows mall_goods_rank2, and the
			// second asks for "asc" and shows mall_goods_rank.
			if (up_sale) {
				order = "asc";
				sale_rank.setBackgroundResource(R.drawable.mall_goods_rank);
				up_sale = false;
			} else {
				order = "desc";
				sale_rank.setBackgroundResource(R.drawable.mall_goods_rank2);
				up_sale = true;
			}
			new Thread(ChangeList).start();
			ToastUtil.showToast(this, "请稍候....");
			break;
		case R.id.btn_mall_goods_sale:
			sortField = "sales";
			listPage = 1;
			if (up_sale) {
				order = "asc";
				sale_rank.setBackgroundResource(R.drawable.mall_goods_rank);
				up_sale = false;
			} else {
				order = "desc";
				sale_rank.setBackgroundResource(R.drawable.mall_goods_rank2);
				up_sale = true;
			}
			new Thread(ChangeList).start();
			ToastUtil.showToast(this, "请稍候....");
			break;
		case R.id.rl_mall_goods_time:
			// Same toggle as the sales column, on the "saleTime" field.
			sortField = "saleTime";
			listPage = 1;
			if (up_time) {
				order = "asc";
				time_rank.setBackgroundResource(R.drawable.mall_goods_rank);
				up_time = false;
			} else {
				order = "desc";
				time_rank.setBackgroundResource(R.drawable.mall_goods_rank2);
				up_time = true;
			}
			new Thread(ChangeList).start();
			ToastUtil.showToast(this, "请稍候....");
			break;
		case R.id.btn_mall_goods_time:
			sortField = "saleTime";
			listPage = 1;
			if (up_time) {
				order = "asc";
				time_rank.setBackgroundResource(R.drawable.mall_goods_rank);
				up_time = false;
			} else {
				order = "desc";
				time_rank.setBackgroundResource(R.drawable.mall_goods_rank2);
				up_time = true;
			}
			new Thread(ChangeList).start();
			ToastUtil.showToast(this, "请稍候....");
			break;
		case R.id.rl_mall_goods_prise:
			// Same toggle, on the "salePrice" field.
			sortField = "salePrice";
			listPage = 1;
			if (up_prise) {
				order = "asc";
				prise_rank.setBackgroundResource(R.drawable.mall_goods_rank);
				up_prise = false;
			} else {
				order = "desc";
				prise_rank.setBackgroundResource(R.drawable.mall_goods_rank2);
				up_prise = true;
			}
			new Thread(ChangeList).start();
			ToastUtil.showToast(this, "请稍候....");
			break;
		case R.id.btn_mall_goods_prise:
			sortField = "salePrice";
			listPage = 1;
			if (up_prise) {
				order = "asc";
				prise_rank.setBackgroundResource(R.drawable.mall_goods_rank);
				up_prise = false;
			} else {
				order = "desc";
				prise_rank.setBackgroundResource(R.drawable.mall_goods_rank2);
				up_prise = true;
			}
			new Thread(ChangeList).start();
			ToastUtil.showToast(this, "请稍候....");
			break;
		case R.id.rl_mall_goods_rate:
			// Same toggle, on the "fund" field.
			sortField = "fund";
			listPage = 1;
			if (up_rate) {
				order = "asc";
				rate_rank.setBackgroundResource(R.drawable.mall_goods_rank);
				up_rate = false;
			} else {
				order = "desc";
				rate_rank.setBackgroundResource(R.drawable.mall_goods_rank2);
				up_rate = true;
			}
			new Thread(ChangeList).start();
			ToastUtil.showToast(this, "请稍候....");
			break;
		case R.id.btn_mall_goods_rate:
			sortField = "fund";
			listPage = 1;
			if (up_rate) {
				order = "asc";
				rate_rank.setBackgroundResource(R.drawable.mall_goods_rank);
				up_rate = false;
			} else {
				order = "desc";
				rate_rank.setBackgroundResource(R.drawable.mall_goods_rank2);
				up_rate = true;
			}
			new Thread(ChangeList).start();
			ToastUtil.showToast(this, "请稍候....");
			break;
		case R.id.mall_goods_trolley:
			Intent trolley = new Intent(this, MallTrolley.class);
			SharedPreferences userInfo = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			// The cart screen gets the user as strings, straight from the preferences.
			trolley.putExtra("userId", userInfo.getString("userId", ""));
			trolley.putExtra("userName", userInfo.getString("userName", ""));
			trolley.putExtra("mediaId", mediaId);
			startActivity(trolley);
			break;
		}
	}

	/**
	 * Used for products without attributes. The cart request and the animation start together, so
	 * the icon flies before the server has answered.
	 */
	private void addDirectly() {
		new Thread(pushCart).start();
		final int[] start_location = new int[2];
		viewDetail.getLocationInWindow(start_location);
		buyImg = new ImageView(this);
		buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
		setAnim(buyImg, start_location);// 开始执行动画

	}

	/**
	 * A full-window transparent layer on the decor view, so the icon can fly over every other
	 * view. Each call adds a new layer, which setAnim removes when its animation ends.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * The margins place the view at the given window coordinates, because the layer it sits in
	 * fills the window from the decor view's origin.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 动画效果设置
	 */
	public void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		shopCart.getLocationInWindow(end_location);// shopCart是那个购物车

		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		// The icon does not stay at its end point; onAnimationEnd hides it and removes its layer.
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的重复
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
				// Counts the item only if the last stock check allowed the add. Above 99, the
				// badge shows "99+" in smaller text; for example, 100 items show "99+".
				if ("3".equals(statuss)
						|| Integer.parseInt(strNum) > 0) {
					buyNum++;
				}
				if (buyNum <= 99) {
					shopCartRed.setVisibility(View.VISIBLE);
					shopCartNum.setText(buyNum + "");
				} else {
					shopCartNum.setTextSize(10);
					shopCartNum.setText("99+");
				}
			}
		});
	}

	/**
	 * Called when the popup confirms a variant. The chosen primary key replaces productPk, and the
	 * add then runs as in addDirectly.
	 */
	@Override
	public void onClickOk(String produckPk) {

		productPk = produckPk;
		new Thread(pushCart).start();
		final int[] start_location = new int[2];
		viewDetail.getLocationInWindow(start_location);
		buyImg = new ImageView(this);
		buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
		setAnim(buyImg, start_location);// 开始执行动画
	}

	/**
	 * Hides the choice overlay that handleSearch made visible.
	 */
	@Override
	public void showDismiss() {
		LinearLayout ll_choice = (LinearLayout) findViewById(R.id.all_choice_layout);
		ll_choice.setVisibility(View.GONE);
		
	}

	/**
	 * Only the ids and the keyword are kept; rows, sort and page are not.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("userId", userId);
		outState.putString("mediaId", mediaId);
		outState.putString("productId", productId);
		outState.putString("productPk", productPk);
		outState.putString("keyWord", keyWord);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			userId = savedInstanceState.getLong("userId");
			mediaId = savedInstanceState.getString("mediaId");
			productId = savedInstanceState.getString("productId");
			productPk = savedInstanceState.getString("productPk");
			keyWord = savedInstanceState.getString("keyWord");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Builds two row types: header rows, at the positions listed in title, show getFrom, and
	 * product rows show an image, name, rate, price and an add button.
	 */
	public class MallGoodsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Commodity> list;
		private Context context;
		private List<Integer> title;
		final int type_1 = 0;
		final int type_2 = 1;

		private ImageDownloader mDownloader;

		public MallGoodsAdapter(Context context, boolean addmore,
				List<Commodity> list, List<Integer> title) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.title = title;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Does a linear scan of title. For example, with [0, 5], positions 0 and 5 are headers,
		 * and an empty title makes every row a product row.
		 */
		@Override
		public int getItemViewType(int position) {
			boolean exist = false;
			for (int i = 0; i < title.size(); i++) {
				if (position == title.get(i)) {
					exist = true;
				}
			}
			return exist ? type_1 : type_2;
		}

		/**
		 * Recycles row views through the holder stored in each view's tag. Because
		 * getViewTypeCount is 2, a recycled view always matches the row's type.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			int type = getItemViewType(position);
			if (view == null) {
				switch (type) {
				case type_1:
					view = inflater.inflate(R.layout.mall_main_list_title,
							parent, false);
					holder1 = new ViewHolder1();
					holder1.place = (TextView) view
							.findViewById(R.id.tv_malllist_title);
					view.setTag(holder1);
					break;

				case type_2:
					view = inflater.inflate(R.layout.mall_main_list_item,
							parent, false);
					holder2 = new ViewHolder2();
					holder2.picture = (ImageView) view
							.findViewById(R.id.iv_malllist_image);
					holder2.name = (TextView) view
							.findViewById(R.id.tv_malllist_name);
					holder2.rate = (TextView) view
							.findViewById(R.id.tv_malllist_rate);
					holder2.price = (TextView) view
							.findViewById(R.id.tv_malllist_price);
					holder2.add = (ImageButton) view
							.findViewById(R.id.ib_malllist_add);
					view.setTag(holder2);
					break;
				}
			} else {
				switch (type) {
				case type_1:
					holder1 = (ViewHolder1) view.getTag();
					break;
				case type_2:
					holder2 = (ViewHolder2) view.getTag();
					break;
				}
			}
			switch (type) {
			case type_1:
				holder1.place.setText(list.get(position).getFrom());
				break;

			case type_2:
				String imgPath = list.get(position).getPicturePath();
				
				// Tagging the ImageView with its URL lets the download callback find it with
				// findViewWithTag. If the row has been recycled for another URL, the lookup fails
				// and the bitmap is not put on the wrong row.
				holder2.picture.setTag(imgPath);
				if (mDownloader == null) {
					mDownloader = new ImageDownloader();
				}
				if (mDownloader != null) {
					mDownloader.imageDownload(imgPath, holder2.picture, "/minelio", MallGoodsList.this, new OnImageDownload() {
						
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView mimageView) {
							ImageView imageView = (ImageView) pullView.findViewWithTag(c_url);
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
								// Clearing the tag after setting the image stops later lookups for
								// the same URL from matching this view.
								imageView.setTag("");
							}
						}
					});
				}
				
				// Names can hold HTML markup, which is rendered rather than shown as text.
				holder2.name.setText(Html.fromHtml(list.get(position).getName()));
				holder2.rate.setText(list.get(position).getRate() + "%");
				// Shows two decimals, with at least one integer digit; for example, "12.5" becomes
				// "12.50" and "0" becomes "0.00".
				DecimalFormat df = new DecimalFormat("######0.00");
				holder2.price.setText(""+df.format(Double.parseDouble(list.get(position).getPrice())));

				holder2.add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Records the row and the pressed button for the add-to-cart chain, which
						// starts with the stock check.
						positionBuy = position;
						viewDetail = v;
						new Thread(getStock).start();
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
			ImageView picture, anim;
			TextView name, rate, price;
			ImageButton add;
		}

	}
}
