/*
 * Runs a three-tab kitchen screen (chef, canteen, order) that swaps fragments in one container and
 * keeps a cart-count badge on the canteen tab. On creation it reads the user ids from the
 * "userInfo" preferences, adds the chef fragment and starts an HTTP cart query whose reply reaches
 * the getSessionCart handler, which seeds selectedCookId and haveSelect. Child fragments call
 * transferMsg to open list levels or update the count. Two broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, reset the cart or rebuild the course list. Two back
 * presses within two seconds restore the stored original mediaId and end the process.
 */
package com.minelio.vinuxcow.kitchen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.kitchen.adaputil.IBtnCallListener;
import com.minelio.vinuxcow.util.ToastUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenMainActivity extends FragmentActivity implements View.OnClickListener,IBtnCallListener{
	
	/**
	 * The tab arrays are parallel and indexed 0 chef, 1 canteen, 2 order. btn_menu_id_ll,
	 * btn_menu_id_image, select_on and select_off must keep this order and length, because onClick
	 * matches the clicked id against btn_menu_id_ll[i] to pick select_on[i].
	 */
	private LinearLayout[] btn_menu_ll = new LinearLayout[3];
	private ImageView[] btn_menu_image = new ImageView[3];
	private int[] btn_menu_id_ll = new int[]{R.id.Chicken_main_chef,R.id.Chicken_main_canteen,R.id.Chicken_main_order};
	private int[] btn_menu_id_image = new int[]{R.id.Chicken_main_chef_image,
			R.id.Chicken_main_canteen_image,R.id.Chicken_main_order_image};
	private int[] select_on = new int[]{R.drawable.main_chef_on,R.drawable.main_canteen_on,R.drawable.main_order_on};
	private int[] select_off = new int[]{R.drawable.main_chef_off,R.drawable.main_canteen_off,R.drawable.main_order_off};
	private MyChickenListFrag courseList;
	private MyChickenDetailFrag chicDetail;
	private MyChicken myChicken;
	private Canteen canteen;
	private Order order;
	private String loginId;
	private String mediaId;
	private int selectedNum;
	private RelativeLayout orderedPop;
	private TextView orderedTxt;
	
	/**
	 * Id of the cook whose dishes are in the cart. It stays "0" until the cart query or case 6 of
	 * transferMsg supplies one, and it is passed into every new course list.
	 */
	private String selectedCookId = "0";
	/**
	 * Total items in the cart, shown on the canteen badge. The cart reply adds to it, case 6 of
	 * transferMsg overwrites it, and the clean broadcast zeroes it.
	 */
	private int haveSelect = 0;
	
	/**
	 * Time in ms of the last back press that showed the exit hint. Starting at 0 means the first
	 * press always shows the hint.
	 */
	private long exitTime;
	
	/**
	 * Gets the cart-query body as msg.obj on the main thread. A null body is turned into a
	 * JSONException, so it ends in the same catch as malformed JSON and the badge is left alone.
	 */
	Handler getSessionCart = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody = (String)msg.obj;
			Log.v("minelio", "查询厨房购物车 "+resbody);
			try {
				if (resbody == null) throw new JSONException("no answer");
				JSONObject json = new JSONObject(resbody);
				int status = json.getInt("status");
				String message = json.optString("message");
				// Success is judged by the "status" field inside the JSON, not the HTTP code.
				// getJSONObject throws when "result" is missing, so that case also ends in the
				// catch.
				if(HttpURLConnection.HTTP_OK == status){
					
					JSONObject obj = json.getJSONObject("result");
					if(obj!=null){
						selectedCookId = obj.getString("cookId");
						JSONArray objs = obj.getJSONArray("foodBoList");
						// Adds up buyNums across the dishes, e.g. 2 and 3 give 5. The sum is added
						// onto the current haveSelect rather than replacing it.
						for(int i=0;i<objs.length();i++){
							JSONObject jos = objs.getJSONObject(i);						
							haveSelect += jos.getInt("buyNums");
						}
						// The badge is shown only for a positive total; zero leaves it as the
						// layout sets it.
						if(haveSelect>0){

							orderedPop.setVisibility(View.VISIBLE);
							orderedTxt.setVisibility(View.VISIBLE);
							orderedTxt.setText(haveSelect+"");
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private Receiver receiver;
	private ReceiverKitchenList receiverKitchen;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.kitchen_main);
		initView();
		
		receiver = new Receiver(); 
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kitchen.clean");
		// 注册一个广播接收外 
		registerReceiver(receiver, intentFilter); 
		
		// These receivers are registered at runtime, so they get broadcasts only while this
		// activity exists.
		receiverKitchen = new ReceiverKitchenList();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.kitchen.tokitchen");
		registerReceiver(receiverKitchen, intentFilter2);
	}

	/**
	 * Missing preferences give empty ids. orderedPop and orderedTxt are looked up before the query
	 * starts because the reply handler writes to them.
	 */
	private void initView() {
		SharedPreferences preferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		loginId = preferences.getString("userId", "");
		mediaId = preferences.getString("mediaId", "");
		for(int i=0;i<btn_menu_ll.length;i++){
			btn_menu_ll[i] = (LinearLayout) findViewById(btn_menu_id_ll[i]);
			btn_menu_ll[i].setOnClickListener(this);
			btn_menu_image[i] = (ImageView)findViewById(btn_menu_id_image[i]);
		}
		
		if(myChicken==null){
			myChicken = new MyChicken();
			Bundle bundle = new Bundle();
			bundle.putString("mediaId", mediaId);
			myChicken.setArguments(bundle);
			addFragment(myChicken);
			showFragment(myChicken);
		}else{
			addFragment(myChicken);
		}
		// Marks the chef tab as selected to match the fragment just shown.
		btn_menu_image[0].setImageResource(select_on[0]);
		orderedPop = (RelativeLayout) findViewById(R.id.Chicken_main_canteen_pop_bg);
		orderedTxt = (TextView) findViewById(R.id.Chicken_main_canteen_pop_txt);
		//查询厨房购物车
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginId", loginId);
		map.put("mediaId", mediaId);
		// The request URL comes from a string resource, and the task is given getSessionCart to
		// handle the reply body.
		AsyncTastHttp task = new AsyncTastHttp(getSessionCart,getString(R.string.getSessionCart));
		task.execute(map);
	}
	
	@Override
	protected void onRestart() {
		// Re-reads mediaId so fragments created later get the value now stored; onKeyDown also
		// rewrites this preference.
		super.onRestart();
		SharedPreferences preferences1 = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		mediaId = preferences1.getString("mediaId", "");
	}
	
	public void addFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.show_layout, fragment);
		// commitAllowingStateLoss lets the change run even after state is saved, for example from
		// a receiver, but the change is lost if the activity is restored. Commits run
		// asynchronously in the order they are queued.
		ft.commitAllowingStateLoss();
	}
    // 移除Fragment
	public void removeFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commitAllowingStateLoss();
	}
	 // 显示Fragment,隐藏其他的fragment
	public void showFragment(Fragment fragment) {
		// Hides each of the five tracked fragments that exists and shows the target in the same
		// transaction, so only the target stays visible.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.cu_push_right_in, R.anim.cu_push_left_out);
		if(myChicken != null)
			ft.hide(myChicken);
		if(canteen != null)
			ft.hide(canteen);
		if(order != null)
			ft.hide(order);
		if(courseList != null)
			ft.hide(courseList);
		if(chicDetail != null)
			ft.hide(chicDetail);
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Chicken_main_chef:
				SharedPreferences preferences1 = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
				mediaId = preferences1.getString("mediaId", "");
				if(myChicken==null){
					myChicken = new MyChicken();
					addFragment(myChicken);
					showFragment(myChicken);
				}else{
					if(myChicken.isHidden())
						showFragment(myChicken);
				}
				
				break;
			// The canteen is rebuilt on every tap, and the old one is removed first, so it always
			// gets the current mediaId and loginId. The chef and order fragments are reused and
			// shown only if hidden.
			case R.id.Chicken_main_canteen:
				SharedPreferences preferences2 = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
				mediaId = preferences2.getString("mediaId", "");
				
				if(canteen!=null){
					removeFragment(canteen);
				}
				
				canteen = new Canteen();
			
				Bundle bundle2 = new Bundle();
				bundle2.putString("mediaId", mediaId);
				bundle2.putString("loginId", loginId);
				canteen.setArguments(bundle2);

				addFragment(canteen);
				showFragment(canteen);
				break;
			case R.id.Chicken_main_order:
				SharedPreferences preferences0 = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
				mediaId = preferences0.getString("mediaId", "");
				
				if(order==null){
					order = new Order();
					Bundle bundles = new Bundle();
					bundles.putString("loginId", loginId);
					order.setArguments(bundles);
					if(!order.isHidden()){
						addFragment(order);
						showFragment(order);
					}
				}else{
					if(order.isHidden())
						showFragment(order);
				}
				
				
				break;
			default:
				break;
		}
		// Turns all tab images off, then turns on the one whose container id equals the clicked
		// view's id.
		for(int i=0;i<btn_menu_image.length;i++){
			btn_menu_image[i].setImageResource(select_off[i]);
			if(v.getId()==btn_menu_id_ll[i]){
				btn_menu_image[i].setImageResource(select_on[i]);
			}
		}
	}

	@Override
	public int transferMsg(Integer id, Integer position, Integer status, HashMap<String, Object> map) {
		switch (id) {
		case 1:// 返回来加载上一页
			if (status == 1) {
				showFragment(myChicken);
			} else {
				if (myChicken != null) {
					removeFragment(myChicken);
					myChicken = null;
					}
				
				myChicken = new MyChicken();
				Bundle fragment1Arg = new Bundle();//创建Bundle对象 
				fragment1Arg.putString("mediaId", mediaId);
				myChicken.setArguments(fragment1Arg);
				addFragment(myChicken);
				showFragment(myChicken);
			}
			break;
		case 4:// 加载第二层菜谱
			if (status == 1) {
				showFragment(courseList);
			} else {
				if(courseList!=null){
					removeFragment(courseList);
					courseList = null;
				}
				
				SharedPreferences preferences4 = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
				mediaId = preferences4.getString("mediaId", "");
				courseList = new MyChickenListFrag();
				Bundle fragment2Arg = new Bundle();//创建Bundle对象 
				fragment2Arg.putInt("1", position); //存入数据
				fragment2Arg.putString("mediaId", mediaId);
				fragment2Arg.putString("loginId", loginId);
				// Passes the current cook and count so the new list starts with the same cart
				// state.
				fragment2Arg.putString("selectedCookId", selectedCookId);
				fragment2Arg.putInt("haveSelect", haveSelect);
				if(map!=null){
					fragment2Arg.putSerializable("kitchen", map);
				}
				
				courseList.setArguments(fragment2Arg); //调用setArguments设置参数 
				addFragment(courseList);
				showFragment(courseList);
			}
			break;
		case 5:// 加载第三层详细
			// The detail fragment is always rebuilt, and its arguments carry only position and
			// mediaId.
			if(chicDetail!=null){
				removeFragment(chicDetail);
				chicDetail = null;
			}
			
			SharedPreferences preferences4 = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
			mediaId = preferences4.getString("mediaId", "");
			
			chicDetail = new MyChickenDetailFrag();
			Bundle fragment3Arg = new Bundle();//创建Bundle对象 
			fragment3Arg.putInt("1", position); //存入数据
			fragment3Arg.putString("mediaId", mediaId);
			chicDetail.setArguments(fragment3Arg); //调用setArguments设置参数
			addFragment(chicDetail);
			showFragment(chicDetail);
			break;
		// position carries the new item count. With status 0 it is added to selectedNum; otherwise
		// it is used as is. For example, position 3 with status 1 sets the badge and haveSelect to
		// 3. Zero hides the badge, and a negative value changes nothing.
		case 6:
			if(position>0){

				if(status==0){
					position += selectedNum;
				}else if(status==1){
				}
				if(map!=null){
					// A map without "selectedCookId" sets selectedCookId to null.
					selectedCookId = (String)map.get("selectedCookId");
				}
				
				orderedPop.setVisibility(View.VISIBLE);
				orderedTxt.setVisibility(View.VISIBLE);
				orderedTxt.setText(position+"");
				haveSelect = position;
			}else if(position==0){
				haveSelect = 0;
				// INVISIBLE hides the badge but keeps its space in the layout.
				orderedPop.setVisibility(View.INVISIBLE);
				orderedTxt.setVisibility(View.INVISIBLE);
			}
			

			break;
		default:

			break;
		}
		return 0;
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate; receivers left registered would leak the
		// destroyed activity.
		if(receiver!=null)
			unregisterReceiver(receiver);
		if (receiverKitchen != null) {
			unregisterReceiver(receiverKitchen);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press more than 2000 ms after the last hint shows the hint again and resets the
		// timer. For example, presses at 5000 and 6000 show the hint and then exit. Returning true
		// stops the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis()-exitTime) > 2000){  
				ToastUtil.showToast(this, "再按一次退出樱桃厨房");
				exitTime = System.currentTimeMillis();   
            }else {
            	//退出厨房，将原始mediaId替换当前用户的mediaId
            	SharedPreferences preferences4 = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
    			SharedPreferences.Editor edit = preferences4.edit();
    			// Puts "OriMediaId" back into "mediaId", or an empty string if it is absent.
    			// commit writes synchronously, so the value is saved before System.exit ends the
    			// process.
    			String str1 = preferences4.getString("OriMediaId", "");
    			String str2 = preferences4.getString("mediaId", "");
    			Log.v("test", "原始MediaId "+str1 + " 更改后MediaId "+str2);
    			edit.putString("mediaId", str1);
    			edit.commit();
                finish();
                System.exit(0);
            }               
            return true;   
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	/**
	 * Handles "com.kitchen.clean". It zeroes the cart count, hides the badge, returns to the chef
	 * fragment and moves the tab highlight from canteen to chef. It runs on the main thread, so it
	 * can touch views.
	 */
	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("test", "收到广播...");
			haveSelect=0;
			orderedPop.setVisibility(View.INVISIBLE);
			orderedTxt.setVisibility(View.INVISIBLE);
			showFragment(myChicken);
			btn_menu_image[1].setImageResource(select_off[1]);
			btn_menu_image[0].setImageResource(select_on[0]);
		}
	}
	
	/**
	 * Handles "com.kitchen.tokitchen" by rebuilding the course list as case 4 of transferMsg does.
	 * It uses the "chefId" extra (0 if absent) as the position, but it does not re-read mediaId
	 * from preferences.
	 */
	public class ReceiverKitchenList extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("test", "收到厨房广播...");
			int chefId = intent.getIntExtra("chefId", 0);
			HashMap<String, Object> map = (HashMap<String, Object>) intent.getSerializableExtra("map");
			
			if(courseList!=null){
				removeFragment(courseList);
				courseList = null;
			}
			courseList = new MyChickenListFrag();
			Bundle fragment2Arg = new Bundle();//创建Bundle对象 
			fragment2Arg.putInt("1", chefId); //存入数据
			fragment2Arg.putString("mediaId", mediaId);
			fragment2Arg.putString("loginId", loginId);
			fragment2Arg.putString("selectedCookId", selectedCookId);
			fragment2Arg.putInt("haveSelect", haveSelect);
			// A missing "map" extra gives null, and the "kitchen" argument is then left out.
			if(map!=null){
				fragment2Arg.putSerializable("kitchen", map);
			}
			
			courseList.setArguments(fragment2Arg); //调用setArguments设置参数 
			addFragment(courseList);
			showFragment(courseList);
		}
		
	}
}
