/*
 * Shows the app name from the string resources and the versionName the PackageManager reports for
 * this package.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.minelio.vinuxcow.R;

/**
 * 关于：应用名称和版本
 */
public class UserCenterAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置为竖屏模式
		setContentView(R.layout.mall_user_center_about);
		TextView name = (TextView) findViewById(R.id.mall_usercenter_about_name);
		TextView version = (TextView) findViewById(R.id.mall_usercenter_about_version);
		name.setText(getString(R.string.app_name));
		try {
			// Flag 0 requests no extra package details, just the basic info that holds
			// versionName.
			version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
