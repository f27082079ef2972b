package com.minelio.vinuxcow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Store;
import backend.StubServer;

/** What the tests share: the backend stand-in, a logged-in user, waiting for answers. */
public class TestSupport {

	public static void startBackend() {
		StubServer.start();
	}

	/** Starts the stand-in and writes the preferences that LoginActivity writes for a seed user. */
	public static JSONObject logIn(String loginName) throws Exception {
		startBackend();
		JSONObject user = Store.user(loginName);
		SharedPreferences.Editor edit = RuntimeEnvironment.getApplication()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
		edit.putString("userId", user.getString("userId"));
		edit.putString("userName", user.getString("userName"));
		edit.putString("loginName", loginName);
		edit.putString("certificationMobile", user.getString("certificationMobile"));
		edit.putString("mediaId", user.getString("mediaId"));
		edit.putString("OriMediaId", user.getString("mediaId"));
		edit.putString("roleType", user.getString("roleType"));
		edit.putString("nickname", user.getString("nickname"));
		edit.putString("imgUrl", user.getString("avatar"));
		edit.commit();
		return user;
	}

	/** Runs the main looper until the condition holds (the answers of worker threads arrive there). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** What the TextView id in view says. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the TextView id of activity says text. */
	public static void waitText(final Activity activity, final int id, final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		});
	}

	/** Waits until the latest toast says text. */
	public static void idleUntilToast(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the app has logged, under tag, a line that starts with start. */
	public static void idleUntilLogged(final String tag, final String start) throws Exception {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
					if (item.msg.startsWith(start)) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
