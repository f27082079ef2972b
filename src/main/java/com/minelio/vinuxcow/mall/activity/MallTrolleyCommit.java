/*
 * Turns a set of shopping-cart entries into an order and submits it. On start, a worker thread
 * asks the server to turn the given cart ids into an order draft. handleUserInfo flattens the
 * reply into one list of seller header, item and per-seller summary rows, shown by
 * MallCommitAdapter, and loads the user's saved addresses. Whenever the post office changes,
 * getPostFee asks for each seller's shipping options, handlePostFee collects them, and
 * handlerSpinner binds them to the summary-row spinners; their choices add postage to the
 * displayed total. Paying validates the form, then the commit runnable sends the chosen options
 * and address, and handleCommit opens MallPay with the returned journal code; worker threads only
 * read shared fields, and results return to the main thread through Handlers.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.mall.entity.ImageDownloader;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.mall.entity.OnImageDownload;
import com.minelio.vinuxcow.mall.entity.ProvAndCity;
import com.minelio.vinuxcow.mall.entity.UserAddress;
import com.minelio.vinuxcow.util.ActivityUtil;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车建立订单
 * 
 * */
public class MallTrolleyCommit extends Activity implements View.OnClickListener {
	private PullToRefreshListView pullView;
	private RadioGroup recept;
	private LinearLayout rectpt_content;
	private RadioGroup chooseAddress;
	private boolean addmore;
	private LinearLayout input;
	private RelativeLayout post;
	private RelativeLayout oldAddr;
	private TextView totalPays;
	/**
	 * Rows of the list: for each seller a header row, its item rows, then a summary row whose
	 * cartId holds the seller id. title and transp hold the positions of the header rows and the
	 * summary rows.
	 */
	private List<Commodity> list;
	private List<Integer> title;
	private List<Integer> transp;
	private RelativeLayout choosePost;
	private Spinner oldAddress;
	private List<String> arr_address;
	/**
	 * addresss_origin holds the saved addresses from the server, addresss_select the single post
	 * office picked in MallPostOffice, and addresss_final whichever of the two the order will use;
	 * commit reads only its first entry.
	 */
	private List<UserAddress> addresss_origin;
	private List<UserAddress> addresss_select;
	private List<UserAddress> addresss_final;
	private EditText input_userName;
	private EditText input_userPhone;
	private String userName;
	/**
	 * Display text of the saved and picked addresses. addre_final is the one in use and must be
	 * non-empty before paying.
	 */
	private String addre_origin;
	private String addre_select;
	private String addre_final;
	private String sendTime;
	private LoadingDialog loadDialog;
	private long userId;
	private String mediaId;
	/**
	 * postofficeGuid is the post office used by the fee query. The _origin and _select copies let
	 * a switch between saved and picked addresses restore the matching id.
	 */
	private String postofficeGuid;
	private String postofficeGuid_origin;
	private String postofficeGuid_select;
	/**
	 * Sum over all sellers of number times nowPrice, without postage.
	 */
	private double goodPriceAll;
	// 小计
	private double totalPost;
	//是否支持送货上门的标识
	private boolean origAddrSendHome;
	/**
	 * Set from the delvery flag returned by MallPostOffice: "1" gives true, "0" gives false, and
	 * any other value leaves it unchanged.
	 */
	private boolean newAddrSendHome;
	//是否需要发票
	private int  needReceipt = 0;
	//送货上门标识
	private RelativeLayout delver;
	//卖家id
	private List<String> sellerId;
	//购物车id
	private String cartIds;
	//配送方式list
	private List<List<String>> sendTypeList;
	//配送方式Param list
	private List<List<ProvAndCity>> sendTypeParam;
	//选中的配送方式
	private List<List<ProvAndCity>> sendTypeParam_select;
	//发货选择
	private String sendHomes;

