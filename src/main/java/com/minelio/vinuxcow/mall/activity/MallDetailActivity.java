/*
 * Shows one mall product's detail page. It loads detail and stock data on worker threads, then
 * fills labels, a picture carousel and one row of choice buttons per attribute, and lets the user
 * pick a quantity and add it to the cart. Each Runnable posts its raw reply to a paired Handler,
 * which parses the JSON and updates views on the main thread. Choosing an attribute value rebuilds
 * productPk from the selected value ids and reruns the detail and stock requests for that variant.
 * The handlers set the stock fields (stockNum, wareHouseId, alreadyAdd) and canAdd, and these
 * decide whether the add button sends a cart request.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.adapter.MallCartDaoImpl;
import com.minelio.vinuxcow.mall.entity.GoodsParam;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.mall.view.AbOnChangeListener;
import com.minelio.vinuxcow.mall.view.AbOnItemClickListener;
import com.minelio.vinuxcow.mall.view.AbSlidingPlayView;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;
import com.minelio.vinuxcow.util.WebPicUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallDetailActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private ImageButton home;
	private ImageButton user;
	private ImageButton minus;
	private ImageButton plus;
	private ImageButton addCart;
	private TextView goodsCount;// 购买商品的数量
	// 轮播图
	private ArrayList<View> allListView;
	// 要购买的数量
	private int countNumber = 1;
	private long userId;
	private String userName;
	private String mediaId;
	private String productId;
	private String productPk;
	/**
	 * Full picture URLs from the first detail reply, read by getPic on its worker thread.
	 */
	private List<String> imgPath;
	/**
	 * One entry per attribute row, in row order. Its checked value holds the id of the value now
	 * selected in that row, which getItem reads and updates to build the variant key.
	 */
	private List<GoodsParam> attrParam;
	/**
	 * Value lists per attribute, at the same index as attrParam, so a button's row and position
	 * map straight to a GoodsParam.
	 */
	private List<List> paramLists;
	private AbSlidingPlayView viewPager;
	/**
	 * Decoded carousel pictures, filled by getPic off the main thread and read by handlePic. It
	 * holds fewer entries than imgPath when a download returns no bytes.
	 */
	private List<Bitmap> bmtmap;
	private LoadingDialog loadDialog;
	/**
	 * One dot per bitmap, so its size matches the carousel page count that onChange indexes with.
	 */
	private List<ImageView> imageRedDot;
	private LinearLayout param_select;

	private ImageView trolly_red;
	private TextView trolly_txt;
	/**
	 * Cached cart badge count, set from the local cart store by setBuyNum and raised by
	 * handleAddCart after a successful add.
	 */
	private int cartNumber = 0;
	private RelativeLayout detail_comment;
	/**
	 * Quantity this screen has already sent to the cart for the current variant. It is checked
	 * together with countNumber against the stock, so repeated adds can't pass the stock between
	 * them. It is reset when a new variant loads.
	 */
	private int alreadyAdd = 0;
	/**
	 * Empty until the stock reply arrives; "-1" marks ample stock, which makes onClick skip the
	 * stock checks.
	 */
	private String wareHouseId = ""; // 仓库编号
	/**
	 * Kept as text and parsed in onClick. It stays "0" until a stock reply gives a number, so
	 * adding before that reports no stock.
	 */
	private String stockNum = "0";
	/**
	 * Base id for the buttons of the next attribute row: row 0 uses 1000 + index, row 1 uses 2000
	 * + index, and so on. getItem turns these ids back into a row and an index.
	 */
	private int btnId=1000;

	// 是否可以添加至购物车
	private boolean canAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_detail);
		initView();
		// userId may arrive as a long extra or as a string extra; the string form is parsed only
		// when the long lookup gives the default 0.
		userId = getIntent().getLongExtra("userId", 0);
		if (userId == 0){
			userId=Integer.parseInt(getIntent().getStringExtra("userId"));
		}
		userName=getIntent().getStringExtra("userName");
		// initView has to run first because getData and the handlers it triggers write to the
		// views it looks up.
		getData();
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		setBuyNum();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// setBuyNum runs before the preferences are read below, so it counts with the userId held
		// before this resume.
		setBuyNum();

		// Reloads userId, userName and mediaId from the "userInfo" preferences, so later cart
		// requests use the stored values rather than the intent's.
		SharedPreferences userInfo = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		userId = Integer.parseInt(userInfo.getString("userId", ""));
		userName = userInfo.getString("userName", "");
		mediaId = userInfo.getString("mediaId", "");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void getData() {
		mediaId = getIntent().getStringExtra("mediaId");
		productId = getIntent().getStringExtra("productId");
		productPk = getIntent().getStringExtra("productPk");
		Log.v("test", "productId:  " + productId + "  productPk  " + productPk
				+ "   mediaId:" + mediaId + "  userId:" + userId);

		// Both requests need all three identifiers. When any is missing or empty, no request
		// starts and no dialog shows; only the cart badge is refreshed.
		if (mediaId != null && !"".equals(mediaId) && productId != null
				&& !"".equals(productId) && productPk != null
				&& !"".equals(productPk)) {
			new Thread(getStockInfo).start();
			new Thread(searchs).start();
			// The dialog is shown after the threads start, but their replies are handled on the
			// main thread only after this method returns. That means loadDialog exists before
			// handleSearch or handlePic can dismiss it.
			showWaitDialog();
		}
		setBuyNum();
	}

	private void setBuyNum() {
		// Counts the items stored for this userId and userName and shows the count on the cart
		// badge. A count of zero or less hides the red dot and clears the number.
		MallCartDaoImpl cart = new MallCartDaoImpl();

		cartNumber = cart.getCount(this, userId, userName);
		if (cartNumber > 0) {
			trolly_red.setVisibility(View.VISIBLE);
			trolly_txt.setText("" + cartNumber);
		} else {
			trolly_red.setVisibility(View.INVISIBLE);
			trolly_txt.setText("");
		}
	}

	/**
	 * Builds one attribute row: a label, then a horizontally scrolling strip with a button per
	 * value. The attrParam parameter here is the value list, not the field of the same name. A
	 * value whose id equals checked starts with the selected background. Button ids come from
	 * btnId, so the caller must raise btnId by 1000 after each row, and a row must hold fewer than
	 * 1000 values for getItem's division to find the right row.
	 */
	private void initLinearlayout(String attrName, List<GoodsParam> attrParam, int checked) {
		// 设置布局管理器
		LinearLayout line1 = new LinearLayout(this);
		LayoutParams line_param1 = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		line_param1.setMargins(5, 5, 5, 10);
		line1.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv = new TextView(this);
		LayoutParams txtParam = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		tv.setGravity(Gravity.CENTER);
		tv.setMinWidth(105);
		tv.setLayoutParams(txtParam);
		tv.setText(attrName + " ");
		tv.setTextSize(14);
		line1.addView(tv, txtParam);

		HorizontalScrollView hsv = new HorizontalScrollView(this);
		hsv.setHorizontalScrollBarEnabled(false);
		ViewGroup.LayoutParams hsv_lp = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout line2 = new LinearLayout(this);
		LayoutParams line_param2 = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		line2.setOrientation(LinearLayout.HORIZONTAL);

		List<View> btnlist = new ArrayList<View>();

		for (int i = 0; i < attrParam.size(); i++) {
			Button btnd = new Button(this);
			LayoutParams btnParam = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 70);
			btnParam.setMargins(5, 0, 5, 0);
			btnd.setText(" " + attrParam.get(i).getName() + " ");
			btnd.setGravity(Gravity.CENTER);
			btnd.setTextSize(12);
			// With btnId 2000, for example, the fourth button gets id 2003.
			btnd.setId(btnId+i);
			if (checked == attrParam.get(i).getId()) {
				btnd.setBackgroundResource(R.drawable.mall_detail_select);
			} else {
				btnd.setBackgroundResource(R.drawable.mall_detail_select2);
			}
			btnlist.add(btnd);
			line2.addView(btnd, btnParam);
		}

		hsv.addView(line2, line_param2);
		line1.addView(hsv, hsv_lp);
		param_select.addView(line1, line_param1);
		changeBack(btnlist, checked);
	}

	/**
	 * Gives every button in one row a click handler. The handler resets that row to the unselected
	 * background, marks the clicked button selected and passes its id to getItem. Only buttons in
	 * the same list are reset, so choices in other rows stay as they are.
	 */
	private void changeBack(final List<View> btnlist, final int checked) {
		for (int i = 0; i < btnlist.size(); i++) {
			final Button btn = (Button) btnlist.get(i);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < btnlist.size(); i++) {
						btnlist.get(i).setBackgroundResource(
								R.drawable.mall_detail_select2);
						if (v.getId() == btnlist.get(i).getId()) {
							btnlist.get(i).setBackgroundResource(
									R.drawable.mall_detail_select);
							getItem(v.getId(),checked);
						}
					}

				}
			});
		}

	}

	/**
	 * Turns a button id back into a row and a value index, records the new choice, and builds the
	 * variant key from every row's selected value id. Example: id 2003 gives row 1, value 3. If
	 * rows 0 and 2 have ids 12 and 7 selected and the new value id is 30, the ids sort to 30, 12,
	 * 7 and attrKey becomes "30_12_7".
	 */
	private void getItem(int id,int checked) {
		int first = (id/1000)-1;
		int last=id%1000;
		String name = attrParam.get(first).getName();
		List<Integer> paramId=new ArrayList<Integer>();
		for (int i=0;i<attrParam.size();i++){
			int checkId=attrParam.get(i).getChecked();
			if (first!=i){
				paramId.add(checkId);
			}
		}
		
		List<GoodsParam> slist = paramLists.get(first);
		String value = slist.get(last).getName();
		int idParam=slist.get(last).getId();
		attrParam.get(first).setChecked(idParam);
		paramId.add(idParam);
		// Sorting in descending order gives the same key whichever row changed, since row order is
		// dropped.
		Collections.sort(paramId,Collections.reverseOrder());
		String joined="";
		for (int j=0;j<paramId.size();j++){
			joined=joined+paramId.get(j)+"_";
		}
		// Cutting the trailing underscore is safe because the list always holds at least the new
		// id.
		String attrKey=joined.substring(0, joined.length()-1);
		Log.v("test","拼接属性id "+attrKey);
		// productPk must hold at least four underscore-separated parts. Those four are kept and
		// the rest is replaced with attrKey, so "a_b_c_d_5_2" becomes "a_b_c_d_30_12_7".
		String[] pkParts = productPk.split("_");
		String newPk = pkParts[0] + "_" + pkParts[1] + "_" + pkParts[2] + "_" + pkParts[3] + "_"
				+ attrKey;
		// productPk changes before the request starts, so handleSearchAgain can drop replies for
		// keys that are no longer current.
		productPk=newPk;
		Log.v("test", newPk);

		new Thread(searchsAgain).start();
		Log.v("test", "定位属性：" + name + "  " + value );
	}

	/**
	 * Sends the add-to-cart request with the current quantity, variant and warehouse, then posts
	 * the reply to handleAddCart.
	 */
	Runnable pushCart = new Runnable() {

		@Override
		public void run() {
			if (wareHouseId != null) {
				String resbody = MallUtil.pushCart(
						getString(R.string.addTrolley), mediaId, productId,
						productPk, countNumber, wareHouseId, "app", userId);
				Message msg = new Message();
				msg.obj = resbody;
				handleAddCart.sendMessage(msg);
			} else {
				ToastUtil.showToast(MallDetailActivity.this, "暂时无法购买，该商品已下架");
			}

		}
	};

	/**
	 * Runs on the main thread: a Handler built with no arguments binds to the looper of the thread
	 * that creates it, here the one constructing the activity. On success it adds the quantity
	 * sent to the badge count locally rather than reloading the cart count. A null body gets the
	 * network-check message.
	 */
	Handler handleAddCart = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			// status stays 0 when the body does not parse, so bad JSON is treated as a failure. An
			// add the server refuses (result.status false) is a failure too.
			int status = 0;
			String message = null;
			if (resbody != null) {
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
					if (!obj.getJSONObject("result").optBoolean("status", true)) {
						status = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (200 == status) {
					Log.v("test", "加入购物车状态：" + message);
					// With cartNumber 2 and countNumber 3, the badge shows 5 and cartNumber
					// becomes 5.
					trolly_txt.setText(""
							+ (cartNumber + countNumber));
					trolly_red.setVisibility(View.VISIBLE);
					cartNumber = cartNumber + countNumber;
					try {
						JSONObject jo = new JSONObject(resbody);
						JSONObject result = jo.getJSONObject("result");
						String topay = result.getString("toPay");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(MallDetailActivity.this, "加入购物车失败");
					Log.v("test", "加入购物车状态：" + message);
				}
			} else
				ToastUtil.showToast(MallDetailActivity.this, "加入购物车失败,请检查网络设置");
		}
	};

	/**
	 * Fetches stock for productPk as it stands when the thread runs, so a restart after a variant
	 * change queries the new variant.
	 */
	Runnable getStockInfo = new Runnable() {

		@Override
		public void run() {
			String resbody = MallUtil.getStockInfo(
					getString(R.string.getStockInfo), mediaId, productPk);
			// 发送消息
			Message msg = new Message();
			msg.obj = resbody;
			handleStock.sendMessage(msg);
		}
	};

	/**
	 * Interprets the stock reply. With onSale 0 and data status "0", the first entry of the inner
	 * data array supplies stockNum and wareHouseId. Data status "3" sets wareHouseId to "-1" with
	 * no count. onSale 1 only shows the delisted text and leaves the earlier stock fields as they
	 * were. Other data status values change nothing.
	 */
	Handler handleStock = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			int status = 0;
			String message = null;
			if (resbody != null) {
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (200 == status) {
					Log.v("test", "获取库存状态：" + message);
					try {
						JSONObject jo = new JSONObject(resbody);
						JSONObject result = jo.getJSONObject("result");
						int onSale = result.getInt("onSale");
						JSONObject data = result.getJSONObject("data");
						String statuss = data.getString("status");
						if (onSale == 0) {
							TextView stock = (TextView) findViewById(R.id.mall_detail_forSales);
							if ("0".equals(statuss)) {
								JSONObject jo2 = data.getJSONArray("data")
										.getJSONObject(0);
								String strNum = jo2.getString("stockNum");
								if (strNum != null) {
									stockNum = strNum;
								}
								wareHouseId = jo2.getString("wareHouseId");
								if ("0".equals(stockNum)) {
									stock.setText("已经没有库存了");
								} else {
									stock.setText("库存仅剩" + stockNum + "件");
								}
							} else if ("3".equals(statuss)) {
								wareHouseId = "-1";
								stock.setText("库存非常充足");
							}
						} else if (1 == onSale) {
							TextView stock = (TextView) findViewById(R.id.mall_detail_forSales);
							stock.setText("该商品已下架");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(MallDetailActivity.this, "获取库存信息失败");
					Log.v("test", "获取库存状态：" + message);
				}

			} else
				ToastUtil.showToast(MallDetailActivity.this, "检索信息失败,请检查网络设置");
		}
	};

	/**
	 * First detail request for the product as opened; its reply builds the whole page once.
	 */
	Runnable searchs = new Runnable() {

		@Override
		public void run() {
			String resbody = MallUtil.getDetail(getString(R.string.getDetail),
					mediaId, productId, productPk);
			// 发送消息
			Message msg = new Message();
			msg.obj = resbody;
			handleSearch.sendMessage(msg);
		}
	};

	/**
	 * Parses the first detail reply. On status 200 it fills labels, stores picture URLs, starts
	 * getPic and builds the attribute rows; handlePic then dismisses the wait dialog. Status 500
	 * shows the server's message and blocks adding, and every other outcome shows a generic
	 * message. Each path that ends without starting getPic dismisses the dialog itself.
	 */
	Handler handleSearch = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			int status = 0;
			String message = null;

			TextView tv_title = (TextView) findViewById(R.id.mall_detail_goods_title);
			TextView tv_rate = (TextView) findViewById(R.id.mall_detail_rate);
			TextView tv_rate2 = (TextView) findViewById(R.id.mall_detail_rate2);
			TextView tv_price = (TextView) findViewById(R.id.mall_detail_price);
			TextView tv_seller = (TextView) findViewById(R.id.mall_detail_sellerName);

			if (resbody != null) {
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (200 == status) {
					Log.v("test", "获取详情状态：" + message);
					// 能添加购物车
					canAdd = true;
					try {
						JSONObject obj = new JSONObject(resbody);
						JSONObject result = obj.getJSONObject("result");

						String title = result.getString("title");
						String code = result.getString("code");
						int sellerId = result.getInt("sellerId");
						double fund = result.getDouble("fund");

						JSONObject sellerInfo = result
								.getJSONObject("sellerInfo");
						// optString gives an empty name, not an exception, when sellerName is
						// missing.
						String sellerName = sellerInfo
								.optString("sellerName");

						JSONObject proPriceList = result
								.getJSONObject("proPriceList");
						double marketPrice = proPriceList
								.getDouble("marketPrice");
						double salePrice = proPriceList.getDouble("salePrice");

						imgPath = new ArrayList<String>();

						JSONArray arrayPic = result.getJSONArray("proPicList");
						int lenPic = arrayPic.length();
						for (int j = 0; j < lenPic; j++) {
							JSONObject arr = arrayPic.getJSONObject(j);
							// Each picture URL is the host string resource with the entry's thumb1
							// path appended.
							StringBuffer img = new StringBuffer(
									getString(R.string.mall_picture_host));
							img.append(arr.getString("thumb1"));
							imgPath.add(img.toString());
						}
						// imgPath is complete before this thread starts, since getPic reads it
						// from another thread.
						new Thread(getPic).start();

						attrParam = new ArrayList<GoodsParam>();
						JSONArray array = result
								.getJSONArray("attrInfo");
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject jos = array.getJSONObject(i);
							int attrId = jos.getInt("attrId");
							int checked = jos.getInt("checked");
							String attrName = jos.getString("attrName");

							GoodsParam attrParm = new GoodsParam();
							attrParm.setId(attrId);
							attrParm.setName(attrName);
							attrParm.setChecked(checked);
							attrParam.add(attrParm);
							List<GoodsParam> paramList = new ArrayList<GoodsParam>();
							JSONArray param = jos
									.getJSONArray("attrValueInfo");
							int len_param = param.length();
							for (int j = 0; j < len_param; j++) {
								GoodsParam gParam = new GoodsParam();
								JSONObject josParam = param.getJSONObject(j);
								int idParam = josParam.getInt("id");
								String nameParam = josParam.getString("name");
								gParam.setId(idParam);
								gParam.setName(nameParam);
								paramList.add(gParam);
							}
							// The row is built with the current btnId before it is raised, so row
							// i gets base 1000 × (i + 1), matching getItem's (id / 1000) - 1.
							initLinearlayout(attrName, paramList, checked);
							btnId=btnId+1000;
							// paramLists gets this row's values at the same index as attrParam,
							// which getItem relies on.
							paramLists.add(paramList);
						}

						// With no attributes, the selection area and its divider are hidden.
						if (len == 0) {
							param_select.setVisibility(View.GONE);
							RelativeLayout divide = (RelativeLayout) findViewById(R.id.rl_mall_detail_param_select_under);
							divide.setVisibility(View.GONE);
						}

						tv_title.setText(title);
						tv_rate.setText(fund + "%");
						tv_rate2.setText(fund + "%");
						// Always shows two decimals, so 12.5 becomes "12.50". fund prints by
						// double concatenation, so 5 shows as "5.0%".
						DecimalFormat df = new DecimalFormat("######0.00");

						tv_price.setText("" + df.format(salePrice));
						tv_seller.setText("卖家： " + sellerName);
					} catch (JSONException e) {
						e.printStackTrace();
						loadDialog.dismiss();
					}
				} else if (500 == status) {
					Log.v("test", "获取详情状态：" + message);
					ToastUtil.showToast(MallDetailActivity.this, message);
					// 不允许添加购物车
					canAdd = false;
					loadDialog.dismiss();
				} else {
					Log.v("test", "获取详情状态：" + message);
					ToastUtil.showToast(MallDetailActivity.this, "获取详情信息失败");
					loadDialog.dismiss();
				}
			} else {
				ToastUtil.showToast(MallDetailActivity.this, "检索信息失败,请检查网络设置");
				loadDialog.dismiss();
			}
		}
	};

	/**
	 * Reloads detail for the variant key getItem just built. The key is copied once at the start,
	 * so the reply carries the exact key it answered even if the user picks again meanwhile.
	 */
	Runnable searchsAgain = new Runnable() {

		@Override
		public void run() {
			String pk = productPk;
			String resbody = MallUtil.getDetail(getString(R.string.getDetail),
					mediaId, productId, pk);
			// 发送消息
			Message msg = new Message();
			msg.obj = resbody;
			msg.getData().putString("productPk", pk);
			handleSearchAgain.sendMessage(msg);
		}
	};

	/**
	 * Handles a variant reload. On 200 it re-enables adding, clears the already-added count and
	 * requests stock again before parsing, so stock refreshes even when the labels can't be
	 * parsed. Status 500 blocks adding until a later choice succeeds.
	 */
	Handler handleSearchAgain = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			int status = 0;
			String message = null;
			// A reply for an earlier choice is dropped; the one for the current productPk follows.
			if (!productPk.equals(msg.getData().getString("productPk"))) {
				return;
			}
			if (resbody != null) {
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (200 == status) {
					canAdd = true;
					Log.v("test", "获取详情状态：" + message);
					// The stock, warehouse and the count already added belong to the new variant.
					alreadyAdd = 0;
					new Thread(getStockInfo).start();
					try {
						JSONObject obj = new JSONObject(resbody);
						JSONObject result = obj.getJSONObject("result");

						String title = result.getString("title");
						String code = result.getString("code");
						int sellerId = result.getInt("sellerId");
						double fund = result.getDouble("fund");

						JSONObject sellerInfo = result
								.getJSONObject("sellerInfo");
						// Both seller fields use getString, so a reply missing either one throws
						// and skips every label update below.
						String sellerNickName = sellerInfo
								.getString("sellerNickName");
						String sellerName = sellerInfo.getString("sellerName");

						JSONObject proPriceList = result
								.getJSONObject("proPriceList");
						double marketPrice = proPriceList
								.getDouble("marketPrice");
						double salePrice = proPriceList.getDouble("salePrice");

						// Only the text labels and the stock refresh after an attribute change.
						// Images and attribute rows keep their first-load values.
						TextView tv_title = (TextView) findViewById(R.id.mall_detail_goods_title);
						TextView tv_rate = (TextView) findViewById(R.id.mall_detail_rate);
						TextView tv_rate2 = (TextView) findViewById(R.id.mall_detail_rate2);
						TextView tv_price = (TextView) findViewById(R.id.mall_detail_price);
						TextView tv_seller = (TextView) findViewById(R.id.mall_detail_sellerName);

						tv_title.setText(title);
						tv_rate.setText(fund + "%");
						tv_rate2.setText(fund + "%");
						// The price here is plain double text, so 12.5 shows as "12.5", unlike the
						// two-decimal first load.
						tv_price.setText(salePrice + "");
						tv_seller.setText("卖家： " + sellerName);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (500 == status) {
					Log.v("test", "获取详情状态：" + message);
					ToastUtil.showToast(MallDetailActivity.this, message);
					// 不能添加
					canAdd = false;
				} else {
					Log.v("test", "获取详情状态：" + message);
					ToastUtil.showToast(MallDetailActivity.this, "获取详情信息失败");
				}
			} else {
				ToastUtil.showToast(MallDetailActivity.this, "检索信息失败,请检查网络设置");
			}
		}
	};

	/**
	 * Downloads and decodes each picture URL in order on a worker thread. Entries whose download
	 * yields null are skipped, so the carousel may have fewer pages than imgPath. Once all are
	 * done, it signals handlePic with an empty message.
	 */
	Runnable getPic = new Runnable() {
		@Override
		public void run() {
			bmtmap = new ArrayList<Bitmap>();
			for (int i = 0; i < imgPath.size(); i++) {
				String img = imgPath.get(i);
				Log.v("test", img);
				Log.v("test", "开启线程");
				byte[] data = WebPicUtil.getImage(img);
				if (data != null) {
					Bitmap pic = BitmapFactory.decodeByteArray(data, 0, data.length);
					bmtmap.add(pic);
				}
				Log.v("test", "结束线程");
			}
			Log.v("test", "轮播图数量：" + bmtmap.size());

			handlePic.sendEmptyMessage(0);
		}
	};

	/**
	 * Builds the dots and the carousel from the finished bitmap list, then ends the wait dialog
	 * that getData opened.
	 */
	Handler handlePic = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initReddot();
			initViewPager();
			loadDialog.dismiss();
		}

		// Adds one dot per bitmap to the dots container and highlights the first by its
		// background; with no bitmaps nothing is highlighted.
		private void initReddot() {
			LinearLayout redDot = (LinearLayout) findViewById(R.id.mall_detail_dots);
			imageRedDot = new ArrayList<ImageView>();

			for (int i = 0; i < bmtmap.size(); i++) {
				ImageView imageView = new ImageView(MallDetailActivity.this);
				imageView.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				imageRedDot.add(imageView);

				imageView.setImageResource(R.drawable.mall_detail_dot0);

				redDot.addView(imageView);

			}
			if (imageRedDot.size() > 0) {
				imageRedDot.get(0).setBackgroundResource(
						R.drawable.mall_detail_dot1);
			}

		}
	};

	/**
	 * Creates the attribute lists empty, looks up every view and hooks the clickable ones to this
	 * activity's onClick.
	 */
	private void initView() {
		paramLists = new ArrayList<List>();
		attrParam = new ArrayList<GoodsParam>();
		back = (ImageButton) findViewById(R.id.mall_detail_back);
		back.setOnClickListener(this);
		home = (ImageButton) findViewById(R.id.mall_detail_home);
		home.setOnClickListener(this);
		user = (ImageButton) findViewById(R.id.mall_detail_user);
		user.setOnClickListener(this);
		param_select = (LinearLayout) findViewById(R.id.ll_mall_detail_param_select);
		viewPager = (AbSlidingPlayView) findViewById(R.id.viewPager_detailmenu);
		viewPager.setPlayType(1);
		viewPager.setSleepTime(3000);
		minus = (ImageButton) findViewById(R.id.mall_detail_minus);
		plus = (ImageButton) findViewById(R.id.mall_detail_plus);
		addCart = (ImageButton) findViewById(R.id.mall_detail_add);
		goodsCount = (TextView) findViewById(R.id.mall_detail_number);
		ImageButton cart = (ImageButton) findViewById(R.id.mall_detail_trolley);
		cart.setOnClickListener(this);
		trolly_red = (ImageView) findViewById(R.id.mall_detail_trolley_red);
		trolly_txt = (TextView) findViewById(R.id.mall_detail_trolley_number);
		minus.setOnClickListener(this);
		plus.setOnClickListener(this);
		addCart.setOnClickListener(this);
		detail_comment = (RelativeLayout) findViewById(R.id.rl_mall_detail_comment);
		detail_comment.setOnClickListener(this);
	}

	/**
	 * Rebuilds the carousel pages from bmtmap, one inflated item per bitmap, and drops any list
	 * from an earlier build. The page-change listener moves the highlighted dot to the page shown.
	 * This needs imageRedDot to hold one dot per page, which holds because handlePic builds the
	 * dots first.
	 */
	private void initViewPager() {
		if (allListView != null) {
			allListView.clear();
			allListView = null;
		}
		// 创建一个View数组，用于添加到AbSlidingPlayView中
		allListView = new ArrayList<View>();
		for (int i = 0; i < bmtmap.size(); i++) {
			// 初始化一个布局文件
			View view = LayoutInflater.from(this).inflate(
					R.layout.mall_detail_pic_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic_item);
			imageView.setImageBitmap(bmtmap.get(i));
			allListView.add(view);
		}

		Log.v("test", "详情picList数量：" + allListView.size());

		// 设置监听
		viewPager.setOnPageChangeListener(new AbOnChangeListener() {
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
		viewPager.addViews(allListView);
		// 开始轮播
		viewPager.startPlay();

		viewPager.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		int stock;
		switch (v.getId()) {
		case R.id.mall_detail_back:
			finish();
			break;
		case R.id.rl_mall_detail_comment:
			Intent comment = new Intent(this, MallCommentActivity.class);
			comment.putExtra("mediaId", mediaId);
			comment.putExtra("productPk", productPk);
			startActivity(comment);
			break;
		// The quantity never goes below zero. The plus button has no upper bound; the stock limit
		// is checked only when adding.
		case R.id.mall_detail_minus:
			if (countNumber > 0) {
				countNumber = countNumber - 1;
			}
			goodsCount.setText("" + countNumber);

			break;
		case R.id.mall_detail_plus:
			countNumber = countNumber + 1;

			goodsCount.setText("" + countNumber);

			break;
		case R.id.mall_detail_add:
			// stock is parsed from stockNum here, so stockNum must hold an integer string. The
			// quantity below is read from the displayed text, which the plus and minus buttons
			// keep equal to countNumber.
			stock = Integer.parseInt(stockNum);
			if (canAdd) {
				int cNum = Integer.parseInt(goodsCount.getText().toString());
				if (cNum == 0) {
					ToastUtil.showToast(MallDetailActivity.this, "请先选择商品数量");
				} else {
					// Ample stock ("-1") skips every count check and does not raise alreadyAdd.
					if (wareHouseId.equals("-1")) {
						ToastUtil.showToast(MallDetailActivity.this, "商品已加入购物车");
						new Thread(pushCart).start();
					}
					// 如果为0添加不成功
					else if ("0".equals(stockNum)) {
						ToastUtil.showToast(MallDetailActivity.this, "没有库存了，无法添加");
					} else {
						// 如果我提交的数量超过我剩余的库存
						if (countNumber > stock) {
							ToastUtil.showToast(MallDetailActivity.this,
									"您购买的数量太多，请修改后重试");
						}
						// 加上已经添加的还是超过库存
						else if (alreadyAdd + countNumber > stock) {
							ToastUtil.showToast(MallDetailActivity.this,
									"您购买的数量超过库存，暂时无法购买");
						} else {
							// The success message shows as the request starts; handleAddCart later
							// shows a failure message if the server refuses it. alreadyAdd is
							// raised when the request is sent, not when it is confirmed.
							ToastUtil.showToast(MallDetailActivity.this, "商品已加入购物车");
							new Thread(pushCart).start();
							alreadyAdd = alreadyAdd + countNumber;
						}
					}
				}
			} else {
				ToastUtil.showToast(MallDetailActivity.this, "暂无该种属性的商品，请修改属性后再试");
			}

			break;
		case R.id.mall_detail_trolley:
			// Passes the same identifiers, including the current variant key, to the cart screen.
			Intent intent = new Intent(this, MallTrolley.class);
			intent.putExtra("mediaId", mediaId);
			intent.putExtra("productId", productId);
			intent.putExtra("productPk", productPk);
			intent.putExtra("userId", userId);
			intent.putExtra("userName", userName);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog can't be closed by touching outside it; the detail or picture handlers close it.
	 */
	private void showWaitDialog() {
		// 开启等待对话框
		loadDialog = new LoadingDialog(this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
	
	/**
	 * Saves the identifiers so a recreated activity keeps the selected variant key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("userId", userId);
		outState.putString("userName", userName);
		outState.putString("mediaId", mediaId);
		outState.putString("productId", productId);
		outState.putString("productPk", productPk);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Runs after onCreate, so the loads getData started use the intent's values and the restored
	 * values replace them afterwards. onResume then reloads userId, userName and mediaId from
	 * preferences.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		if (savedInstanceState != null) {
			userId=savedInstanceState.getLong("userId");
			userName=savedInstanceState.getString("userName");
			mediaId=savedInstanceState.getString("mediaId");
			productId=savedInstanceState.getString("productId");
			productPk=savedInstanceState.getString("productPk");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
}
