/*
 * Shows the signed-in user's avatar and name above a four-page ViewPager of mall orders (awaiting
 * payment, shipment, receipt and review), each page holding its own pull-to-refresh list.
 * Selecting a page, by swiping or by tapping its bottom tab, goes through changeSrc, which points
 * the shared pullView at that page's list, records the page in fromBtn and starts a worker thread
 * running the page's Runnable. Each Runnable posts the user id, role, a status filter and paging
 * info, then passes the raw reply to its Handler, which parses it into OrderItem and Commodity
 * objects, replaces that page's list and rebuilds the adapter only when fromBtn still names the
 * page. Order rows can pay, cancel or confirm receipt: the tapped order number goes into the
 * shared ordernumber field before a request thread starts, and its reply reloads one page. The
 * paging counters, totals, bottom flags, nowTime and ordernumber are shared by the UI callbacks,
 * the worker threads and the Handlers.
 */
package com.minelio.vinuxcow.newframe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelio.vinuxcow.LoginActivity;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.CircleImageView;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;
import com.minelio.vinuxcow.mall.activity.pay.UserCenterAbout;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.mall.entity.ImageDownloader;
import com.minelio.vinuxcow.mall.entity.OnImageDownload;
import com.minelio.vinuxcow.mall.entity.OrderItem;
import com.minelio.vinuxcow.phonecharge.entity.PhoneChargeUtil;
import com.minelio.vinuxcow.util.LoadingDialog;
import com.minelio.vinuxcow.util.MeasureHeight;
import com.minelio.vinuxcow.util.MyPageAdapter;
import com.minelio.vinuxcow.util.ToastUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends Fragment implements View.OnClickListener{
	/**
	 * Back button from the shared header layout; it is hidden in onCreateView.
	 */
	private ImageButton back;
	/**个人信息栏*/
	private CircleImageView headimg;//头像
	/**
	 * Shows the nickname, or the login name when the nickname is empty.
	 */
	private TextView textname;//昵称
	/**头像链接*/
	private String headimgUrl;
	/**退出登录*/
	private Button exit;
	/**关于*/
	private Button about;
	/**底部栏*/
	private ViewPager viewPager;
	/**底部栏的子页面*/
	private List<View> viewList;
	/**切换子页面后的红线指示*/
	private List<View> redLine;
	

	/**头部栏字符串*/
	private String nickName;
	/**
	 * Relative avatar path from the userInfo preferences; it is appended to the
	 * R.string.usercenterheadimage prefix to build headimgUrl.
	 */
	private String imgUrl;
	
	/**底部栏加载部分的标识*/
	private int fromBtn = 0;
	
	/**待付款订单*/
	private List<OrderItem> list_needPay;
	
	/**待发货订单*/
	private List<OrderItem> list_needSend;
	
	/**待收货订单*/
	private List<OrderItem> list_needReceive;
	
	/**待评价订单*/
	private List<OrderItem> list_needComment;

	/**加载订单的进度条*/
	private LoadingDialog loadDialog;//订单等待的对话框
	
	/**保留小数位*/
	private DecimalFormat df = new DecimalFormat("0.00");
	
	/**分页pullfresh*/
	private PullToRefreshListView pullView;
	
	
	/**分页请求下载数据的大小标识*/
	private int currenPagecount0 =1;
	/**
	 * Together with currenPagecount0, these hold the 1-based page number that each tab's Runnable
	 * reads when it runs. onRefresh moves a counter up or down by one, and page selection or a tab
	 * click sets it back to 1.
	 */
	private int currenPagecount1 =1;
	private int currenPagecount2 =1;
	private int currenPagecount3 =1;
	/**下载的数据大小总和*/
	private int totalcount0 = 0;
	/**
	 * Each Handler sets its total from result.totalCount. onRefresh turns it into a page count by
	 * dividing by the fixed page size of 10 and rounding up. For example, 23 orders give 3 pages,
	 * 30 give 3, and 0 give 0.
	 */
	private int totalcount1 = 0;
	private int totalcount2 = 0;
	private int totalcount3 = 0;
	/**下拉停在底部的标识（如果更新数据后还停留在底部的话，就下移动一段）*/
	private Boolean bottomFlag0 = false;
	/**
	 * Set when a pull-up finds no further page. On the tab's next successful reply the list
	 * selection moves to total % 10 (or to 10 when the total divides evenly), and the flag is
	 * cleared.
	 */
	private Boolean bottomFlag1 = false;
	private Boolean bottomFlag2 = false;
	private Boolean bottomFlag3= false;
	
	/**异步加载图片的方法对象*/
	private ImageDownloader mImageDownloader = new ImageDownloader();
	
	/**订单的时间和日期格式化*/
	private SimpleDateFormat   time   =   new   SimpleDateFormat( "HH:mm");
	/**
	 * Formats createDate, while the time format above formats createTime; a row shows both as
	 * "yyyy/MM/dd  HH:mm". Both formats use the device's default time zone.
	 */
	private SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
	
	/**请求用的用户信息*/
	private String roletypeId;
	/**
	 * Sent as userId in every order request. If the key is absent from userInfo, an empty string
	 * is sent.
	 */
	private String loginId;
	/**
	 * Sent as loginName when cancelling and as account when confirming receipt, and shown when
	 * there is no nickname.
	 */
	private String loginName;
	private String message;
	/**系统当前时间*/
	private long nowTime;
	/**
	 * Builds the whole screen in one pass and returns it. The four pages, the four red indicator
	 * lines and the four bottom tabs are each added in the same order, so index i means the same
	 * tab everywhere: viewList, redLine, changeSrc, fromBtn and the Handlers all rely on that
	 * order. The avatar download and the first order load both start before the view is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.mall_user_center2, null);
		back = (ImageButton)view.findViewById(R.id.mall_pay_back);//返回上一页
		headimg = (CircleImageView)view.findViewById(R.id.head);//头像
		textname = (TextView)view.findViewById(R.id.name);//用户名
		exit = (Button)view.findViewById(R.id.back);//退出
		about = (Button)view.findViewById(R.id.mall_usercenter_about);//关于
		pullView = new PullToRefreshListView(getActivity());
		
		viewList = new ArrayList<View>();//底部的子页面
		redLine = new ArrayList<View>();//切换子页面后上面的红线指示
		/**初始化集合*/
		list_needPay = new ArrayList<OrderItem>();
		list_needSend = new ArrayList<OrderItem>();
		list_needReceive = new ArrayList<OrderItem>();
		list_needComment = new ArrayList<OrderItem>();

		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		
		viewPager = (ViewPager) view.findViewById(R.id.mall_order_viewPager);//订单viewPager
		// The same layout is inflated four times, so each page owns separate views. As a result,
		// findViewById on viewList.get(i) finds that page's own pull list and empty view, not
		// another page's.
		viewList.add(mInflater.inflate(R.layout.mall_user_center_datalist, null));//待支付
		viewList.add(mInflater.inflate(R.layout.mall_user_center_datalist, null));//待发货
		viewList.add(mInflater.inflate(R.layout.mall_user_center_datalist, null));//待收货
		viewList.add(mInflater.inflate(R.layout.mall_user_center_datalist, null));//待评价
		MyPageAdapter adapter = new MyPageAdapter(viewList);
		viewPager.setAdapter(adapter);
		// Swipes reach MyPageChangeListener.onPageSelected, which resets paging and calls
		// changeSrc for the new page.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		/**底部的红色指示条*/
		redLine.add(view.findViewById(R.id.mall_order_needPay_image));//待支付红线
		redLine.add(view.findViewById(R.id.mall_order_needSend_image));//待发货红线
		redLine.add(view.findViewById(R.id.mall_order_needReceive_image));//待收货红线
		redLine.add(view.findViewById(R.id.mall_order_needComment_image));//待评价
		
		LinearLayout orderNeedPay = (LinearLayout) view.findViewById(R.id.mall_order_needPay);//底部待支付
		LinearLayout orderNeedSend = (LinearLayout)view.findViewById(R.id.mall_order_needSend);//底部待发货
		LinearLayout orderNeedReceive = (LinearLayout)view.findViewById(R.id.mall_order_needReceive);//底部待收货
		LinearLayout orderNeedComment = (LinearLayout)view.findViewById(R.id.mall_order_needComment);//底部待评价
		// All four tabs share this fragment's onClick, which tells them apart by view id.
		orderNeedPay.setOnClickListener(this);
		orderNeedSend.setOnClickListener(this);
		orderNeedReceive.setOnClickListener(this);
		orderNeedComment.setOnClickListener(this);
		
		/**取出请求头*/
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE); 
		// getString returns the given default "" for a missing key, so these fields are never left
		// null by an absent entry.
		loginId = sharedPreferences.getString("userId", "");
		roletypeId = sharedPreferences.getString("roleType", "");
		loginName = sharedPreferences.getString("loginName", "");
		nickName = sharedPreferences.getString("nickname", "");
		imgUrl = sharedPreferences.getString("imgUrl", "");
		// The full avatar URL is the string-resource prefix followed by the stored relative path.
		headimgUrl = getString(R.string.usercenterheadimage)+imgUrl;
		
		// ImageDownloader is given "/minelio" and the activity. The success callback sets the
		// bitmap straight on headimg and ignores the image view passed back to it.
		mImageDownloader.imageDownload(headimgUrl, headimg, "/minelio",getActivity(),
				new OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,
							ImageView mimageView) {
						headimg.setImageBitmap(bitmap);
					}
				});
		
		/**有昵称时显示昵称，否则显示登录名*/
		if(nickName != null && !"".equals(nickName)){
			/**设置昵称*/
			textname.setText(nickName);
		}else{
			/**设置昵称*/
			textname.setText(loginName);
		}
		
		back.setVisibility(View.GONE);//隐藏返回按钮
		
		// Opens the about screen; nothing on this screen changes.
		about.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserCenterAbout.class);
				startActivity(intent);
			}
		});
		
		// Logging out needs a confirm dialog. Cancelling it does nothing, while confirming closes
		// the host activity, blanks the stored username and password and opens LoginActivity.
		exit.setOnClickListener(new OnClickListener() {//退出监听
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
				.setMessage("确定要退出？") // 设置提示信息
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置确定的按钮
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// finish() only asks for the activity to close, so getActivity() still
						// returns it for the preference edit and startActivity in this same
						// callback.
						getActivity().finish();
						/**更新源文件的存储*/
						SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putString("username", "");
						editor.putString("password", "");
						// commit() writes synchronously, so the blanked credentials are stored
						// before LoginActivity starts and reads them.
						editor.commit();
						Intent j = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(j);
					}
				})
				.setNegativeButton("取消", null).show(); // 显示提示框
			}
		});
		// Called last because changeSrc reads viewList, redLine and list_needPay, which must all
		// exist by then.
		changeSrc(0);//默认加载待支付界面
		return view;
	}
	
	
	/**底部栏切换页面的图片的切换*/
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Resets all four counters and bottom flags, not only those of the selected page, so every
		 * tab starts again from page 1 when it is next shown. The id the pager reports is passed
		 * straight to changeSrc as the tab index.
		 */
		@Override
		public void onPageSelected(int id) {
			currenPagecount0 =1;
			currenPagecount1 =1;
			currenPagecount2 =1;
			currenPagecount3 =1;
	        bottomFlag0 = false;
	        bottomFlag1 = false;
	        bottomFlag2 = false;
	        bottomFlag3= false;
			changeSrc(id);
		}
	}
    
    /**
     * Switches loading and pull handling to tab id. Each case lights the tab's red line, points
     * pullView at that page's list, sets fromBtn, starts the tab's Runnable, shows the loading
     * dialog if the tab has no cached orders, and binds a refresh listener that replaces any
     * earlier one on that list. The four cases differ only in which counter, total, flag, list and
     * Runnable they use. An id outside 0 to 3 matches no case and changes nothing.
     */
    private void changeSrc(int id){
    	switch (id) {
    	case 0:
    		changeRedLine(id);
    		View view0 = viewList.get(id);
    		pullView = (PullToRefreshListView) view0.findViewById(R.id.mall_order_listview_pullfresh);
    		// The Handlers compare their own tab number with fromBtn before touching pullView, so
    		// this value decides whose replies may change the visible list.
    		fromBtn = 0;
    		/**访问接口*/
    		new Thread(getview0Data).start();
    		// The dialog appears only while this tab has no orders in memory. On later visits the
    		// old rows stay visible while the reload runs, and a tab whose last reply had no
    		// orders shows the dialog again.
    		if(list_needPay.size() == 0){
    			showWaitDialog();
    		}
			// BOTH allows pulling from the top and from the bottom; onRefresh uses getCurrentMode
			// to tell which one happened.
			pullView.setMode(PullToRefreshBase.Mode.BOTH);
			/**绑定监听器*/
			pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					// Pulling down goes back one page, or reloads page 1 when already there. Both
					// branches start a request, because the Handler is what calls
					// onRefreshComplete to end the pull animation. For example, with
					// currenPagecount0 at 3, a pull down fetches page 2.
					if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						ToastUtil.showToast(getActivity(), "下拉刷新执行了");
						/**重新加载上一页的数据*/
						if(currenPagecount0 > 1){
							currenPagecount0 = currenPagecount0 - 1;
							/**重新加载数据*/
							new Thread(getview0Data).start();
						}else{
							ToastUtil.showToast(getActivity(), "已经加载到第一页了");
							currenPagecount0 = 1;
							new Thread(getview0Data).start();
						}	
					}

					else if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						ToastUtil.showToast(getActivity(), "上拉加载执行了");
						// 判断是否全部更新完毕
						int pageFlagCount = 0;
						// Rounded-up page count. For example, totalcount0 = 25 gives 25 % 10 = 5,
						// so 25 / 10 + 1 = 3 pages, while totalcount0 = 30 gives exactly 3.
						if((totalcount0%10)  == 0){
							pageFlagCount = totalcount0/10;
						}else{
							pageFlagCount = totalcount0/10 + 1;
						}
						// When another page exists the counter advances and that page is fetched.
						// The Handler replaces list_needPay with the reply's rows rather than
						// adding them, so the list then holds only the new page.
						if (currenPagecount0 < pageFlagCount){// 做更多的操作
							ToastUtil.showToast(getActivity(), ("当前页数" + currenPagecount0));
							ToastUtil.showToast(getActivity(), "总页数" + pageFlagCount);
							currenPagecount0 = currenPagecount0 + 1;
							new Thread(getview0Data).start();
						} else {// 加载完了所有数据	
							// On the last page the same page is requested again with bottomFlag0
							// set, so the reply both ends the pull animation and moves the
							// selection.
							ToastUtil.showToast(getActivity(), "已经加载到最后一页了");
			                bottomFlag0 = true;
			                new Thread(getview0Data).start();
						}
					}
				}
			});
			/** 当listview为空时的显示 */
			pullView.setEmptyView(view0.findViewById(R.id.mall_order_listview_empty));
			break;
		// Same steps as case 0 for the shipment tab, using currenPagecount1, totalcount1,
		// bottomFlag1, list_needSend and getview1Data.
		case 1:
			changeRedLine(id);
			 View view1 = viewList.get(id);
			pullView = (PullToRefreshListView) view1.findViewById(R.id.mall_order_listview_pullfresh);
			new Thread(getview1Data).start();
			fromBtn = 1;
			if(list_needSend.size() == 0){
    			showWaitDialog();
    		}
			pullView.setMode(PullToRefreshBase.Mode.BOTH);
			/**绑定监听器*/
			pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						ToastUtil.showToast(getActivity(), "下拉刷新执行了");
						/**重新加载上一页的数据*/
						if(currenPagecount1 > 1){
							currenPagecount1 = currenPagecount1 - 1;
							/**重新加载数据*/
							new Thread(getview1Data).start();
						}else{
							ToastUtil.showToast(getActivity(), "已经加载到第一页了");
							currenPagecount1 = 1;
							new Thread(getview1Data).start();
						}	
					}

					else if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						ToastUtil.showToast(getActivity(), "上拉加载执行了");
						// 判断是否全部更新完毕
						int pageFlagCount = 0;
						if(totalcount1%10  == 0){
							pageFlagCount = totalcount1/10;
						}else{
							pageFlagCount = totalcount1/10 + 1;
						}
						if (currenPagecount1 < pageFlagCount){// 做更多的操作
							ToastUtil.showToast(getActivity(), ("当前页数" + currenPagecount1));
							ToastUtil.showToast(getActivity(), "总页数" + pageFlagCount);
							currenPagecount1 = currenPagecount1 + 1;
							new Thread(getview1Data).start();
						} else {// 加载完了所有数据	
							ToastUtil.showToast(getActivity(), "已经加载到最后一页了");
			                bottomFlag1 = true;
			                new Thread(getview1Data).start();
						}
					}
				}
			});
			/** 当listview为空时的显示 */
			pullView.setEmptyView(view1.findViewById(R.id.mall_order_listview_empty));
			break;
		// Same steps as case 0 for the receipt tab, using currenPagecount2, totalcount2,
		// bottomFlag2, list_needReceive and getview2Data.
		case 2:
			changeRedLine(id);
			 View view2 = viewList.get(id);
			pullView = (PullToRefreshListView) view2.findViewById(R.id.mall_order_listview_pullfresh);
			new Thread(getview2Data).start();
			fromBtn = 2;
			if(list_needReceive.size() == 0){
    			showWaitDialog();
    		}
			pullView.setMode(PullToRefreshBase.Mode.BOTH);
			/**绑定监听器*/
			pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						ToastUtil.showToast(getActivity(), "下拉刷新执行了");
						/**重新加载上一页的数据*/
						if(currenPagecount2 > 1){
							currenPagecount2 = currenPagecount2 - 1;
							/**重新加载数据*/
							new Thread(getview2Data).start();
						}else{
							ToastUtil.showToast(getActivity(), "已经加载到第一页了");
							currenPagecount2 = 1;
							new Thread(getview2Data).start();
						}	
					}

					else if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						ToastUtil.showToast(getActivity(), "上拉加载执行了");
						// 判断是否全部更新完毕
						int pageFlagCount = 0;
						if(totalcount2%10  == 0){
							pageFlagCount = totalcount2/10;
						}else{
							pageFlagCount = totalcount2/10 + 1;
						}
						if (currenPagecount2 < pageFlagCount){// 做更多的操作
							ToastUtil.showToast(getActivity(), ("当前页数" + currenPagecount2));
							ToastUtil.showToast(getActivity(), "总页数" + pageFlagCount);
							currenPagecount2 = currenPagecount2 + 1;
							new Thread(getview2Data).start();
						} else {// 加载完了所有数据	
							ToastUtil.showToast(getActivity(), "已经加载到最后一页了");
			                bottomFlag2 = true;
			                new Thread(getview2Data).start();
						}
					}
				}
			});
			/** 当listview为空时的显示 */
			pullView.setEmptyView(view2.findViewById(R.id.mall_order_listview_empty));
			break;
		// Same steps as case 0 for the review tab, using currenPagecount3, totalcount3,
		// bottomFlag3, list_needComment and getview3Data.
		case 3:
			changeRedLine(id);
			 View view3 = viewList.get(id);
			pullView = (PullToRefreshListView) view3.findViewById(R.id.mall_order_listview_pullfresh);
			new Thread(getview3Data).start();
			fromBtn = 3;
			if(list_needComment.size() == 0){
    			showWaitDialog();
    		}
			pullView.setMode(PullToRefreshBase.Mode.BOTH);
			/**绑定监听器*/
			pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						ToastUtil.showToast(getActivity(), "下拉刷新执行了");
						/**重新加载上一页的数据*/
						if(currenPagecount3 > 1){
							currenPagecount3 = currenPagecount3 - 1;
							/**重新加载数据*/
							new Thread(getview3Data).start();
						}else{
							ToastUtil.showToast(getActivity(), "已经加载到第一页了");
							currenPagecount3 = 1;
							new Thread(getview3Data).start();
						}	
					}

					else if (pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
						ToastUtil.showToast(getActivity(), "上拉加载执行了");
						// 判断是否全部更新完毕
						int pageFlagCount = 0;
						if(totalcount3%10  == 0){
							pageFlagCount = totalcount3/10;
						}else{
							pageFlagCount = totalcount3/10 + 1;
						}
						if (currenPagecount3 < pageFlagCount){// 做更多的操作
							ToastUtil.showToast(getActivity(), ("当前页数" + currenPagecount3));
							ToastUtil.showToast(getActivity(), "总页数" + pageFlagCount);
							currenPagecount3 = currenPagecount3 + 1;
							new Thread(getview3Data).start();
						} else {// 加载完了所有数据	
							ToastUtil.showToast(getActivity(), "已经加载到最后一页了");
			                bottomFlag3 = true;
			                new Thread(getview3Data).start();
						}
					}
				}
			});
			/** 当listview为空时的显示 */
			pullView.setEmptyView(view3.findViewById(R.id.mall_order_listview_empty));
			break;
    	}
    
    }
	/**
	 * Hides every indicator and then shows the one at position. The position must be 0 to 3,
	 * because redLine holds exactly four views and get() throws for any other index.
	 */
	private void changeRedLine(int position){
		for(int i=0;i<redLine.size();i++){
			redLine.get(i).setVisibility(View.INVISIBLE);
		}
		redLine.get(position).setVisibility(View.VISIBLE);
	}
	
	/**底部栏的点击事件*/
	@Override
	public void onClick(View v) {
		// Each tab resets only its own counter and flag and then moves the pager. The data load
		// itself is started from the page change listener, not here.
		switch (v.getId()) {
		case R.id.mall_order_needPay://底部栏待付款点击
			currenPagecount0 = 1;
			bottomFlag0 =false;
			viewPager.setCurrentItem(0);
			break;
		case R.id.mall_order_needSend://底部栏待发货按键点击
			currenPagecount1 = 1;
			bottomFlag1 =false;
			viewPager.setCurrentItem(1);
			break;
		case R.id.mall_order_needReceive://底部栏待收货按键点击
			currenPagecount2 = 1;
			bottomFlag2 =false;
			viewPager.setCurrentItem(2);
			break;
		case R.id.mall_order_needComment://底部栏待评价按键点击
			currenPagecount3 = 1;
			bottomFlag3 = false;
			viewPager.setCurrentItem(3);
			break;
		// Only the four tab layouts are registered with this listener, so other ids are ignored.
		default:
			break;
		}
	}
	/**
	 * 获得订单的状态描述
	 */
	public String getStatusType(int status,int servicestatus,int paystatus,long time){
		
		// Picks a label in three ordered steps. An unpaid order with no service status and a
		// positive time is expired; time is the number of milliseconds past the pay deadline,
		// computed in getView. A paid order with no service status takes its label from status,
		// and a paid order with a service status takes it from servicestatus. Anything else is an
		// initial order. For example, paystatus 0, servicestatus 0 and time 5000 gives expired,
		// while the same order with time -5000 falls through to the initial-order label.
		String resultStatu = "";
		if(paystatus == 0&&servicestatus == 0&&time > 0){
			resultStatu = "订单过期";
		}else if(servicestatus == 0&&paystatus > 0){
		    switch (status) {
		    case 0:
				resultStatu = "初始订单";
				break;
			case 1:
				resultStatu = "处理中";
				break;
			case 2:
				resultStatu = "客服提交";
				break;
			case 3:
				resultStatu = "卖家提交";
				break;
			case 4:
				resultStatu = "商品出库";
				break;
			case 5:
				resultStatu = "开始配送";
				break;
			case 6:
				resultStatu = "交易完成";
				break;
			case 7:
				resultStatu = "交易完成";
				break;
			case 8:
				resultStatu = "商品已评价";
				break;
			// An unlisted status code leaves the label as an empty string.
			default:
				break;
			}
		}else if(paystatus > 0 && servicestatus > 0){
		    switch (servicestatus) {
		    case 0:
				resultStatu = "初始订单";
				break;
			case 1:
				resultStatu = "买家取消";
				break;
			case 2:
				resultStatu = "买家取消";
				break;
			case 3:
				resultStatu = "买家申请退款";
				break;
			case 4:
				resultStatu = "客服取消";
				break;
			case 5:
				resultStatu = "客服取消";
				break;
			case 6:
				resultStatu = "客服已退款";
				break;
			case 7:
				resultStatu = "卖家取消";
				break;
			case 8:
				resultStatu = "卖家缺货取消";
				break;
			case 9:
				resultStatu = "卖家驳回订单";
				break;
			case 10:
				resultStatu = "卖家已退款";
				break;
			case 11:
				resultStatu = "仓库缺货取消";
				break;
			case 12:
				resultStatu = "第三方下单失败";
				break;
			case 13:
				resultStatu = "过期取消";
				break;
			case 14:
				resultStatu = "买家申请退货";
				break;
			case 15:
				resultStatu = "关闭退货交易";
				break;
			case 16:
				resultStatu = "卖家同意退货";
				break;
			case 17:
				resultStatu = "卖家拒绝退货";
				break;
			case 18:
				resultStatu = "等待买家退货";
				break;
			case 19:
				resultStatu = "卖家已退款";
				break;
			case 20:
				resultStatu = "卖家拒绝退款";
				break;
			case 21:
				resultStatu = "下单失败";
				break;
			case 22:
				resultStatu = "邮局代收";
				break;
			case 23:
				resultStatu = "邮局受理";
				break;
			// An unlisted service status code also leaves the label empty.
			default:
				break;
			}
		}else{
		    resultStatu = "初始订单";
		}
		return resultStatu;
	}
	
	/**等待数据的显示进度条*/
	private void showWaitDialog() {
		// Each call creates a new dialog and stores it in loadDialog. Any tab Handler dismisses
		// the dialog in this field when its reply arrives.
		loadDialog = new LoadingDialog(getActivity());
		// Touching outside does not close the dialog; only a tab reply removes it.
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
	}
	/**
	 * 订单适配器
	 */
	
	public class OrderItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<OrderItem> list;
		private Context context;
		private int id;

		/**
		 * Keeps a reference to the list passed in. The Handlers give each reply a new list and a
		 * new adapter, so an adapter's list is never changed after it is built.
		 */
		public OrderItemAdapter(Context context, List<OrderItem> list,boolean addmore,int id) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.context=context;
			this.id = id;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Recycled rows are reused as they are. Every text and listener below is set again on
			// each call, but the button visibility is changed only in the cases of the order-type
			// switch.
			View view=convertView;
			if(view==null){
				view=inflater.inflate(R.layout.mall_user_center_listitem2, parent, false);
			}
			TextView name=(TextView)view.findViewById(R.id.mall_user_center_listitem_sellerName);
			final TextView status = (TextView)view.findViewById(R.id.mall_user_center_listitem_sellerStatus);
			TextView orderNum = (TextView) view.findViewById(R.id.mall_user_center_listitem_orderNumber);
			TextView orderOrigin = (TextView) view.findViewById(R.id.mall_user_center_listitem_orderOrigin);
			TextView totalNum = (TextView) view.findViewById(R.id.mall_user_center_listitem_totalNum);
			TextView totalFee = (TextView) view.findViewById(R.id.mall_user_center_listitem_totalGoods);
			TextView transFee = (TextView) view.findViewById(R.id.mall_user_center_listitem_totalPrice);
			TextView ordertime = (TextView) view.findViewById(R.id.mall_user_center_listitem_ordertime);

			ListView listview = (ListView) view.findViewById(R.id.mall_user_center_listitem_listview);
			final Button commit = (Button) view.findViewById(R.id.mall_user_center_listitem_commit);
			final Button cancel = (Button) view.findViewById(R.id.mall_user_center_listitem_cancel);

			name.setText(list.get(position).getSellerName());//设置店铺名称
			orderNum.setText("订单："+list.get(position).getOrderNum());//设置订单号
			// orderFrom codes "2", "1" and "0" choose the source label. Any other value leaves the
			// TextView's current text unchanged.
			if(list.get(position).getOrderFrom().equals("2")){
				orderOrigin.setText("来源：手机");//设置订单来源
			}else if(list.get(position).getOrderFrom().equals("1")){
				orderOrigin.setText("来源：PC");//设置订单来源
			}else if(list.get(position).getOrderFrom().equals("0")){
				orderOrigin.setText("来源：奶牛");//设置订单来源
			}
			  
			/**设置时间*/
			String ymd = date.format(new Date(list.get(position).getCreateDate()));	
			String hms = time.format(new Date(list.get(position).getCreateTime()));
			ordertime.setText(ymd + "  " + hms);
			// An empty fee is shown as 0.00; any other value must parse as a double. For example,
			// a fee of "8" is shown as "￥8.00".
			if(!list.get(position).getTransFee().equals("")){
				transFee.setText("￥"+df.format(Double.parseDouble(list.get(position).getTransFee())));//设置运费
			}else{
				transFee.setText("￥"+df.format(0));//设置运费
			}
			
			/** 计算商品总数量 */
			Double TotalgoodsPrice = 0.00;//总额
			Double TotalgoodsCount = 0.00;//总数量
			Double count;
			// Adds up the item count, counting any quantity with a fraction as one. For example,
			// quantities 2.0, 0.5 and 3.0 add up to 2 + 1 + 3 = 6.
			for (int i = 0; i < list.get(position).getGoodsList().size(); i++) {
				// 非整数数量按一件计
				if((new Double(list.get(position).getGoodsList().get(i).getNumber_1())).intValue() <list.get(position).getGoodsList().get(i).getNumber_1()){
					 count = 1.00;
				}else{
					 count = list.get(position).getGoodsList().get(i).getNumber_1();
				}
				TotalgoodsCount = TotalgoodsCount + count;
			}
			// intValue drops the fraction of the sum, although the loop above only ever adds whole
			// numbers.
			totalNum.setText("共"+new Double(TotalgoodsCount).intValue()+"件商品");
			/** 计算商品总额 */
			for (int i = 0; i < list.get(position).getGoodsList().size(); i++) {
				// The total uses the raw quantity, fraction included, and is computed here rather
				// than read from the order's total field. For example, 12.5 × 2 + 3.0 × 0.5 gives
				// 26.5, and a fee of "8" then makes "￥34.50".
				TotalgoodsPrice =  (list.get(position).getGoodsList().get(i).getPrice_1()				
						* list.get(position).getGoodsList().get(i).getNumber_1()) +  TotalgoodsPrice;
			}
			if(!list.get(position).getTransFee().equals("")){
				TotalgoodsPrice = TotalgoodsPrice + Double.parseDouble(list.get(position).getTransFee());
				totalFee.setText("￥"+df.format(TotalgoodsPrice));
			}else{
				totalFee.setText("￥"+df.format(TotalgoodsPrice));
			}
			
			/** 适配器 */
			initListAdapter(listview,list.get(position).getGoodsList());
			
			// nowTime is the server time from the last successful reply of any tab, and payEndTime
			// is in minutes. For example, if an order was created at T with payEndTime 30 and
			// nowTime is T plus 40 minutes, then 2,400,000 − 1,800,000 = 600,000, which is
			// positive, so an unpaid order counts as expired.
			long timeFlag = (nowTime- (list.get(position).getCreateTime() + list.get(position).getPayEndTime()*60*1000));
			Log.v("TAG","时间判断值"+timeFlag);
			// Declared final so the button listeners below can compare the label at tap time; the
			// expired label blocks both paying and cancelling.
			final String type = getStatusType(list.get(position).getStatus(),list.get(position).getServiceStatus(),list.get(position).getPayStatus(),timeFlag);

			status.setText(type);
			
			/**判断哪种状态*/
			int ordertype = list.get(position).getOrderType();
		
			// Type 1 relabels the main button as pay, and types 2 and 4 hide both buttons. Type 3
			// hides cancel and shows the main button only when there is no service status, keeping
			// whatever label the button already has.
			switch (ordertype) {
			case 1:
				commit.setText("付款");//按钮显示待付款
				break;
			case 2://待发货不可取消
				cancel.setVisibility(View.GONE);
				commit.setVisibility(View.GONE);
				break;
			case 3://待收货可确定收货
				cancel.setVisibility(View.GONE);
				if(list.get(position).getServiceStatus()!=0){
					commit.setVisibility(View.GONE);
				}else{
					commit.setVisibility(View.VISIBLE);
				}
				break;
			case 4://待评价均不可见
				cancel.setVisibility(View.GONE);
				commit.setVisibility(View.GONE);
				break;
			}
			
			// The listener acts on the button's current label. A pay label starts payGoods unless
			// the order is expired, a confirm-receipt label asks first and then starts
			// confirmGoods, and a refund label only shows a toast. Any other label does nothing.
			commit.setOnClickListener(new OnClickListener() {//确定值
				@Override
				public void onClick(View v) {
					String content = commit.getText().toString();
					/**如果是付款按键*/
					if("付款".equals(content)){
						/**判断是否过期*/
						if(!"订单过期".equals(type)){
							// The request Runnables read ordernumber when they run, so it must be
							// set before the thread is started.
							ordernumber = list.get(position).getOrderNum();
							/**进行付款*/
							new Thread(payGoods).start();
						}else{
							ToastUtil.showToast(context, "该订单已过期");
						}
					}else if("确认收货".equals(content)){//如果是确认收货按键
						ordernumber = list.get(position).getOrderNum();//进行确认收货
						Log.v("TAG","此时的订单号是"+ordernumber);
						// The order number is stored before the dialog opens, and confirmGoods
						// reads it only after the user taps OK.
						new AlertDialog.Builder(getActivity())
						.setMessage("请你确保已收到宝贝？") // 设置提示信息
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置确定的按钮
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								new Thread(confirmGoods).start();
							}
						})
						.setNegativeButton("取消", null).show(); // 显示提示框
					}else if("退款".equals(content)){//如果是退款按键
						ToastUtil.showToast(context, "退款");
					}
				}
			});
			
			// Cancel stores the order number, refuses expired orders, and otherwise asks for
			// confirmation before starting cancelGoods, whose reply reloads the payment tab.
			cancel.setOnClickListener(new OnClickListener() {//订单取消监听
				@Override
				public void onClick(View v) {		
					ordernumber = list.get(position).getOrderNum();
					Log.v("TAG","此时的订单号是"+ordernumber);
					/**判断是否过期*/
					if(!"订单过期".equals(type)){
						new AlertDialog.Builder(getActivity())
						.setMessage("你确定要取消订单？") // 设置提示信息
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置确定的按钮
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								new Thread(cancelGoods).start();
							}
						})
						.setNegativeButton("取消", null).show(); // 显示提示框
					}else{
						ToastUtil.showToast(context, "该订单已过期");
					}
				}
			});
			return view;
		}

		/**
		 * 初始化订单的商品信息
		 * 
		 * @param lv
		 * @param list
		 */
		private void initListAdapter(ListView lv, List<Commodity> list) {
             // Each order row gets its own adapter for that order's goods, shown in a nested list
             // inside the row.
             OrderItemListAdapter adapter=new OrderItemListAdapter(context, list);
             lv.setAdapter(adapter);
             
			/** 高度 */
			MeasureHeight.setListViewHeightBasedOnChildren(lv);
		}
	}
	/**
	 * 订单商品适配器 */
	 
	public class OrderItemListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Commodity> list;
		/**
		 * Created on the first row that needs an image and reused for all later rows of this
		 * adapter.
		 */
		private ImageDownloader mDownloader;
		public OrderItemListAdapter(Context context,List<Commodity> list) {
			inflater=LayoutInflater.from(context);
			this.list=list;
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.mall_user_center_listitem_list2,
						parent, false);
			}
			TextView name = (TextView) view
					.findViewById(R.id.mall_user_center_listitem_name);
			TextView detail = (TextView) view
					.findViewById(R.id.mall_user_center_listitem_detail);
			TextView price = (TextView) view
					.findViewById(R.id.mall_user_center_listitem_price);
			TextView num = (TextView) view
					.findViewById(R.id.mall_user_center_listitem_num);
			ImageView pic = (ImageView) view
					.findViewById(R.id.mall_user_center_listitem_pic);
			
			name.setText(list.get(position).getName());
			price.setText(""+df.format(list.get(position).getPrice_1()));
			// A whole quantity is shown without decimals and a fractional one as the double. For
			// example, 2.0 is shown as "X2" and 0.5 as "X0.5".
			if((new Double(list.get(position).getNumber_1())).intValue() <list.get(position).getNumber_1()){
				num.setText("X" + list.get(position).getNumber_1());
			}else{
				num.setText("X" + (new Double(list.get(position).getNumber_1())).intValue());
			}
			String imgPath = list.get(position).getPicturePath();
			List<String> keysList = list.get(position).getKeyList();//key值
			List<String> ValueList = list.get(position).getValueList();//Value值集合
			// Builds one "key:value" line per goodsInfo entry, each ending in a newline. The key
			// and value lists are filled together in the Handlers, so they have the same length.
			// For example, color=red and size=L give "color:red\nsize:L\n".
			String detailContext = "";
			  for(int i=0;i<keysList.size();i++){
				  
				  detailContext = detailContext + keysList.get(i)+":"+ValueList.get(i)+ "\n";
			  }

			detail.setText(detailContext);//设置详情
			
			// The tag lets the download callback find this image view again by URL. The callback
			// then clears the tag to "", so a later callback for the same URL no longer matches
			// this view.
			pic.setTag(imgPath);
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			if (mDownloader != null) {
				mDownloader.imageDownload(imgPath, pic, "/minelio", getActivity(),
						new OnImageDownload() {
							@Override
							public void onDownloadSucc(final Bitmap bitmap,
									final String c_url, final ImageView mimageView) {
								/* 结果返回执行 */
								ImageView imageView = (ImageView)pullView.findViewWithTag(c_url);
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
									imageView.setTag("");
								}
							}
						});
			}
			
			
			return view;
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	/**为订单界面加载数据*/
	
	/**待付款*/
	Runnable getview0Data = new Runnable() {//调用
		// Runs on a worker thread and reads currenPagecount0 at that moment. It sends pageInfo
		// with currenPage and pageSize 10 (both as strings), a status filter whose key spelling is
		// kept exactly as the server receives it, and the user id and role, to the
		// R.string.usercenter address. The raw reply string goes to handlegetview0Data.
		public void run() {
			//   请求地址
			//   请求的参数
			//  currenPage:1,pageSize:10
			String page = currenPagecount0 + "";
			String pageSize ="10";
			// put only throws JSONException for an invalid value, such as a non-finite number or a
			// null key; with these strings the catch just prints.
			JSONObject paging = new JSONObject(); 
			try {
				paging.put("currenPage", page);
				paging.put("pageSize", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//status:{value:'payStatus=0&servicStatus=0'}    

			JSONObject statusString = new JSONObject(); 
			try {
				statusString.put("value", "payStatus=0&servicStatus=0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request carries four keys: userId, roleType, status and pageInfo. The last two
			// are JSON text nested inside string values.
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("userId", loginId );
			Log.v("TAG","传入的用户id" + loginId );
			map.put("roleType", roletypeId );
			Log.v("TAG","传入的角色" + roletypeId );
			map.put("status", statusString.toString());
			Log.v("TAG","传入的状态" + statusString.toString());
			map.put("pageInfo", paging.toString());
			Log.v("TAG","拼接的JSon" + paging.toString());
			String resbody = PhoneChargeUtil.getWebInfo(getString(R.string.usercenter), map);
			Message msg = new Message();

			msg.obj = resbody;
			// handleMessage runs on the Handler's looper thread (the one that created this
			// fragment), so all parsing and view changes happen there and not on this worker.
			handlegetview0Data.sendMessage(msg);
			Log.v("TAG","v0下载的Json"+resbody);
		}

	};
	/**handle执行的方法*/
	Handler handlegetview0Data = new Handler() {
		

		// Handles the payment tab's reply. It dismisses the dialog, returns if the fragment is
		// detached, ends the pull animation when this tab is shown, and then parses. On status 200
		// it stores the total and server time, rebuilds list_needPay from the reply, and rebinds
		// the adapter only if the tab is still shown. A null reply changes nothing beyond those
		// first steps.
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
		    if (loadDialog!=null) {
				loadDialog.dismiss();
			}
			// After the user has left (the fragment is detached) the reply has no screen.
			if (getActivity() == null) {
				return;
			}
			// Every reply for the tab shown ends its pull animation, a failed one too.
			if(0 == fromBtn){
				pullView.onRefreshComplete();
			}
			try {
				if (resbody != null) {
					JSONObject obj = new JSONObject(resbody);
					// optInt gives 0 for a missing status, and optString gives "" for a missing
					// message, so a reply without them ends in the toast branch.
					int status = obj.optInt("status");
					String message = obj.optString("message");
					if (status == 200) {
						JSONObject obj3 = obj.getJSONObject("result");
						totalcount0 = obj3.getInt("totalCount");
						// nowTime is shared by all tabs; getView measures every order's pay
						// deadline against the latest value set by any Handler.
						nowTime = obj3.getLong("nowTime");//系统当前时间
						JSONArray array = obj3.getJSONArray("list");
						// A new list is built for each reply. If a JSONException is thrown partway
						// through, list_needPay keeps the orders parsed up to that point and no
						// adapter is set.
						list_needPay = new ArrayList<OrderItem>();
						
						for (int i = 0; i < array.length(); i++) {
							OrderItem orderItem=new OrderItem();
							JSONObject obj4 = array.getJSONObject(i);
							String SellerName = obj4.getString("saleName");
							String OrderNum = obj4.getString("ordersNo");
							String OrderFrom = obj4.getString("orderFrom");
							Double GoodsTotalPrice = obj4.getDouble("total");
							String GoodsTransFee = obj4.getString("expressMoney");
							// The type is fixed by the tab, not read from the reply; getView uses
							// it to choose which buttons to show.
							int type = 1;//待付款订单
							int OneStatus = obj4.getInt("status");//订单状态
							int ServiceStatus = obj4.getInt("serviceStatus");
							int PayStatus = obj4.getInt("payStatus");
							long CreateTime = obj4.getLong("createTime");
							long CreateDate = obj4.getLong("createDate");
							
							long PayEndTime = obj4.getLong("payEndTime");
							orderItem.setSellerName(SellerName);
							orderItem.setOrderNum(OrderNum);
							orderItem.setOrderFrom(OrderFrom);
							orderItem.setTotalFee(GoodsTotalPrice);
							orderItem.setTransFee(GoodsTransFee);
							orderItem.setOrderType(type);
							orderItem.setStatus(OneStatus);
							orderItem.setServiceStatus(ServiceStatus);
							orderItem.setPayStatus(PayStatus);
							orderItem.setCreateDate(CreateDate);
							orderItem.setCreateTime(CreateTime);
				            orderItem.setPayEndTime(PayEndTime);
							JSONArray array2 = obj4.getJSONArray("ordersItemList");
							
							
							List<Commodity> goodsList = new ArrayList<Commodity>();//商品集合
							for (int j = 0; j < array2.length(); j++) {
								Commodity commodity = new Commodity();
								JSONObject obj5 = array2.getJSONObject(j);
								String goodsName = obj5.getString("title");//商品
								Double goodsPrice = obj5.getDouble("nowPrice");//单价
								Double goodsCount = obj5.getDouble("number");//数量
								String goodsimageUrl = obj5.getString("imageUrl");
							    
								JSONObject obj6 = obj5.getJSONObject("goodsInfo");
								List<String> keyList=new ArrayList<String>();//key值
								List<String> valueList=new ArrayList<String>();//Value值集合
								// Every goodsInfo entry is read as a string, in iterator order,
								// into parallel key and value lists for the goods adapter.
								Iterator<?> keys =  obj6.keys(); 
								while(keys.hasNext()){  
								    /** 
								      * 得到json 类型的 key值  
								      */   
								    String key = (String) keys.next();  
								    Log.v("TAG","解析的商品信息名称"+key);
								    keyList.add(key);
								    /**  
								     *   key值 Value 值  
								      */   
								    String value = obj6.getString(key);   
								    Log.v("TAG","解析的商品信息具体内容"+value);
								    valueList.add(value);
								}
								
								commodity.setName(goodsName);
								commodity.setPrice_1(goodsPrice);
								commodity.setNumber_1(goodsCount);
								commodity.setPicturePath(goodsimageUrl);
								
								commodity.setKeyList(keyList);
								commodity.setValueList(valueList);
								
								goodsList.add(commodity);
							}
							orderItem.setGoodsList(goodsList);
							list_needPay.add(orderItem);
						}
						Log.v("TAG","v0解析完JSon后的数据" + String.valueOf(list_needPay));
						// When the user has moved to another tab, the list is still updated but
						// not shown; it is shown the next time this tab loads.
						if(0 == fromBtn){
							OrderItemAdapter adapter = new OrderItemAdapter(getActivity(), list_needPay, false,0);
							pullView.setAdapter(adapter);
							pullView.onRefreshComplete();
						}
						
						/**判断是否停留在底部*/
						if (bottomFlag0) {
							if ((totalcount0 % 10) == 0) {
								pullView.getRefreshableView().setSelection(10);
								bottomFlag0 = false;
							} else {
								pullView.getRefreshableView().setSelection(totalcount0 % 10);
								bottomFlag0 = false;
							}
						}
					} else {
						// A non-200 reply keeps the previous list and shows the server's message
						// after the apology prefix.
						ToastUtil.showToast(getActivity(), "对不起," + message);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
		}
	};
	
	/**待发货*/
	Runnable getview1Data = new Runnable() {//调用
		// Same request as getview0Data, but for the shipment tab: it reads currenPagecount1 and
		// sends its own status filter, and the reply goes to handlegetview1Data.
		public void run() {
			//   请求地址
			//   请求的参数
			//  currenPage:1,pageSize:10
			String page = currenPagecount1 + "";
			String pageSize ="10";
			JSONObject paging = new JSONObject(); 
			try {
				paging.put("currenPage", page);
				paging.put("pageSize", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject statusString = new JSONObject(); 
			try {
				statusString.put("value", "buyerComplexStatus=5");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("userId", loginId );
			Log.v("TAG","传入的用户id" + loginId );
			map.put("roleType", roletypeId );
			Log.v("TAG","传入的角色" + roletypeId );
			map.put("status", statusString.toString());
			Log.v("TAG","传入的状态" + statusString.toString());
			map.put("pageInfo", paging.toString());
			Log.v("TAG","拼接的JSon" + paging.toString());
			String resbody = PhoneChargeUtil.getWebInfo(getString(R.string.usercenter), map);
			Message msg = new Message();

			msg.obj = resbody;
			handlegetview1Data.sendMessage(msg);
			Log.v("TAG","v1下载的Json"+resbody);
		}

	};
	/**handle执行的方法*/
	Handler handlegetview1Data = new Handler() {
		

		// Same steps as the payment Handler, using fromBtn 1, totalcount1, list_needSend and
		// bottomFlag1.
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
		    if (loadDialog!=null) {
				loadDialog.dismiss();
			}
			// After the user has left (the fragment is detached) the reply has no screen.
			if (getActivity() == null) {
				return;
			}
			// Every reply for the tab shown ends its pull animation, a failed one too.
			if(1 == fromBtn){
				pullView.onRefreshComplete();
			}
			try {
				if (resbody != null) {
					JSONObject obj = new JSONObject(resbody);
					int status = obj.optInt("status");
					String message = obj.optString("message");
					if (status == 200) {
						JSONObject obj3 = obj.getJSONObject("result");
						totalcount1 = obj3.getInt("totalCount");
						nowTime = obj3.getLong("nowTime");
						JSONArray array = obj3.getJSONArray("list");
						list_needSend = new ArrayList<OrderItem>();
						
						for (int i = 0; i < array.length(); i++) {
							OrderItem orderItem=new OrderItem();
							JSONObject obj4 = array.getJSONObject(i);
							String SellerName = obj4.getString("saleName");
							String OrderNum = obj4.getString("ordersNo");
							String OrderFrom = obj4.getString("orderFrom");
							Double GoodsTotalPrice = obj4.getDouble("total");//总价
							String GoodsTransFee = obj4.getString("expressMoney");//快递费
							// Type 2 rows hide both action buttons in getView.
							int type = 2;//待发货订单
							int OneStatus = obj4.getInt("status");
							int ServiceStatus = obj4.getInt("serviceStatus");
							int PayStatus = obj4.getInt("payStatus");
							long CreateTime = obj4.getLong("createTime");
							long CreateDate = obj4.getLong("createDate");
							
							long PayEndTime = obj4.getLong("payEndTime");
							orderItem.setSellerName(SellerName);
							orderItem.setOrderNum(OrderNum);
							orderItem.setOrderFrom(OrderFrom);
							orderItem.setTotalFee(GoodsTotalPrice);
							orderItem.setTransFee(GoodsTransFee);
							orderItem.setOrderType(type);
							orderItem.setStatus(OneStatus);
							orderItem.setServiceStatus(ServiceStatus);
							orderItem.setPayStatus(PayStatus);
							orderItem.setCreateDate(CreateDate);
							orderItem.setCreateTime(CreateTime);
				            orderItem.setPayEndTime(PayEndTime);
							JSONArray array2 = obj4.getJSONArray("ordersItemList");
							
							
							List<Commodity> goodsList = new ArrayList<Commodity>();//商品集合
							for (int j = 0; j < array2.length(); j++) {
								Commodity commodity = new Commodity();
								JSONObject obj5 = array2.getJSONObject(j);
								String goodsName = obj5.getString("title");//商品
								Double goodsPrice = obj5.getDouble("nowPrice");//单价
								Double goodsCount = obj5.getDouble("number");//数量
								String goodsimageUrl = obj5.getString("imageUrl");
							    
								JSONObject obj6 = obj5.getJSONObject("goodsInfo");
								List<String> keyList=new ArrayList<String>();//key值
								List<String> valueList=new ArrayList<String>();//Value值集合
								Iterator<?> keys =  obj6.keys(); 
								while(keys.hasNext()){  
								    /** 
								      * 得到json 类型的 key值  
								      */   
								    String key = (String) keys.next();  
								    Log.v("TAG","解析的商品信息名称"+key);
								    keyList.add(key);
								    /**  
								     *   key值 Value 值  
								      */   
								    String value = obj6.getString(key);   
								    Log.v("TAG","解析的商品信息具体内容"+value);
								    valueList.add(value);
								}
								
								commodity.setName(goodsName);
								commodity.setPrice_1(goodsPrice);
								commodity.setNumber_1(goodsCount);
								commodity.setPicturePath(goodsimageUrl);
								
								commodity.setKeyList(keyList);
								commodity.setValueList(valueList);
								
								goodsList.add(commodity);
							}
							orderItem.setGoodsList(goodsList);
							list_needSend.add(orderItem);
						}
						Log.v("TAG","v1解析完JSon后的数据" + String.valueOf(list_needSend));
						if(1 == fromBtn){
							OrderItemAdapter adapter = new OrderItemAdapter(getActivity(), list_needSend, false,1);
							pullView.setAdapter(adapter);
							pullView.onRefreshComplete();
						}
						
						/**判断是否停留在底部*/
						if (bottomFlag1) {
							if ((totalcount1 % 10) == 0) {
								pullView.getRefreshableView().setSelection(10);
								bottomFlag1 = false;
							} else {
								pullView.getRefreshableView().setSelection(totalcount1 % 10);
								bottomFlag1 = false;
							}
						}
						
					} else {
						ToastUtil.showToast(getActivity(), "对不起," + message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
		}
	};
	
	/**待收货*/
	Runnable getview2Data = new Runnable() {//调用
		// Same request as getview0Data, but for the receipt tab: it reads currenPagecount2 and
		// sends its own status filter, and the reply goes to handlegetview2Data.
		public void run() {
			//   请求地址
			//   请求的参数
			//  currenPage:1,pageSize:10
			String page = currenPagecount2 + "";
			String pageSize ="10";
			JSONObject paging = new JSONObject(); 
			try {
				paging.put("currenPage", page);
				paging.put("pageSize", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject statusString = new JSONObject(); 
			try {
				statusString.put("value", "status=5");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("userId", loginId );
			Log.v("TAG","传入的用户id" + loginId );
			map.put("roleType", roletypeId );
			Log.v("TAG","传入的角色" + roletypeId );
			map.put("status", statusString.toString());
			Log.v("TAG","传入的状态" + statusString.toString());
			map.put("pageInfo", paging.toString());
			Log.v("TAG","拼接的JSon" + paging.toString());
			String resbody = PhoneChargeUtil.getWebInfo(getString(R.string.usercenter), map);
			Message msg = new Message();

			msg.obj = resbody;
			handlegetview2Data.sendMessage(msg);
			Log.v("TAG","v2下载的Json"+resbody);
		}

	};
	/**handle执行的方法*/
	Handler handlegetview2Data = new Handler() {
		

		// Same steps as the payment Handler, using fromBtn 2, totalcount2, list_needReceive and
		// bottomFlag2. This is also the reply that confirming receipt ends up reloading.
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
		    if (loadDialog!=null) {
				loadDialog.dismiss();
			}
			// After the user has left (the fragment is detached) the reply has no screen.
			if (getActivity() == null) {
				return;
			}
			// Every reply for the tab shown ends its pull animation, a failed one too.
			if(2 == fromBtn){
				pullView.onRefreshComplete();
			}
			try {
				if (resbody != null) {
					JSONObject obj = new JSONObject(resbody);
					int status = obj.optInt("status");
					String message = obj.optString("message");
					if (status == 200) {
						JSONObject obj3 = obj.getJSONObject("result");
						totalcount2 = obj3.getInt("totalCount");
						nowTime = obj3.getLong("nowTime");
						JSONArray array = obj3.getJSONArray("list");
						list_needReceive = new ArrayList<OrderItem>();//订单集合
						
						for (int i = 0; i < array.length(); i++) {
							OrderItem orderItem=new OrderItem();
							JSONObject obj4 = array.getJSONObject(i);
							String SellerName = obj4.getString("saleName");
							String OrderNum = obj4.getString("ordersNo");
							String OrderFrom = obj4.getString("orderFrom");
							Double GoodsTotalPrice = obj4.getDouble("total");//总价
							String GoodsTransFee = obj4.getString("expressMoney");//快递费
							// Type 3 rows show the main button only when the order has no service
							// status.
							int type = 3;//待收货订单
							int OneStatus = obj4.getInt("status");
							int ServiceStatus = obj4.getInt("serviceStatus");
							int PayStatus = obj4.getInt("payStatus");
							long CreateTime = obj4.getLong("createTime");
							long CreateDate = obj4.getLong("createDate");
							
							long PayEndTime = obj4.getLong("payEndTime");
							orderItem.setSellerName(SellerName);
							orderItem.setOrderNum(OrderNum);
							orderItem.setOrderFrom(OrderFrom);
							orderItem.setTotalFee(GoodsTotalPrice);
							orderItem.setTransFee(GoodsTransFee);
							orderItem.setOrderType(type);
							orderItem.setStatus(OneStatus);
							orderItem.setServiceStatus(ServiceStatus);
							orderItem.setPayStatus(PayStatus);
							orderItem.setCreateDate(CreateDate);
							orderItem.setCreateTime(CreateTime);
				            orderItem.setPayEndTime(PayEndTime);
							JSONArray array2 = obj4.getJSONArray("ordersItemList");
							
							
							List<Commodity> goodsList = new ArrayList<Commodity>();//商品集合
							for (int j = 0; j < array2.length(); j++) {
								Commodity commodity = new Commodity();
								JSONObject obj5 = array2.getJSONObject(j);
								String goodsName = obj5.getString("title");//商品
								Double goodsPrice = obj5.getDouble("nowPrice");//单价
								Double goodsCount = obj5.getDouble("number");//数量
								String goodsimageUrl = obj5.getString("imageUrl");
							    
								JSONObject obj6 = obj5.getJSONObject("goodsInfo");
								List<String> keyList=new ArrayList<String>();//key值
								List<String> valueList=new ArrayList<String>();//Value值集合
								Iterator<?> keys =  obj6.keys(); 
								while(keys.hasNext()){  
								    /** 
								      * 得到json 类型的 key值  
								      */   
								    String key = (String) keys.next();  
								    Log.v("TAG","解析的商品信息名称"+key);
								    keyList.add(key);
								    /**  
								     *   key值 Value 值  
								      */   
								    String value = obj6.getString(key);   
								    Log.v("TAG","解析的商品信息具体内容"+value);
								    valueList.add(value);
								}
								
								commodity.setName(goodsName);
								commodity.setPrice_1(goodsPrice);
								commodity.setNumber_1(goodsCount);
								commodity.setPicturePath(goodsimageUrl);
								
								commodity.setKeyList(keyList);
								commodity.setValueList(valueList);
								
								goodsList.add(commodity);
							}
							orderItem.setGoodsList(goodsList);
							list_needReceive.add(orderItem);
						}
						Log.v("TAG","v2解析完JSon后的数据" + String.valueOf(list_needReceive));
						if(2 == fromBtn){
							OrderItemAdapter adapter = new OrderItemAdapter(getActivity(), list_needReceive, false,2);
							pullView.setAdapter(adapter);
							pullView.onRefreshComplete();
						}
						
						/**判断是否停留在底部*/
						if (bottomFlag2) {
							if ((totalcount2 % 10) == 0) {
								pullView.getRefreshableView().setSelection(10);
								bottomFlag2 = false;
							} else {
								pullView.getRefreshableView().setSelection(totalcount2 % 10);
								bottomFlag2 = false;
							}
						}
					} else {
						ToastUtil.showToast(getActivity(), "对不起," + message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	
	/**待评价*/
	Runnable getview3Data = new Runnable() {//调用
		// Same request as getview0Data, but for the review tab: it reads currenPagecount3 and
		// sends its own status filter, and the reply goes to handlegetview3Data.
		public void run() {
			//   请求地址
			//   请求的参数
			//  currenPage:1,pageSize:10
			String page = currenPagecount3 + "";
			String pageSize ="10";
			JSONObject paging = new JSONObject(); 
			try {
				paging.put("currenPage", page);
				paging.put("pageSize", pageSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject statusString = new JSONObject(); 
			try {
				statusString.put("value", "buyerComplexStatus=8");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("userId", loginId );
			Log.v("TAG","传入的用户id" + loginId );
			map.put("roleType", roletypeId );
			Log.v("TAG","传入的角色" + roletypeId );
			map.put("status", statusString.toString());
			Log.v("TAG","传入的状态" + statusString.toString());
			map.put("pageInfo", paging.toString());
			Log.v("TAG","拼接的JSon" + paging.toString());
			String resbody = PhoneChargeUtil.getWebInfo(getString(R.string.usercenter), map);
			Message msg = new Message();

			msg.obj = resbody;
			handlegetview3Data.sendMessage(msg);
			Log.v("TAG","v3下载的Json"+resbody);
		}

	};
	/**handle执行的方法*/
	Handler handlegetview3Data = new Handler() {
		

		// Same steps as the payment Handler, using fromBtn 3, totalcount3, list_needComment and
		// bottomFlag3.
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
		    if (loadDialog!=null) {
				loadDialog.dismiss();
			}
			// After the user has left (the fragment is detached) the reply has no screen.
			if (getActivity() == null) {
				return;
			}
			// Every reply for the tab shown ends its pull animation, a failed one too.
			if(3 == fromBtn){
				pullView.onRefreshComplete();
			}
			try {
				if (resbody != null) {
					JSONObject obj = new JSONObject(resbody);
					int status = obj.optInt("status");
					String message = obj.optString("message");
					if (status == 200) {
						JSONObject obj3 = obj.getJSONObject("result");
						totalcount3 = obj3.getInt("totalCount");
						nowTime = obj3.getLong("nowTime");
						JSONArray array = obj3.getJSONArray("list");
						list_needComment = new ArrayList<OrderItem>();
						
						for (int i = 0; i < array.length(); i++) {
							OrderItem orderItem=new OrderItem();
							JSONObject obj4 = array.getJSONObject(i);
							String SellerName = obj4.getString("saleName");
							String OrderNum = obj4.getString("ordersNo");
							String OrderFrom = obj4.getString("orderFrom");
							Double GoodsTotalPrice = obj4.getDouble("total");//总价
							String GoodsTransFee = obj4.getString("expressMoney");//快递费
							// Type 4 rows hide both action buttons in getView.
							int type = 4;//待评价订单
							int OneStatus = obj4.getInt("status");
							int ServiceStatus = obj4.getInt("serviceStatus");
							int PayStatus = obj4.getInt("payStatus");
							long CreateTime = obj4.getLong("createTime");
							long CreateDate = obj4.getLong("createDate");
							
							long PayEndTime = obj4.getLong("payEndTime");
							orderItem.setSellerName(SellerName);
							orderItem.setOrderNum(OrderNum);
							orderItem.setOrderFrom(OrderFrom);
							orderItem.setTotalFee(GoodsTotalPrice);
							orderItem.setTransFee(GoodsTransFee);
							orderItem.setOrderType(type);
							orderItem.setStatus(OneStatus);
							orderItem.setServiceStatus(ServiceStatus);
							orderItem.setPayStatus(PayStatus);
							orderItem.setCreateDate(CreateDate);
							orderItem.setCreateTime(CreateTime);
				            orderItem.setPayEndTime(PayEndTime);
							JSONArray array2 = obj4.getJSONArray("ordersItemList");
							
							
							List<Commodity> goodsList = new ArrayList<Commodity>();//商品集合
							for (int j = 0; j < array2.length(); j++) {
								Commodity commodity = new Commodity();
								JSONObject obj5 = array2.getJSONObject(j);
								String goodsName = obj5.getString("title");//商品
								Double goodsPrice = obj5.getDouble("nowPrice");//单价
								Double goodsCount = obj5.getDouble("number");//数量
								String goodsimageUrl = obj5.getString("imageUrl");
							    
								JSONObject obj6 = obj5.getJSONObject("goodsInfo");
								List<String> keyList=new ArrayList<String>();//key值
								List<String> valueList=new ArrayList<String>();//Value值集合
								Iterator<?> keys =  obj6.keys(); 
								while(keys.hasNext()){  
								    /** 
								      * 得到json 类型的 key值  
								      */   
								    String key = (String) keys.next();  
								    Log.v("TAG","解析的商品信息名称"+key);
								    keyList.add(key);
								    /**  
								     *   key值 Value 值  
								      */   
								    String value = obj6.getString(key);   
								    Log.v("TAG","解析的商品信息具体内容"+value);
								    valueList.add(value);
								}
								
								commodity.setName(goodsName);
								commodity.setPrice_1(goodsPrice);
								commodity.setNumber_1(goodsCount);
								commodity.setPicturePath(goodsimageUrl);
								
								commodity.setKeyList(keyList);
								commodity.setValueList(valueList);
								
								goodsList.add(commodity);
							}
							orderItem.setGoodsList(goodsList);
							list_needComment.add(orderItem);
						}
						Log.v("TAG","v3解析完JSon后的数据" + String.valueOf(list_needComment));
						if(3 == fromBtn){
							OrderItemAdapter adapter = new OrderItemAdapter(getActivity(), list_needComment, false,3);
							pullView.setAdapter(adapter);
							pullView.onRefreshComplete();
						}
						
						/**判断是否停留在底部*/
						if (bottomFlag3) {
							if ((totalcount3 % 10) == 0) {
								pullView.getRefreshableView().setSelection(10);
								bottomFlag3 = false;
							} else {
								pullView.getRefreshableView().setSelection(totalcount3 % 10);
								bottomFlag3 = false;
							}
						}
					} else {
						ToastUtil.showToast(getActivity(), "对不起," + message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
    /**支付商品方法*/
    private String ordernumber = null;
    Runnable payGoods = new Runnable() {//调用
		// Sends the stored order number as orderNoCodes, with an empty originUrl, to the
		// R.string.usercenterpay address. The reply goes to handlepayGoods.
		public void run() {
			//   请求地址
			//   请求的参数
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orderNoCodes", ordernumber);
			Log.v("TAG","传入的订单号" + ordernumber);
			map.put("originUrl", "");

			String resbody = PhoneChargeUtil.getWebInfo(getString(R.string.usercenterpay), map);
			Log.v("TAG","支付的json" + resbody);
			Message msg = new Message();

			msg.obj = resbody;
			handlepayGoods.sendMessage(msg);
		}

	};
	/**handle执行的方法*/
	Handler handlepayGoods = new Handler() {
		

		// Whatever the payment result, this reloads the payment tab and sets fromBtn to 0 so that
		// reply may rebuild the list in pullView. On status 200 with a non-empty journalCode it
		// opens MallPay; on any other status it shows the server's message.
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			// After the user has left (the fragment is detached) nothing is reloaded or shown.
			if (getActivity() == null) {
				return;
			}
			/**刷新系统界面*/
			new Thread(getview0Data).start();
			
			fromBtn = 0;
			
			if (resbody != null) {
				try {
					JSONObject obj = new JSONObject(resbody);
					// getInt throws when status is missing; the catch below then prints it, and no
					// screen or toast follows.
					int status = obj.getInt("status");
					Log.v("TAG","status:"+status);
					String message = obj.optString("message");
					if (status == 200) {//成功调起收银台
						// getString returns the text of the result whether it is a nested object
						// or a string holding JSON, and both forms parse on the next line.
						String resbody2 = obj.getString("result");
						Log.v("TAG","result:"+resbody2);
						JSONObject obj2 = new JSONObject(resbody2);
						String journalCode = obj2.getString("journalCode");
						Log.v("TAG","journalCode:"+journalCode);
						// An empty journalCode opens nothing and shows no message.
						if(journalCode.length() > 0){
							Intent intent = new Intent(getActivity(), MallPay.class);
							intent.putExtra("journalCode", journalCode);
							getActivity().startActivity(intent);
						}
					} else {
						ToastUtil.showToast(getActivity(), "对不起," + message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
	};
	
    /**取消订单方法*/
    Runnable cancelGoods = new Runnable() {//调用
		// Sends userId, roleType, loginName and the stored order number as ordersNo to the
		// R.string.usercentercancel address. The reply goes to handleCancelGoods.
		public void run() {
			//   请求地址
			//   请求的参数
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", loginId );
			Log.v("TAG","传入的用户id" + loginId );
			map.put("roleType", roletypeId );
			Log.v("TAG","传入的角色" + roletypeId );
			map.put("loginName", loginName );
			Log.v("TAG","传入的用户名(分页信息)" + loginName );
			map.put("ordersNo", ordernumber);
			Log.v("TAG","传入的订单号" + ordernumber);

			String resbody = PhoneChargeUtil.getWebInfo(getString(R.string.usercentercancel), map);
			Message msg = new Message();

			msg.obj = resbody;
			handleCancelGoods.sendMessage(msg);
			Log.v("TAG","取消订单的json" + resbody);
		}

	};
	/**handle执行的方法*/
	Handler handleCancelGoods = new Handler() {
		

		// A cancel reply always reloads the pay tab (while the screen is there), since cancel is
		// offered only there.
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			// After the user has left (the fragment is detached) nothing is reloaded or shown.
			if (getActivity() == null) {
				return;
			}
			/**刷新系统界面*/
			new Thread(getview0Data).start();
			fromBtn = 0;
			if (resbody != null) {
				try {
					JSONObject obj = new JSONObject(resbody);
					int status = obj.getInt("status");
					if (status == 200) {//取消成功
						// getString throws if message is missing, and then no toast is shown.
						String message = obj.getString("message");
						ToastUtil.showToast(getActivity(), message);
					} else {
						ToastUtil.showToast(getActivity(), "操作失败" );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
	};
	
	/**确认收货方法*/
    Runnable confirmGoods = new Runnable() {//调用
		// Sends roleType, userId, the login name as account and the stored order number as orderNo
		// to the R.string.usercenterconfirm address. The reply goes to handleConfirmGoods.
		public void run() {
			//   请求地址
			//   请求的参数
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("roleType", roletypeId );
			Log.v("TAG","传入的角色" + roletypeId );
			map.put("userId", loginId );
			Log.v("TAG","传入的用户id" + loginId );
			map.put("account", loginName );
			Log.v("TAG","传入的用户名" + loginName );
			map.put("orderNo", ordernumber);
			Log.v("TAG","传入的订单号" + ordernumber);
            

			String resbody = PhoneChargeUtil.getWebInfo(getString(R.string.usercenterconfirm), map);
			Message msg = new Message();
			msg.obj = resbody;
			handleConfirmGoods.sendMessage(msg);
			Log.v("TAG","确认收货的json" + resbody);
		}

	};
	/**handle执行的方法*/
	Handler handleConfirmGoods = new Handler() {
		

		// Whatever the result, this reloads the receipt tab and sets fromBtn to 2. It then shows
		// the server's message on status 200, or a fixed failure text otherwise.
		public void handleMessage(Message msg) {
			String resbody = (String) msg.obj;
			// After the user has left (the fragment is detached) nothing is reloaded or shown.
			if (getActivity() == null) {
				return;
			}
			/**刷新系统界面*/
			new Thread(getview2Data).start();
			fromBtn = 2;
			if (resbody != null) {
				try {
					JSONObject obj = new JSONObject(resbody);
					int status = obj.getInt("status");
					if (status == 200) {//确认成功
						String message = obj.getString("message");
						ToastUtil.showToast(getActivity(), message);
					} else {
						ToastUtil.showToast(getActivity(), "操作失败" );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
	};
}
