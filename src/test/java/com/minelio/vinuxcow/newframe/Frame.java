package com.minelio.vinuxcow.newframe;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;

/** Opens the main tabs as LoginActivity does and waits for their answers. */
class Frame {
	final ActivityController<NewFrameActiviy> controller;
	final NewFrameActiviy activity;

	Frame(String loginName) throws Exception {
		JSONObject user = TestSupport.logIn(loginName);
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().remove("mediaName").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFrameActiviy.class);
		intent.putExtra("userId", Long.parseLong(user.getString("userId")));
		intent.putExtra("userName", user.getString("userName"));
		intent.putExtra("mediaId", user.getString("mediaId"));
		controller = Robolectric.buildActivity(NewFrameActiviy.class, intent).setup();
		activity = controller.get();
		// the home tab has stored the community's name: its answer has come
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return info().contains("mediaName");
			}
		});
	}

	/** Taps a tab and returns the fragment it shows, once its first answer is in. */
	Fragment tab(final int id) throws Exception {
		info().edit().remove("mediaName").commit();
		((RadioButton) activity.findViewById(id)).performClick();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				if (shown() == null || !shown().isResumed()) {
					return false;
				}
				if (id == R.id.home_button) {
					return info().contains("mediaName");
				}
				// the cart and the order list wait under a loading dialog
				Dialog loading = ShadowDialog.getLatestDialog();
				return loading != null && !loading.isShowing();
			}
		});
		return shown();
	}

	SharedPreferences info() {
		return activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	/** Taps the positive button of the latest dialog, after checking its message. */
	static void confirm(String message) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		org.junit.Assert.assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
