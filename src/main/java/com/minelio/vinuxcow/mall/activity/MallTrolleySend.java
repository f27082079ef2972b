/*
 * Shows the mall_trolley_send layout on a portrait-locked screen without a title bar, with no
 * further logic.
 */
package com.minelio.vinuxcow.mall.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.minelio.vinuxcow.R;

public class MallTrolleySend extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.mall_trolley_send);
	}
}