	//邮费spinner
	private List<Spinner> sendFee;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_trolley_commit);
		// initView must run first because it creates the empty lists and finds the views that the
		// listeners and handlers touch.
		initView();
		// userId falls back to 0 when the extra is missing.
		userId = getIntent().getLongExtra("userId", 0);
		userName = getIntent().getStringExtra("userName");
		mediaId = getIntent().getStringExtra("mediaId");
		cartIds = getIntent().getStringExtra("cartIds");
		// The cart query runs off the main thread. Its reply reaches handleUserInfo, which fills
		// the list and starts the fee query.
		new Thread(CartToOrder).start();
		initListener();
		// Registered in both activity stacks; the trolley stack is the one handleCommit calls
		// exitTrolley on after a successful commit.
		ActivityUtil.getInstance().addActivity(this);
		ActivityUtil.getInstanceTrolley().addActivityTrolley(this);
	}

	private void initListener() {
		// needReceipt becomes 1 or 0 and is sent as text with the order. With 1, trolleyCommit
		// demands a non-empty invoice title.
		recept.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 发票标题内容布局
				switch (checkedId) {
				case R.id.mall_trolley_recept_need:
					rectpt_content.setVisibility(View.VISIBLE);
					needReceipt = 1;
					break;
				case R.id.mall_trolley_recept_noneed:
					rectpt_content.setVisibility(View.GONE);
					needReceipt = 0;
					break;
				}

			}
		});
		chooseAddress.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 邮局布局
				input = (LinearLayout) findViewById(R.id.ll_mall_commit_inputAddress);
				post = (RelativeLayout) findViewById(R.id.rl_mall_commit_choosepost);
				oldAddr = (RelativeLayout) findViewById(R.id.rl_mall_commit_chooseold);
				switch (checkedId) {
				case R.id.mall_trolley_address_old:
					input.setVisibility(View.GONE);
					post.setVisibility(View.GONE);
					oldAddr.setVisibility(View.VISIBLE);
					// Saved address: restore the values kept in the _origin fields and query fees
					// again for that post office.
					addre_final = addre_origin;
					postofficeGuid = postofficeGuid_origin;
					addresss_final = addresss_origin;
					new Thread(getPostFee).start();
					if(origAddrSendHome){
						delver.setVisibility(View.VISIBLE);
					}else{
						delver.setVisibility(View.GONE);
					}
					break;
				case R.id.mall_trolley_address_choose:
					input.setVisibility(View.GONE);
					post.setVisibility(View.VISIBLE);
					oldAddr.setVisibility(View.GONE);
					addre_final = addre_select;
					//将选择的邮局id给postofficeGuid 查询后传递给接口
					if(postofficeGuid!=null&&!"".equals(postofficeGuid)&&postofficeGuid_select!=null&&!"".equals(postofficeGuid_select)){
						postofficeGuid = postofficeGuid_select;
						new Thread(getPostFee).start();
					}
					addresss_final = addresss_select;
					if(newAddrSendHome){
						delver.setVisibility(View.VISIBLE);
					}else{
						delver.setVisibility(View.GONE);
					}
					break;
				// Manual entry only changes which panel shows; addre_final, postofficeGuid and the
				// address lists stay as they were.
				case R.id.mall_trolley_address_input:
					input.setVisibility(View.VISIBLE);
					post.setVisibility(View.GONE);
					oldAddr.setVisibility(View.GONE);
					break;
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_commit_back:
			//返回
			finish();;
			break;
		case R.id.rl_mall_commit_choosepost:
			// Request code 0 marks the post-office pick. onActivityResult updates the address text
			// and fees only for that code.
			Intent to_addr = new Intent(this, MallPostOffice.class);
			startActivityForResult(to_addr, 0);
			break;
		case R.id.mall_commit_pay:
			//最终支付
			trolleyCommit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent replaces the picked address, even when the request code is not 0. A
		// pick closed without data changes nothing.
		if (data != null) {
			addresss_select = new ArrayList<UserAddress>();
			UserAddress userInfo = new UserAddress();
			String address = data.getStringExtra("address");
			String expressName = data.getStringExtra("expressName");
			String communityId = data.getStringExtra("communityId");
			String delvery = data.getStringExtra("delvery");
			if("1".equals(delvery)){
				newAddrSendHome = true;
				delver.setVisibility(View.VISIBLE);
			}else if("0".equals(delvery)){
				newAddrSendHome = false;
				delver.setVisibility(View.GONE);
			}
			Log.v("test","delvery是否支持送货上门 "+delvery);
			userInfo.setPostId(communityId);
			userInfo.setAddress(address);
			userInfo.setExpressName(expressName);
			// A picked post office has no saved-address id, so an empty one is sent with the
			// order.
			userInfo.setUserAddressId("");
			addresss_select.add(userInfo);
			addresss_final = addresss_select;
			Log.v("test", "communityId" + communityId);
			// Both ids take the picked post office, so a later switch back to the "choose" option
			// restores it.
			postofficeGuid_select = communityId;
			postofficeGuid = communityId;
			if (requestCode == 0) {
				TextView addr = (TextView) findViewById(R.id.mall_trolley_commit_selectpost);
				addr.setText(address);
				addre_select = address;
				addre_final = address;
				new Thread(getPostFee).start();
			}
		}
	}

	/**
	 * 提交订单
	 * */
	private void trolleyCommit() {
		// 发票抬头
		TextView reciptTitle = (TextView) findViewById(R.id.mall_commit_recept_name);
		String reciptTitles = reciptTitle.getText().toString();
		SharedPreferences shared = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);

		String mobile = shared.getString("certificationMobile", "");
		String name = input_userName.getText().toString().trim();
		String tell = input_userPhone.getText().toString().trim();
		// 点击支付后跳转到支付页面
		if (needReceipt==1&&"".equals(reciptTitles)) {
			ToastUtil.showToast(MallTrolleyCommit.this, "请您输入发票抬头");
		} else if (addre_final == null || "".equals(addre_final)) {
			ToastUtil.showToast(MallTrolleyCommit.this, "请您先选择配送地址");
		} else if(addresss_final.size() == 0 ){
			ToastUtil.showToast(MallTrolleyCommit.this, "请您先选择配送地址");
		}else if(sendTypeList.size() != sendFee.size()){
			ToastUtil.showToast(MallTrolleyCommit.this, "部分卖家未提供运费信息,请重新选择地址");
		}else if (mobile.equals("null")) {
			ToastUtil.showToast(MallTrolleyCommit.this, "您的手机未验证，请您去PC端验证手机号");
		} else if ("".equals(name)) {
			ToastUtil.showToast(MallTrolleyCommit.this, "请您先输入姓名");
		} else if ("".equals(tell)) {
			ToastUtil.showToast(MallTrolleyCommit.this, "请您先输入电话");
		} else {
			// The reply is handled on the main thread only after this method returns, so
			// loadDialog already exists when handleCommit dismisses it.
			new Thread(commit).start();
			showWaitDialog();
		}

	}
	/**
	 * 购物车建立订单
	 * */
	Runnable CartToOrder = new Runnable() {
		
		@Override
		public void run() {
			// Runs on a worker thread. A null resbody is reported by handleUserInfo as a network
			// problem.
			String resbody = MallUtil.cartToOrder(getString(R.string.appCartToOrder),
					userId,userName,mediaId,cartIds);
			Message msg = new Message();
			msg.obj = resbody;
			handleUserInfo.sendMessage(msg);
		}
	};
	
	Handler handleUserInfo = new Handler() {
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			String message = null;
			int status = 0;
			if (resbody != null) {
				// status stays 0 if the body is not valid JSON, so such a reply takes the failure
				// branch.
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<Commodity>  list_com = new ArrayList<Commodity>();
				List<Integer> title_com = new ArrayList<Integer>();
				List<Integer> transp_com = new ArrayList<Integer>();
				if(200 == status){
					Log.v("test","查询购物车状态"+message);
					try {
						JSONObject obj = new JSONObject(resbody);
						JSONObject objs = obj.getJSONObject("result");
						JSONArray result = objs.getJSONArray("cartGoodsBoList");
						int len = result.length();
						// Position bookkeeping: the first header sits at 0, and count tracks the
						// next summary position. For sellers with 2 and 1 items, seller 0 gives
						// summary 3 and next header 4. Seller 1 gives count 4+1+1=6, so summary 6
						// and header 7. title ends as [0,4,7] before the trailing 7 is dropped,
						// and transp is [3,6].
						title_com.add(0);
						int count = 1;
						goodPriceAll = 0;
						for(int i=0;i<len;i++){
							JSONObject job = result.getJSONObject(i);
							String saleName = job.getString("saleName");
							String sellerId = job.getString("saleId");
							Commodity com1 = new Commodity();
							com1.setName(saleName);
							// company groups rows by seller; appending the index keeps two sellers
							// with the same name apart.
							com1.setCompany(saleName+i);
							list_com.add(com1);
							JSONArray ordersItemList = job.getJSONArray("ordersItemBoList");
							int len_list = ordersItemList.length();
							int goodNumAll = 0;
							double goodPrice = 0;
							for(int j =0;j<len_list;j++){
								JSONObject jnos = ordersItemList.getJSONObject(j);
								Commodity coms = new Commodity();
								coms.setName(jnos.getString("title"));
								coms.setCompany(saleName+i);
								coms.setPrice(jnos.getDouble("nowPrice")+"");
								coms.setNumber(jnos.getInt("number")+"");
								coms.setPicturePath(jnos.getString("imageUrl"));
								int goodNum = jnos.getInt("number");
								goodNumAll = goodNumAll+goodNum;
								goodPrice = goodPrice+(goodNum*jnos.getDouble("nowPrice"));
								// goodsInfo is a JSON object inside a string. Each key/value pair
								// becomes a "key: val" line and the last newline is cut off, so an
								// object with two keys shows as two lines.
								JSONObject attrList = new JSONObject(jnos.getString("goodsInfo"));
								Iterator<?> keys= attrList.keys();
								Log.v("test","K_V:"+jnos.getString("goodsInfo"));
								String param = "";
								while (keys.hasNext()) {
									String key = (String) keys.next();
									String val = attrList.getString(key);
									param = param+key+": "+val + "\n";
									if(attrList.get(key) instanceof JSONObject){
									}
								}
								String para = "";
								if(param.length() > 0){
									para = param.substring(0,param.length()-1);
								}
									coms.setDetail(para);
									list_com.add(coms);
								
							} 
							// The first seller's header is already counted in the initial 1, while
							// each later seller adds one for its own header.
							if(i==0){
							count = count+len_list;
							}else{
								count = count+len_list+1;
							}
							goodPriceAll = goodPriceAll + goodPrice;
							transp_com.add(count);
							Commodity coms = new Commodity();
							// The summary row carries the seller id in cartId; it is read back
							// below to fill sellerId.
							coms.setCartId(sellerId);
							// 添加seller和num到列表中
							coms.setTotal(goodNumAll+"");
							coms.setSum(goodPrice+"");
							list_com.add(coms);
							count ++;
							title_com.add(count);
						}
						DecimalFormat df = new DecimalFormat("###########0.00");
						totalPays.setText(df.format(goodPriceAll));
						// The header index added after the last seller has no row, so it is
						// removed. With no sellers the list ends empty.
						title_com.remove(title_com.size()-1);
						Log.v("test","transp:"+transp_com.toString());
						Log.v("test","title:"+title_com.toString());
					
						arr_address = new ArrayList<String>();
						JSONArray userAddressList = objs.getJSONArray("userAddressList");
						int lens = userAddressList.length();
						for(int j=0;j<lens;j++){
							JSONObject job = userAddressList.getJSONObject(j);
							String addr = job.getString("expressDetailsAddress");
							String postGuid = job.getString("expressId");
							String et_userName = job.getString("userName");
							String et_userPhone = job.getString("userPhone");
							String expressName = job.getString("expressName");
							String userAddressId = job.getString("id");
							UserAddress addres = new UserAddress();
							addres.setAddress(addr);
							addres.setName(et_userName);
							addres.setTellphone(et_userPhone);
							addres.setPostId(postGuid);
							addres.setExpressName(expressName);
							addres.setUserAddressId(userAddressId);
							// Entries are appended to the list made in initView, which is not
							// cleared first.
							addresss_origin.add(addres);
							arr_address.add(addr);
						}
						// The first saved address prefills name and phone and becomes the post
						// office for the fee query. With none, a placeholder keeps the spinner
						// non-empty and postofficeGuid stays null, which triggers the prompt
						// below.
						if(addresss_origin.size()>0){
							input_userName.setText(addresss_origin.get(0).getName());
							input_userPhone.setText(addresss_origin.get(0).getTellphone());
							postofficeGuid = addresss_origin.get(0).getPostId();
							postofficeGuid_origin = addresss_origin.get(0).getPostId();
						}else{
							arr_address.add("没有默认邮局地址");
						}
						
						
						addresss_final= addresss_origin;
						initAddressAdapter();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Only a 200 reply replaces the row lists. Otherwise list, title and transp
					// keep their earlier values, which are empty on first load.
					list = list_com;
					transp = transp_com;
					for(int i=0;i<list.size();i++){
						Commodity coms = list.get(i);
						Log.v("test","goodsInfo"+coms.getDetail());
					}
					title= title_com;
				}else{
					ToastUtil.showToast(MallTrolleyCommit.this,"查询购物车状态失败");
					Log.v("test","查询购物车状态"+message);
				}
			}else{
				ToastUtil.showToast(MallTrolleyCommit.this,"查询购物车状态，请检查您的网络设置");
			}
			// Spinners are collected again as the new adapter binds summary rows.
			sendFee  = new ArrayList<Spinner>();
			initAdapter();
			measureHeight();
			//取seller id的值
			sellerId = new ArrayList<String>();
			// sellerId follows summary-row order, which is the order of sellers in the reply.
			// getPostFee and commit both index by this order.
			for(int i=0;i<transp.size();i++){
				int index = transp.get(i);
				sellerId.add(list.get(index).getCartId());
				String seller = list.get(index).getCartId();
			}
			if (postofficeGuid == null) {
				ToastUtil.showToast(MallTrolleyCommit.this, "请您选择邮局地址");
			} else {
				// 网络请求获取运费
				new Thread(getPostFee).start();
			}
		}
		/**
		 * 初始化地址适配器
		 * */
		private void initAddressAdapter() {
			// arr_address has at least one entry here, either saved addresses or the placeholder,
			// so get(0) is in range.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					MallTrolleyCommit.this,
					android.R.layout.simple_spinner_item, arr_address);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			oldAddress.setAdapter(adapter);
			oldAddress.setSelection(0, true);
			addre_origin = arr_address.get(0);
			addre_final = arr_address.get(0);
			oldAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// The placeholder shown without saved addresses is no address.
					if (addresss_origin.size() == 0) {
						return;
					}
					// Spinner positions match addresss_origin indices because both lists were
					// filled in the same loop.
					UserAddress addres = addresss_origin.get(position);
					input_userName.setText(addres.getName());
					input_userPhone.setText(addres.getTellphone());
					postofficeGuid = addresss_origin.get(position).getPostId();
					postofficeGuid_origin = addresss_origin.get(position).getPostId();
					addre_origin = arr_address.get(position);
					addre_final = arr_address.get(position);
					new Thread(getPostFee).start();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	};
	/**
	 * Runs on a worker thread, one run at a time. It sends one fee request per seller and posts
	 * each response in order, after the lists are made anew on the main thread, so the answers of
	 * two runs never mix. Sellers with an empty id, or calls with no post office, send nothing.
	 */
	Runnable getPostFee = new Runnable() {

		@Override
		public synchronized void run() {
			handlePostFee.post(new Runnable() {
				@Override
				public void run() {
					//值数组
					sendTypeList = new ArrayList<List<String>>();
					sendTypeParam = new ArrayList<List<ProvAndCity>>();
					sendTypeParam_select = new ArrayList<List<ProvAndCity>>();
				}
			});
			// A run that starts before the cart reply arrives finds sellerId null and sends
			// nothing, not even the spinner message.
			if(sellerId!=null){
				for(int j=0;j<sellerId.size();j++){
					String seller = sellerId.get(j);

					// A skipped seller sends no message, so sendTypeList ends shorter than the
					// spinner list and handlerSpinner shows the missing-fee toast.
					if(seller == null || "".equals(seller) || postofficeGuid == null || "".equals(postofficeGuid) ){
					}else{
						Log.v("test","邮局id "+postofficeGuid+"  "+seller);
					String resbody = MallUtil.findSellerPrice(getString(R.string.findSellerPrice),postofficeGuid,seller);
					Message msg = new Message();
					msg.obj = resbody;
					handlePostFee.sendMessage(msg);
					}
				}
				// Queued after every fee message of this run, so handlerSpinner sees the lists
				// those messages filled.
				handlerSpinner.sendEmptyMessage(0);
			}
		}
       
	};
	/**
	 * Appends one entry per successful fee response. A failed or non-200 response, or one without
	 * any delivery option, appends nothing, which leaves sendTypeList shorter than the spinner
	 * count.
	 */
	Handler handlePostFee = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			String message = null;
			int status = 0;
			if (resbody != null) {
				try {
					JSONObject obj = new JSONObject(resbody);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200 == status){
				Log.v("test","查询邮费"+message);
				// Each option yields a label from expressName and expressPrice: "A" and "12" give
				// "A  12元". ProvAndCity stores the name, and keeps the price text in its id field.
				List<String>  sendType = new ArrayList<String>();
				List<ProvAndCity> params = new ArrayList<ProvAndCity>();
				List<ProvAndCity> params_first = new ArrayList<ProvAndCity>();
				try {
					JSONObject obj = new JSONObject(resbody);
					JSONArray result = obj.getJSONArray("result");
					int len = result.length();
		
					for(int i = 0; i<len ; i++){
		
						JSONObject objs = result.getJSONObject(i);
						String name = objs.getString("expressName");
						String price = objs.getString("expressPrice");
						String label = name+"  "+price+"元";
						sendType.add(label);
						Log.v("test","sendtype"+label);
						ProvAndCity pac = new ProvAndCity();
						pac.setName(name);
						pac.setId(price);
						params.add(pac);
					}
						
					// The first option becomes the initial choice stored in sendTypeParam_select,
					// kept until the seller's spinner reports another.
					JSONObject objs = result.getJSONObject(0);
					ProvAndCity pac = new ProvAndCity();
					pac.setName(objs.getString("expressName"));
					pac.setId(objs.getString("expressPrice"));
					params_first.add(pac);
					sendTypeList.add(sendType);
					sendTypeParam.add(params);
					sendTypeParam_select.add(params_first);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Log.v("test","查询邮费"+message);
			}
			}
		}
	};
	Handler handlerSpinner = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	    	Log.v("test","fee "+sendTypeList.size()+"  "+sendFee.size());
	    	// The lists of this run: a later run makes new ones before its spinners are set.
	    	final List<List<ProvAndCity>> sendTypeParam = MallTrolleyCommit.this.sendTypeParam;
	    	final List<List<ProvAndCity>> sendTypeParam_select = MallTrolleyCommit.this.sendTypeParam_select;
	    	// Spinner i is paired with fee list i. When the counts differ, no spinner is bound and
	    	// the toast shows once per spinner.
	    	for(int i = 0;i<sendFee.size();i++){
				final Spinner sp = sendFee.get(i);
				if(sendTypeList.size() == sendFee.size()){
					List<String> list = sendTypeList.get(i);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							MallTrolleyCommit.this,
							android.R.layout.simple_spinner_item, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp.setAdapter(adapter);
				final int index = i;
				sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// 取费用
						List<ProvAndCity> sendMsg = sendTypeParam.get(index);
						ProvAndCity pac = sendMsg.get(position);
						String sendName = pac.getName();
						String sendPrice = pac.getId();
						Log.v("test","查询到的配送方式"+sendName+" "+sendPrice);
						List<ProvAndCity> sendMsg_select = sendTypeParam_select.get(index);
						ProvAndCity pac1 = sendMsg_select.get(0);
						// Each inner selection list holds exactly one entry, which is swapped for
						// the chosen option.
						sendMsg_select.remove(0);
						sendMsg_select.add(pac);
						Log.v("test","选中的配送方式"+sendMsg_select.get(0).getName()+" "+sendMsg_select.get(0).getId());
						// The total is rebuilt from every seller's chosen price plus goods: fees
						// 10 and 8 with goods 100 show 118.00. Double.parseDouble throws if a
						// price text is not numeric.
						totalPost = 0;

						for(int j = 0;j<sendTypeParam_select.size();j++){
							List<ProvAndCity> postFee = sendTypeParam_select.get(j);
							double prices = Double.parseDouble(postFee.get(0).getId());
							totalPost = totalPost+prices;
						}
						Log.v("test","总邮费值："+totalPost);
						totalPost = totalPost + goodPriceAll;
						DecimalFormat df = new DecimalFormat("###########0.00");
						totalPays.setText(df.format(totalPost));
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			}else{
			ToastUtil.showToast(MallTrolleyCommit.this, "部分卖家未提供运费信息,请重新选择地址");
			}
			}
	    }
	};
	/**
	 * Runs on a worker thread after trolleyCommit's checks. It reads sendTypeParam_select by
	 * seller position, so it needs one chosen option for each entry of sellerId.
	 */
	Runnable commit = new Runnable() {

		@Override
		public void run() {
			// 发票抬头
			TextView reciptTitle = (TextView) findViewById(R.id.mall_commit_recept_name);
			String reciptTitles = reciptTitle.getText().toString();
			SharedPreferences shared = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			JSONObject allpeisong= new JSONObject();
			JSONArray array = new  JSONArray();
			for(int i = 0;i<sellerId.size();i++){
				// saleId is the seller id, then "_0_", then mediaId: seller S1 with mediaId M
				// gives "S1_0_M".
				String seller = sellerId.get(i)+"_"+0+"_"+mediaId;
				//取邮费信息
				List<ProvAndCity> sendMsg_select = sendTypeParam_select.get(i);
				ProvAndCity pac_select = sendMsg_select.get(0);
				String sendName = pac_select.getName();
				String sendPrice = pac_select.getId();
				JSONObject obj = new JSONObject();
				try {
					obj.put("saleId", seller);
					obj.put("kdName", sendName);
					obj.put("psfy", sendPrice);
					array.put(i,obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				allpeisong.put("allpeisong",array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Name and phone are sent as typed, without the trim used during validation.
			String name = input_userName.getText().toString();
			String tell = input_userPhone.getText().toString();
			//设置地址节点
			JSONObject address = new JSONObject();
			try {
				// Only the first address of addresss_final is sent. sendHomes stays null until the
				// delivery spinner reports a choice.
				address.put("expressId", addresss_final.get(0).getPostId());
				address.put("expressName",addresss_final.get(0).getExpressName());
				address.put("userName", name);
				address.put("userPhone", tell);
				address.put("userAddressId", addresss_final.get(0).getUserAddressId());
				address.put("sendHomes", sendHomes);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.v("test","##"+address.toString());
			Log.v("test","##"+array.toString());
			// One request carries the invoice flag and title, sendTime, the address JSON, the
			// per-seller fee array, and user fields read from SharedPreferences.
			String result = MallUtil
					.trolleyCommit(getString(R.string.appOrderToPay),cartIds,
							shared.getString("userId", ""), shared
									.getString("userName", ""), shared
									.getString("loginName", ""), shared
									.getString("certificationMobile", ""),shared
									.getString("mediaId",""),needReceipt+"",reciptTitles,"","0",address.toString(),sendTime,array.toString());
			Message msg = new Message();
			msg.obj = result;
			handleCommit.sendMessage(msg);
		}

	};
	/**
	 * Every branch dismisses loadDialog. Status 200 with a non-empty journalCode opens MallPay and
	 * closes the trolley activities. Status 300 shows the server's message; any other status is
	 * only logged, leaving the user on this screen.
	 */
	Handler handleCommit = new Handler() {
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result != null) {
				String journalCode = null;
				String message = "";
				int status = 0;
				try {
					JSONObject obj = new JSONObject(result);
					status = obj.getInt("status");
					message = obj.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(200 == status){
					loadDialog.dismiss();
					Log.v("test","购物车最后一步"+message);
					try {
						JSONObject obj = new JSONObject(result);
						
						JSONObject jobs = obj.getJSONObject("result");
						 journalCode = jobs.getString("journalCode");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (journalCode != null && !"".equals(journalCode)) {
					Intent intent = new Intent(MallTrolleyCommit.this,MallPay.class);
					intent.putExtra("journalCode",journalCode);
					Log.v("test","购物车订单号："+journalCode);
					startActivity(intent);
					ActivityUtil.getInstanceTrolley().exitTrolley();
					}
				}else if(300 == status){
					loadDialog.dismiss();
					ToastUtil.showToast(MallTrolleyCommit.this, message);
				}else{
					loadDialog.dismiss();
					Log.v("test","购物车最后一步"+message);
				}
			} else {
				loadDialog.dismiss();
				ToastUtil.showToast(MallTrolleyCommit.this, "订单提交失败，请您检查网络设置");
			}
		}
	};

	/**
	 * 购物车adapter
	 */
	public class MallCommitAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Commodity> list;
		private List<Integer> title;
		private List<Integer> transp;
		private Context context;
		/**
		 * View-type codes for header, item and summary rows, matching the count of 3 in
		 * getViewTypeCount.
		 */
		final int type_1 = 0;
		final int type_2 = 1;
		final int type_3 = 2;
		private ImageDownloader mDownloader;

		public MallCommitAdapter(Context context, boolean addmore,
				List<Commodity> list, List<Integer> title, List<Integer> transp) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.title = title;
			this.transp = transp;
			this.context = context;
		}

		@Override
		public int getCount() {
			return (list == null) ? 0 : list.size();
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
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// A position found in title is a header and one in transp is a summary; any other
			// position is an item. Both lists are scanned in full on each call.
			int flag = 0;
			boolean exist = false;
			for(int i = 0;i<title.size();i++){
				if(position == title.get(i)){
					flag = type_1;
					exist = true;
				}
			}
			boolean trans = false;
			if(!exist){
				for(int j = 0;j<transp.size();j++){
					if(position==transp.get(j)){
						flag = type_3;
						trans =true;
					}
				}
				if(!trans){
					flag = type_2;
				}
			}
			return flag;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			// A recycled view always comes from the same type, so its tag holds the matching
			// holder class.
			int type = getItemViewType(position);
			if (view == null) {
				switch(type){
				case type_1:
					view = inflater.inflate(R.layout.mall_commit_list_title,
							parent, false);
					holder1 = new ViewHolder1();
					holder1.title_name = (TextView) view
							.findViewById(R.id.tv_mall_commit_title);
					view.setTag(holder1);
					break;
				case type_2:
					view = inflater.inflate(R.layout.mall_commit_list_item,
							parent, false);
					holder2 = new ViewHolder2();
					holder2.picture = (ImageView) view
							.findViewById(R.id.mall_trolley_list_image);
					holder2.name = (TextView) view
							.findViewById(R.id.mall_trolley_list_name);
					holder2.price = (TextView) view
							.findViewById(R.id.mall_trolley_list_price);
					holder2.number = (TextView) view
							.findViewById(R.id.mall_trolley_list_number);
					holder2.delete = (ImageButton) view
							.findViewById(R.id.mall_trolley_list_delete);
					holder2.param = (TextView) view
							.findViewById(R.id.mall_trolley_list_params);
					view.setTag(holder2);
					break;
				case type_3:
					view = inflater.inflate(R.layout.mall_commit_list_total,
							parent, false);
					holder3 = new ViewHolder3();
					holder3.total = (TextView) view
							.findViewById(R.id.mall_commit_list_totals);
					holder3.sum = (TextView) view
							.findViewById(R.id.mall_commit_list_sum);
					holder3.send = (Spinner) view.findViewById(R.id.mall_commit_txt_transport);
					view.setTag(holder3);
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
				case type_3:
					holder3 = (ViewHolder3) view.getTag();
					break;
				}
			}
			switch (type) {
			case type_1:
				holder1.title_name.setText(list.get(position).getName());
				break;
			case type_2:
				String imgPath = list.get(position).getPicturePath();
				// The view is tagged with its image URL so the download callback can find it by
				// tag. If the row was reused for another URL, the old bitmap finds no view and is
				// dropped; after a bitmap is set the tag is cleared.
				holder2.picture.setTag(imgPath);
				if (mDownloader == null) {
					mDownloader = new ImageDownloader();
				}
				if (mDownloader != null) {
					mDownloader.imageDownload(imgPath, holder2.picture,
							"/minelio", MallTrolleyCommit.this,
							new OnImageDownload() {
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView mimageView) {
									ImageView imageView = (ImageView) pullView
											.findViewWithTag(c_url);
									if (imageView != null) {
										imageView.setImageBitmap(bitmap);
										imageView.setTag("");
									}
								}
							});
				}
				holder2.name.setText(list.get(position).getName());
				DecimalFormat dfs = new DecimalFormat("######0.00");
				// Prices above 100000 get a smaller font.
				if(Double.parseDouble(list.get(position).getPrice())>100000){
					holder2.price.setTextSize(10f);
				}
				holder2.price.setText("￥"+dfs.format(Double.parseDouble(list.get(position).getPrice())));
				holder2.number.setText("x" + list.get(position).getNumber());
				holder2.param.setText(list.get(position).getDetail());
				holder2.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				break;
			case type_3:
				holder3.total.setText("共" + list.get(position).getTotal() + "件商品");
				DecimalFormat df = new DecimalFormat("######0.00");
				holder3.sum.setText(df.format(Double.parseDouble(list.get(position).getSum()))+"");
				// Each summary row adds its spinner once, however often it is bound. handlerSpinner
				// and trolleyCommit compare this count with the number of fee lists.
				if (!sendFee.contains(holder3.send)) {
					sendFee.add(holder3.send);
				}
				break;
			}
			return view;
		}

		public class ViewHolder1 {
			TextView title_name;
		}

		public class ViewHolder2 {
			ImageView picture;
			TextView name;
			TextView price;
			TextView number;
			TextView param;
			CheckBox checkOne;
			ImageButton delete;
		}

		public class ViewHolder3 {
			TextView total;
			TextView sum;
			Spinner send;
		}
	}

	private void initAdapter() {
		MallCommitAdapter adapter = new MallCommitAdapter(MallTrolleyCommit.this,
				addmore, list, title, transp);
		// A new adapter is built over the current lists on each cart reply, and pulling to refresh
		// is turned off.
		pullView.setAdapter(adapter);
		pullView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * 初始化View
	 * */
	private void initView() {
		recept = (RadioGroup) findViewById(R.id.mall_trolley_recepts);
		rectpt_content = (LinearLayout) findViewById(R.id.ll_mall_commit_recept_content);
		chooseAddress = (RadioGroup) findViewById(R.id.mall_trolley_address);
		totalPays = (TextView) findViewById(R.id.mall_trolley_commit_totalSum);
		pullView = (PullToRefreshListView) findViewById(R.id.lv_commitlist);
		// The lists start empty so the adapter, measureHeight and validation work before the cart
		// reply arrives.
		list = new ArrayList<Commodity>();
		title = new ArrayList<Integer>();
		transp = new ArrayList<Integer>();
		addresss_origin = new ArrayList<UserAddress>();
		addresss_final = new ArrayList<UserAddress>();
		sendFee = new ArrayList<Spinner>();
		choosePost = (RelativeLayout) findViewById(R.id.rl_mall_commit_choosepost);
		choosePost.setOnClickListener(this);
		Button pay = (Button) findViewById(R.id.mall_commit_pay);
		pay.setOnClickListener(this);
		oldAddress = (Spinner) findViewById(R.id.mall_commit_old_address);
		input_userName = (EditText) findViewById(R.id.mall_commit_name);
		input_userPhone = (EditText) findViewById(R.id.mall_commit_tel);
		ImageButton back = (ImageButton) findViewById(R.id.mall_commit_back);
		back.setOnClickListener(this);
		// The default matches spinner position 0 and is used until the spinner reports a choice.
		sendTime = "工作日、双休日与节假日均可送货";
		Spinner spin = (Spinner) findViewById(R.id.mall_commit_spin_sendtime);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(position==0){
					 sendTime = "工作日、双休日与节假日均可送货";
				}else if(position==1){
					 sendTime = "仅工作日送货(双休日节假日不送)";
				}else if(position==2){
					 sendTime = "仅双休日节假日送货(工作日不送)";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				 sendTime = "工作日、双休日与节假日均可送货";
				}
			});
		// 送货上门
				delver = (RelativeLayout) findViewById(R.id.mall_commit_delvery);
				Spinner sendHome = (Spinner) findViewById(R.id.mall_commit_spin_send);
				sendHome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
				// Position 0 means pickup at the post office and position 1 home delivery. The
				// text goes into the address JSON as sendHomes.
				if(position==0){
				sendHomes = "邮局自提";
				}else if(position==1){
				sendHomes = "送货上门";
				}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				sendHomes = "邮局自提";
				}
				});
	}

	/**
	 * 算出listview高度（dp+density）* listviewSize
	 * */
	private void measureHeight() {
		// Height in dp: 120 per item row, 40 per header, 80 per summary, plus 20, then converted
		// to pixels with rounding. With 7 rows, 2 headers and 2 summaries: 3*120+2*40+2*80+20=620
		// dp, which is 1240 px at density 2.
		float scale = getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams params = pullView.getLayoutParams();
		int ct = (list.size() - title.size() - transp.size()) * 120
				+ title.size() * 40 + transp.size() * 80 + 20;
		params.height = (int) (ct * scale + 0.5f);
		pullView.setLayoutParams(params);
	}

	private void showWaitDialog() {
		// A new dialog is made for each commit. Touching outside does not close it; only
		// handleCommit dismisses it.
		loadDialog = new LoadingDialog(MallTrolleyCommit.this);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
	//在Activity开始销毁时保存当前数据
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Saves the four values the cart request needs.
			outState.putLong("userId", userId);
			outState.putString("userName", userName);
			outState.putString("mediaId", mediaId);
			outState.putString("cartIds", cartIds);
			super.onSaveInstanceState(outState);
		}
		//恢复被销毁前保存的数据
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			// Restores those values after onStart, by which time onCreate has already started the
			// cart request with the Intent's values.
			if(savedInstanceState != null){
				userId = savedInstanceState.getLong("userId");
				userName = savedInstanceState.getString("userName");
				mediaId = savedInstanceState.getString("mediaId");
				cartIds = savedInstanceState.getString("cartIds");
			}
			super.onRestoreInstanceState(savedInstanceState);
		}
}
