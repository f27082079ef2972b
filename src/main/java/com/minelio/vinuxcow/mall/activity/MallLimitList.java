/*
 * Shows a flash-sale product list built from hard-coded Commodity rows, where the indexes held in
 * title mark section-header rows and every other row is a product. onCreate must call initView
 * first, because the later steps use pullView and shopCart. The activity and its inner adapter
 * share list and title, so header positions match in both. Tapping a product row opens the detail
 * screen. Tapping an active add button flies a small image from the button toward the cart and
 * then raises the badge count kept in buyNum.
 */
package com.minelio.vinuxcow.mall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城限时抢购
 */
public class MallLimitList extends Activity implements View.OnClickListener{
	private ImageButton back,
						search,
						user,
						more;
	
	private EditText et_search;
	
	private PullToRefreshListView pullView;
	
	/**
	 * Only passed to the adapter constructor; nothing in this class ever sets it, so it stays
	 * false.
	 */
	private boolean addmore;	//是否在末尾添加数据
	
	/**
	 * Adapter indexes of header rows; the adapter draws these with the title layout and click
	 * handling skips them.
	 */
	public List<Integer> title;
	
	public List<Commodity> list;
	
	private boolean isDetail;
	
	private ImageView shopCart;
	
	/**
	 * The overlay created for the latest setAnim call; each overlay is removed from the decor view
	 * when its animation ends.
	 */
	private ViewGroup anim_mask_layout;
	
	private ImageView buyImg;
	
	private ImageView shopCartRed;
	
	private LinearLayout tips;
	
	private TextView shopCartNum;
	
