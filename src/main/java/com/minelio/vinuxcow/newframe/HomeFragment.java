/*
 * Builds the home screen: a ViewPager with a single page of service buttons that open the mall,
 * kitchen, phone charge, oil card and fund activities, passing user data read from the userInfo
 * preferences. On creation it also starts two worker threads, one comparing the installed version
 * with the server and one fetching the media name. Each worker posts its result to a Handler on
 * the thread that built the fragment, and each such handler returns early once the fragment has no
 * activity. A stale version leads to a confirm dialog, then a download thread with a progress
 * dialog, then an install intent for the saved APK.
 */
package com.minelio.vinuxcow.newframe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.fund.FundMainActivity;
import com.minelio.vinuxcow.kitchen.KitchenMainActivity;
import com.minelio.vinuxcow.kitchen.adaputil.AsyncTastHttp;
import com.minelio.vinuxcow.mall.activity.MallMainActivity;
import com.minelio.vinuxcow.mall.entity.MallUtil;
import com.minelio.vinuxcow.phonecharge.OilCardChargeMain;
import com.minelio.vinuxcow.phonecharge.PhoneChargeMain;
import com.minelio.vinuxcow.util.MyPageAdapter;
import com.minelio.vinuxcow.util.ToastUtil;
import com.minelio.vinuxcow.util.WebUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment{
	private ImageButton btn_mall;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private List<View> viewList;
	private long userId;
	private String userName;
	private String mediaId;
	private String localVerson;
	/**
	 * Location of the downloaded APK, chosen in instalApk from the storage name the download
	 * returns.
	 */
	private File file;
	private List<String> avaiService;
	private boolean canKitchen=false;
	private boolean canPhoneCharge=false;
	private boolean canOilCharge=false;
	/**
	 * Written by the checkNew worker before it posts its message and read by handleCheck; reset to
	 * false after each reply.
	 */
	private boolean isConnect;
	/**
	 * Result of the server version comparison; when false and the network was up, handleCheck
	 * offers the upgrade dialog.
	 */
	private boolean isLatest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newframehomelayout, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		viewList=new ArrayList<View>();
		// 将要分页显示的View装入数组中  
        LayoutInflater pageInflater = LayoutInflater.from(getActivity());  
        // Only this one page is added, so the pager holds index 0 alone and changeSrc has work to
        // do only there.
        View viewPage1 = pageInflater.inflate(R.layout.main_page_1, null);
        viewList.add(viewPage1);
		MyPageAdapter adapter =new MyPageAdapter(viewList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// ViewPager does not fire onPageSelected for the initial page, so the buttons of page 0
		// are wired here directly; without this call they would ignore taps.
		changeSrc(0);
		//检测版本
		checkNewVersion();
		
		SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Requires userInfo to hold userId as a decimal string; a missing or non-numeric entry
		// makes parseInt throw NumberFormatException, and values outside int range also throw even
		// though the field is a long.
		userId = Integer.parseInt(userInfo.getString("userId", ""));
		userName = userInfo.getString("userName", "");
		mediaId = userInfo.getString("mediaId", "");
		// 需在读取mediaId之后启动
		new Thread(getMediaName).start();
		
		return view;
	}
	
	private void checkService(){
		avaiService=new ArrayList<String>();
		//查询可用的服务接口
		HashMap<String, String> queryService=new HashMap<String, String>();
		queryService.put("mediaId", mediaId);
		AsyncTastHttp task=new AsyncTastHttp(handleCheckService,getString(R.string.queryService));
		task.execute(queryService);
	}
	
	Handler handleCheckService=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody=(String) msg.obj;
			Log.v("minelio", "查询社区服务 "+resbody);
			
			try {
				if (resbody!=null) {
					
					JSONObject obj=new JSONObject(resbody);
					int status=obj.getInt("status");
					if(200==status){
						JSONArray jsons=obj.getJSONArray("result");
						for (int i = 0; i < jsons.length(); i++) {
							String api=jsons.getJSONObject(i).getString("api_address").substring(0, 28);
							avaiService.add(api);
							Log.v("test",api);
							if ("http://finefood.vinuxpost.co".equals(api)) {
								canKitchen=true;
							}else if ("http://mobile.vinuxpost.com/".equals(api)) {
								canPhoneCharge=true;
							}else if ("http://watercoal.vinuxpost.c".equals(api)) {
								canOilCharge=true;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	
	//线程执行网络通信，handler实现与UI界面的交互。
	private void checkNewVersion() {
		try {
			// The versionName of the installed package is the value sent for comparison; if the
			// lookup throws, the worker is never started and no upgrade check happens.
			localVerson=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			// Network access runs on a separate thread because Android disallows it on the main
			// thread; results come back through handleCheck.
			new Thread(checkNew).start();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	Runnable checkNew=new Runnable() {
		
		@Override
		public void run() {
			//是否监测到新版本
			isConnect=WebUtil.isNetworkConnected(getActivity());
			// Both fields are assigned before sendMessage, so handleCheck reads this run's values;
			// getActivity and getString are called here on the worker thread.
			isLatest=WebUtil.checkNewVerson(getString(R.string.getVersionNum_post), localVerson);
			Log.v("test","" +isLatest);
			// The message carries nothing; the handler reads isConnect and isLatest instead.
			Message msg=new Message();
			handleCheck.sendMessage(msg);
		}
	};
	   //线程（有网络通信） 加  handler（调用UI） 
	
	Handler handleCheck=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 界面已离开（fragment已脱离activity）时不再处理应答
			if (getActivity() == null) {
				return;
			}
			// Three outcomes: connected and stale shows the dialog, connected and current does
			// nothing, not connected shows a toast.
			if(isConnect){
				if (!isLatest) {
					//开启线程和Toast提示下载，handler安装新版本。
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle("版本升级");
					alert.setMessage("检测到新版本，请及时更新！");
					alert.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download starts only from the positive button; the negative one
							// just closes the dialog.
							downLoadApk();
						}
					});
					alert.show();
				}
			}else{
				ToastUtil.showToast(getActivity(), "连接未成功，请您检查网络设置。");
			}
			isConnect=false;
		}
	};
	
	 
	 private void downLoadApk(){
		 // Final so the worker Runnable can reach it; the dialog is passed to
		 // WebUtil.getFileFromServer with the activity and dismissed by the worker after it posts
		 // the result.
		 final ProgressDialog pg=new ProgressDialog(getActivity());
		 pg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		 pg.setMessage("正在下载更新");
		 pg.show();
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The returned string names where the file was stored; instalApk maps SDStorage to
				// external storage and InnerStorage to the app files directory.
				String str=WebUtil.getFileFromServer(getString(R.string.downloadApp_post), pg,getActivity());
				Message msg=new Message();
				msg.obj=str;
				instalApk.sendMessage(msg);
				pg.dismiss();
			}
		}).start();
	 }
	 
	 Handler instalApk=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String src = (String)msg.obj;
			// 界面已离开（fragment已脱离activity）时不再处理应答
			if (getActivity() == null) {
				return;
			}
			// Both branches look for MinelioPostUpdate.apk; only the directory differs.
			if(src.equals("SDStorage")){
				file = new File(Environment.getExternalStorageDirectory(), "MinelioPostUpdate.apk");
			}else if(src.equals("InnerStorage")){
				file = new File(getActivity().getFilesDir().getAbsolutePath(), "MinelioPostUpdate.apk");
			}
			Intent instal = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type lets the system installer handle this view intent.
			instal.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			startActivity(instal);
		}
	};
	
	/**
	 * Only id 0 has buttons; any other page id is ignored. Each call attaches fresh
	 * MyButtonListener instances, replacing earlier ones, so repeated calls are harmless.
	 */
	private void changeSrc(int id) {
		if(id==0){
			View view=viewList.get(id);
			btn_mall = (ImageButton) view.findViewById(R.id.btn_main_mall);
			btn_mall.setOnClickListener(new MyButtonListener());
			ImageButton kitchen = (ImageButton) view.findViewById(R.id.btn_main_kitchen);
			kitchen.setOnClickListener(new MyButtonListener());
			ImageButton phoneCharge = (ImageButton) view.findViewById(R.id.btn_main_phoneCharge);
			phoneCharge.setOnClickListener(new MyButtonListener());
			ImageButton oilCard = (ImageButton) view.findViewById(R.id.btn_main_oilCard);
			oilCard.setOnClickListener(new MyButtonListener());
			ImageButton fund = (ImageButton) view.findViewById(R.id.btn_main_fund);
			fund.setOnClickListener(new MyButtonListener());
		}
	}
	/**
	 * 监听界面按钮
	 *
	 */
	public class MyButtonListener implements View.OnClickListener{

		/**
		 * Chooses the target by the clicked view id. The mall gets userId, userName and mediaId,
		 * the kitchen only mediaId, and the charge and fund screens no extras; ids not listed do
		 * nothing.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.btn_main_mall:
				ToastUtil.showToast(getActivity(), "百货商城");
				intent = new Intent(getActivity(), MallMainActivity.class);
				// userId is a long field, so this is a long extra and must be read back with
				// getLongExtra.
				intent.putExtra("userId", userId);
				intent.putExtra("userName", userName);
				intent.putExtra("mediaId", mediaId);
				startActivity(intent);
				break;
			case R.id.btn_main_kitchen:
				ToastUtil.showToast(getActivity(), "樱桃厨房");
				intent = new Intent(getActivity(), KitchenMainActivity.class);
				intent.putExtra("mediaId", mediaId);
				startActivity(intent);
				break;
			case R.id.btn_main_phoneCharge:
				ToastUtil.showToast(getActivity(), "手机充值");
				intent = new Intent(getActivity(), PhoneChargeMain.class);
				startActivity(intent);
				break;
			case R.id.btn_main_oilCard:
				ToastUtil.showToast(getActivity(), "加油卡充值");
				intent = new Intent(getActivity(), OilCardChargeMain.class);
				startActivity(intent);
				break;
			case R.id.btn_main_fund:
				intent = new Intent(getActivity(), FundMainActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
			
		}
		
	}
	
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int id) {
			// Rebinds buttons for the page just selected; with a single page this is always 0.
			changeSrc(id);
		}
		
	}
	
	Runnable getMediaName=new Runnable() {
		public void run() {
			// Runs on the worker thread started from onCreateView after mediaId was read, so the
			// stored value is sent; the raw response is posted unchanged.
			String resbody=MallUtil.getMediaName(getString(R.string.getMediaName), mediaId);
			Message msg=new Message();
			msg.obj=resbody;
			handleMediaName.sendMessage(msg);
		}
	};
	
	Handler handleMediaName=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resbody=(String) msg.obj;
			String mediaName="";
			// A null response or a JSON parse error leaves mediaName empty, and that empty value
			// is still stored below, replacing any earlier mediaName.
			if(resbody!=null){
				try {
					JSONObject obj=new JSONObject(resbody);
					String nickname=obj.optString("nickname");
					String s_name=obj.optString("name");
					// optString returns an empty string for a missing key, so nickname wins when
					// non-empty and name is the fallback; for {"nickname":"","name":"A"} the
					// result is A.
					if (nickname==null||"".equals(nickname)) {
						mediaName=s_name;
					}else {
						mediaName=nickname;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.v("test", "MediaName "+mediaName);
			// 界面已离开（fragment已脱离activity）时不再处理应答
			if (getActivity() == null) {
				return;
			}
			SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = userInfo.edit();
			edit.putString("mediaName", mediaName);
			// commit writes synchronously on the main thread, so the new mediaName is in userInfo
			// once this returns.
			edit.commit();
		}
	};
			
}
