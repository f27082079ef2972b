/*
 * Hosts the main screen: a bottom RadioGroup of three tabs whose selection replaces the fragment
 * in R.id.fragment with a new home, cart or user-center fragment, starting with the home one.
 * Returning to the foreground restores mediaId in userInfo from OriMediaId, and the back key exits
 * only when pressed twice within two seconds.
 */
package com.minelio.vinuxcow.newframe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.util.ToastUtil;

public class NewFrameActiviy extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{
	private RadioGroup radiogroup;
	private RadioButton homebutton;
	private RadioButton tocartbutton;
	private RadioButton centerbutton;
	private FragmentManager fm;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置为竖屏模式
		setContentView(R.layout.newframeactivity_layout);
		fm=getSupportFragmentManager();
		radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(this);
		homebutton=(RadioButton)findViewById(R.id.home_button);
		tocartbutton=(RadioButton)findViewById(R.id.toCart_button);
		centerbutton=(RadioButton)findViewById(R.id.userCenter_button);
		FragmentTransaction transaction = fm.beginTransaction();
		HomeFragment homefragemnt=new HomeFragment();
		transaction.replace(R.id.fragment, homefragemnt);
		transaction.addToBackStack(null);
		transaction.commit();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userInfo.edit();
		String OriMediaId = userInfo.getString("OriMediaId", "");
		String mediaid = userInfo.getString("mediaId", "");
		Log.v("test","原始MediaId "+OriMediaId+" 更改后MediaId "+mediaid);
		// Every restart copies OriMediaId over mediaId, undoing any change made while the activity
		// was away; if OriMediaId was never stored, mediaId becomes empty.
		edit.putString("mediaId",OriMediaId);
		edit.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All three tabs are reset to opaque dark grey first, then the checked one is set to red,
		// so only the checked tab stays highlighted.
		homebutton.setTextColor(0xff363636);
		tocartbutton.setTextColor(0xff363636);
		centerbutton.setTextColor(0xff363636);
		switch (checkedId) {
		case R.id.home_button:
			homebutton.setTextColor(0xfffc4b4e);
			FragmentTransaction transaction = fm.beginTransaction();
			// A new HomeFragment each time, so its onCreateView runs again and repeats the version
			// check and the media-name fetch.
			HomeFragment homefragemnt=new HomeFragment();
			transaction.replace(R.id.fragment, homefragemnt);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.toCart_button:
			tocartbutton.setTextColor(0xfffc4b4e);
			FragmentTransaction transaction2 = fm.beginTransaction();
			ToCartFragment tocartfragemnt=new ToCartFragment();
			transaction2.replace(R.id.fragment, tocartfragemnt);
			transaction2.addToBackStack(null);
			transaction2.commit();
			break;
		case R.id.userCenter_button:
			centerbutton.setTextColor(0xfffc4b4e);
			FragmentTransaction transaction3 = fm.beginTransaction();
			UserCenterFragment usercenterfragemnt=new UserCenterFragment(); 
			transaction3.replace(R.id.fragment, usercenterfragemnt);
			transaction3.addToBackStack(null);
			transaction3.commit();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = true;
		// 两次返回退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			//如果当前时间与退出时间之间的差值大于2000毫秒，
			// 也就是两次间隔按键大于2000毫秒，取消退出
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showToast(NewFrameActiviy.this, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// finish closes this activity and System.exit(0) then ends the whole process.
				System.exit(0);
			}
		} else {
			// Keys other than back use the default handling and return its result.
			isProcessed = super.onKeyDown(keyCode, event);
		}
		return isProcessed;
	}
}