	/**
	 * Count of finished fly-to-cart animations; the badge shows it up to 99, then "99+".
	 */
	private int buyNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//强制竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_limits);
		initView();
		// Must run after initView, since it resizes pullView and toggles shopCart.
		initDataCharge();
		initAdapter();
		initPullList();
	}
	
	private void initAdapter(){
		MallLimitAdapter adapter = new MallLimitAdapter(MallLimitList.this, addmore, list, title);
		pullView.setAdapter(adapter);
	}
	
	private void initPullList(){
		pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isDetail = true;
				// Item click positions are tested against each header index plus one, so with
				// headers at 0 and 2, clicks at positions 1 and 3 open nothing and all others open
				// the detail screen.
				for(int i=0;i<title.size();i++){
					if(position == title.get(i)+1){
						isDetail = false;
						break;
					}else{
						isDetail = true;
					}
				}
				if(isDetail){
					Intent intent = new Intent(MallLimitList.this, MallDetailActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// Only a pull at the bottom of the list starts a refresh.
		pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both branches end the refresh at once, so the spinner closes without loading or
				// changing any rows.
				if(pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
					pullView.onRefreshComplete();
				}else if(pullView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					pullView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mall_limit_back:
			finish();
			break;

		case R.id.mall_limit_search:
			// The toast below appears whether or not the search text is empty.
			String str = et_search.getText().toString();
			if(!"".equals(str)){
				
			}
			ToastUtil.showToast(MallLimitList.this, "搜索中....");
			break;
		case R.id.mall_limit_more:
			// This case has no break and falls into default, which only breaks; the list screen is
			// finished after the category screen starts.
			Intent intent = new Intent(this, MallCategoryActivity.class);
			startActivity(intent);
			finish();
		default:
			break;
		}
	}
	
	private void initView(){
		back = (ImageButton) findViewById(R.id.mall_limit_back);
		back.setOnClickListener(this);
		
		search = (ImageButton) findViewById(R.id.mall_limit_search);
		search.setOnClickListener(this);
		
		user = (ImageButton) findViewById(R.id.mall_limit_user);
		user.setOnClickListener(this);
		
		more = (ImageButton) findViewById(R.id.mall_limit_more);
		more.setOnClickListener(this);
		
		et_search = (EditText) findViewById(R.id.et_mall_limit_search);
		
		pullView = (PullToRefreshListView) findViewById(R.id.lv_goodslist);
		
		shopCart = (ImageView) findViewById(R.id.mall_goods_trolley);
		
		shopCartRed = (ImageView) findViewById(R.id.mall_goods_trolley_red);
		
		shopCartNum = (TextView) findViewById(R.id.mall_goods_trolley_number);
		
		tips = (LinearLayout) findViewById(R.id.ll_mall_goods_tip);
		// INVISIBLE keeps the tip's space in the layout while hiding it.
		tips.setVisibility(View.INVISIBLE);
	}
	
	private void initDataCharge(){
		title = new ArrayList<Integer>();
		// Positions 0 and 2 match the "限时抢购" and "即将开始" rows added below; the two lists must
		// change together.
		title.add(0);
		title.add(2);
		list = new ArrayList<Commodity>();
		
		Commodity sh1 = new Commodity();
		sh1.setFrom("限时抢购");
		list.add(sh1);
		
		Commodity sh2 = new Commodity();
		sh2.setName("SKG 1370 圆织机  慢速挤压榨汁  每天一杯维生素果汁1");
		sh2.setRate("0.5%");
		sh2.setPrice("199.00");
		list.add(sh2);
		
		Commodity sh3 = new Commodity();
		sh3.setFrom("即将开始");
		list.add(sh3);
		
		Commodity sh4 = new Commodity();
		sh4.setName("SKG 1370 圆织机  慢速挤压榨汁  每天一杯维生素果汁2");
		sh4.setRate("0.6%");
		sh4.setPrice("299.00");
		// cartType "2" makes the adapter show the disabled "ready" button instead of an add
		// button.
		sh4.setCartType("2");
		list.add(sh4);
		
		Commodity sh6 = new Commodity();
		sh6.setName("SKG 1370 圆织机  慢速挤压榨汁  每天一杯维生素果汁3");
		sh6.setRate("0.7%");
		sh6.setPrice("399.00");
		sh6.setCartType("2");
		list.add(sh6);
		
		Commodity sh7 = new Commodity();
		sh7.setName("SKG 1370 圆织机  慢速挤压榨汁  每天一杯维生素果汁4");
		sh7.setRate("0.7%");
		sh7.setPrice("399.00");
		sh7.setCartType("2");
		list.add(sh7);
		
		Commodity sh8 = new Commodity();
		sh8.setName("SKG 1370 圆织机  慢速挤压榨汁  每天一杯维生素果汁5");
		sh8.setRate("0.7%");
		sh8.setPrice("399.00");
		sh8.setCartType("2");
		list.add(sh8);
		
		Commodity sh9 = new Commodity();
		sh9.setName("SKG 1370 圆织机  慢速挤压榨汁  每天一杯维生素果汁6");
		sh9.setRate("0.7%");
		sh9.setPrice("399.00");
		sh9.setCartType("2");
		list.add(sh9);
		
		float scale = getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams params = pullView.getLayoutParams();
		// Gives the list room for every row: 50 dp plus 101 dp per row. With 8 rows that is 858
		// dp, which is 1716 px at density 2.0 after the +0.5 rounding.
		int ct = 50 + 101*list.size();
		params.height = (int) (ct * scale + 0.5f);
		pullView.setLayoutParams(params);
		
		final View activityRootView = findViewById(R.id.mall_limit_root);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The gap between the window root and the content root grows when the soft
					// keyboard shrinks the content; above 100 px the cart is hidden so it doesn't
					// sit over the keyboard.
					int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();					
					if(heightDiff > 100) {
						//如果高度差超过100像素，就很有可能是有软键盘...
						shopCart.setVisibility(View.INVISIBLE);
					} else {
						shopCart.setVisibility(View.VISIBLE);
					}
				}
			});
	}
	
	/**
	 * @Description: 创建动画层
	 * @return ViewGroup
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Gives the overlay a fixed id that is not set on any view in this class.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		// Each call puts a new full-window transparent layer on the decor view, above the content;
		// setAnim removes it when its animation ends.
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @Description: 将View添加到动画层
	 * @return View
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// The overlay fills the decor view, so window coordinates from getLocationInWindow, used
		// as left and top margins, place the view at the same point on screen.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	/**
	 * @Description: 动画效果设置、动画监听
	 */
	public void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;

		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		// Only the cart's y is used below; the horizontal target is fixed.
		shopCart.getLocationInWindow(end_location);// shopCart是那个购物车
		
		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标
		// A linear x move combined with an accelerating y move traces a falling curve instead of a
		// straight line.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		// With fillAfter off on the set, the image does not hold its end position; onAnimationEnd
		// hides it and removes its layer.
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
				buyNum ++;
				// The red dot and the number appear on the first add. Past 99 the text becomes
				// "99+" in a smaller size, while buyNum keeps counting.
				if(buyNum <= 99) {
					shopCartRed.setVisibility(View.VISIBLE);
					shopCartNum.setText(buyNum + "");
				} else {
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
	 * 适配器类
	 */
	public class MallLimitAdapter extends BaseAdapter{
		
		//管理器
		private LayoutInflater inflater;
		
		/**
		 * View type codes; getViewTypeCount returns 2, so ListView recycles each row only as a row
		 * of the same type, and the tag casts in getView match.
		 */
		final int type_1 = 0;
		
		final int type_2 = 1;
		
		private Context context;
		
		//数据表
		private List<Commodity> list;
		
		//标题
		private List<Integer> title;
		
		/**
		 * 初始化并与集合、列表关联
		 * @param context 上下文
		 * @param addmore 是否在末尾添加
		 * @param commodities 数据集合
		 * @param title 标题标识
		 */
		public MallLimitAdapter(Context context, boolean addmore, List<Commodity> commodities, List<Integer> title){
			this.inflater = LayoutInflater.from(context);
			this.list = commodities;
			this.title = title;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list yields an empty adapter; the other methods index the list directly.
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
		
		public class ViewHolder1{
			TextView place;
		}
		
		public class ViewHolder2{
			TextView name;
			TextView rate;
			TextView price;
			ImageButton add;
			ImageView picture;
			ImageView anim;
		}
		
		public int getViewTypeCount(){
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			boolean type = false;
			
			// Scans every header index; with title [0, 2], positions 0 and 2 get type_1 and every
			// other position gets type_2.
			for(int i=0;i<title.size();i++){
				if(position == title.get(i)){
					type = true;
				}
			}
			
			return type?type_1:type_2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			int type = getItemViewType(position);
			// A new row is inflated and tagged with its holder; a recycled row reuses the holder
			// stored in its tag.
			if(convertView == null){
				switch(type){
					case type_1:
						convertView = inflater.inflate(R.layout.mall_main_list_title, parent, false);
						holder1 = new ViewHolder1();
						holder1.place = (TextView) convertView.findViewById(R.id.tv_malllist_title);
						convertView.setTag(holder1);
						break;
					case type_2:
						convertView = inflater.inflate(R.layout.mall_main_list_item, parent, false);
						holder2 = new ViewHolder2();
						holder2.name = (TextView) convertView.findViewById(R.id.tv_malllist_name);
						holder2.rate = (TextView) convertView.findViewById(R.id.tv_malllist_rate);
						holder2.price = (TextView) convertView.findViewById(R.id.tv_malllist_price);
						holder2.add = (ImageButton) convertView.findViewById(R.id.ib_malllist_add);
						convertView.setTag(holder2);
				}
			}else{
				switch(type){
					case type_1:
						holder1 = (ViewHolder1) convertView.getTag();
						break;
					case type_2:
						holder2 = (ViewHolder2) convertView.getTag();
						break;
				}
			}
			switch(type){
			case type_1:
				holder1.place.setText(list.get(position).getFrom());
				break;
			case type_2:
				holder2.name.setText(list.get(position).getName());
				holder2.rate.setText(list.get(position).getRate());
				DecimalFormat df = new DecimalFormat("######0.00");
				// The price string must parse as a double; it is shown with at least one integer
				// digit and exactly two decimals, so "199" shows as "199.00".
				holder2.price.setText(""+df.format(Double.parseDouble(list.get(position).getPrice())));
				String cartType = list.get(position).getCartType();
				// Type "2" rows get a 150 px wide "ready" button and no click handler. Other rows
				// get the layout's 44 dp transparent button back and animate a ball to the cart.
				if("2".equals(cartType)){
					// Width and background are set in both branches because a recycled row may
					// last have shown the other cart type.
					ViewGroup.LayoutParams para = holder2.add.getLayoutParams();
					para.width = 150;
					holder2.add.setLayoutParams(para);
					holder2.add.setBackgroundResource(R.drawable.mall_limit_ready);
					holder2.add.setOnClickListener(null);
				}else{
					ViewGroup.LayoutParams para = holder2.add.getLayoutParams();
					// 44 dp in pixels; at density 3.0 that is 132.5 rounded down to 132.
					para.width = (int) (44 * context.getResources().getDisplayMetrics().density + 0.5f);
					holder2.add.setLayoutParams(para);
					holder2.add.setBackgroundResource(android.R.color.transparent);
					holder2.add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int[] start_location = new int[2];
							// The button's window position becomes the start point of the flying
							// image.
							v.getLocationInWindow(start_location);
							// A new image is created per tap, so quick repeated taps run several
							// animations, each on its own overlay.
							buyImg = new ImageView(context);// buyImg是动画的图片（R.drawable.sign）
							buyImg.setImageResource(R.drawable.sign);
							setAnim(buyImg, start_location);
							
							ToastUtil.showToast(context, "加入购物车");
						}
					});
				}
			}
			return convertView;
		}
	}
}
