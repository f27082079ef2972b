/*
 * Checks the main screen through Frame: the fragment each bottom tab shows and its text colours,
 * the back-key toast, the restoring of the community id on restart, the toasts and screens of the
 * home buttons, the update prompt and download, and how the community name is stored in the
 * userInfo preferences. The update and community tests depend on backend data in Store. One test
 * holds the Store lock so that an answer arrives only after its screen has been destroyed.
 */
package com.minelio.vinuxcow.newframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;

import backend.Store;

import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.kitchen.KitchenMainActivity;
import com.minelio.vinuxcow.mall.activity.MallMainActivity;
import com.minelio.vinuxcow.phonecharge.OilCardChargeMain;
import com.minelio.vinuxcow.phonecharge.PhoneChargeMain;

@RunWith(BackendTestRunner.class)
public class HomeTest {

	@Test
	public void mainTabsSwitchTheirFragmentsAndColours() throws Exception {
		Frame frame = new Frame("zhangsan");
		assertTrue(frame.shown() instanceof HomeFragment);
		assertTrue(frame.tab(R.id.toCart_button) instanceof ToCartFragment);
		// The selected tab's text takes 0xfffc4b4e and the others 0xff363636, as the later check
		// on the home tab confirms.
		assertEquals(0xfffc4b4e, ((RadioButton) frame.activity.findViewById(R.id.toCart_button)).getCurrentTextColor());
		assertEquals(0xff363636, ((RadioButton) frame.activity.findViewById(R.id.home_button)).getCurrentTextColor());
		assertTrue(frame.tab(R.id.userCenter_button) instanceof UserCenterFragment);
		assertTrue(frame.tab(R.id.home_button) instanceof HomeFragment);
		assertEquals(0xfffc4b4e, ((RadioButton) frame.activity.findViewById(R.id.home_button)).getCurrentTextColor());

		// A single back press only warns with a toast; the activity keeps running.
		frame.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!frame.activity.isFinishing());

		// a part of the app changed the community; coming back restores the user's own
		SharedPreferences info = frame.activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		info.edit().putString("mediaId", "2002").commit();
		// Going through restart makes the activity write the user's own community id, 2001 here,
		// back over the changed value.
		frame.controller.pause().stop().restart().start().resume();
		assertEquals("2001", info.getString("mediaId", null));
	}

	@Test
	public void homeButtonsOpenTheirParts() throws Exception {
		Frame frame = new Frame("zhangsan");
		int[] buttons = { R.id.btn_main_mall, R.id.btn_main_kitchen, R.id.btn_main_phoneCharge, R.id.btn_main_oilCard };
		String[] toasts = { "百货商城", "樱桃厨房", "手机充值", "加油卡充值" };
		Class<?>[] parts = { MallMainActivity.class, KitchenMainActivity.class, PhoneChargeMain.class, OilCardChargeMain.class };
		// The three arrays are parallel: index i gives a button, its toast and the activity it
		// must start.
		for (int i = 0; i < buttons.length; i++) {
			frame.activity.findViewById(buttons[i]).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			Intent next = shadowOf(frame.activity).getNextStartedActivity();
			assertEquals(parts[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		TestSupport.startBackend();
		// A latest version of 2.0 makes the home tab offer an update; the finally block sets 1.0
		// back so the other tests get no prompt.
		Store.section("app").put("latestVersion", "2.0");
		try {
			final Frame frame = new Frame("zhangsan");
			// The version check answers after Frame is ready, so the test idles until the dialog
			// exists.
			TestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
			assertEquals("检测到新版本，请及时更新！", shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals("正在下载更新", shadowOf(progress).getMessage().toString());
			// peek leaves the intent queued for the getNextStartedActivity call below.
			TestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(frame.activity).peekNextStartedActivity() != null;
				}
			});
			Intent install = shadowOf(frame.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent points at the saved file; its name and bytes show it holds what
			// the backend served for version 2.0.
			File apk = new File(install.getData().getPath());
			assertEquals("MinelioPostUpdate.apk", apk.getName());
			assertEquals("MinelioPostUpdate 2.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		} finally {
			Store.section("app").put("latestVersion", "1.0");
		}
	}

	@Test
	public void sameVersionShowsNothingAndTheCommunityNameIsStored() throws Exception {
		Frame frame = new Frame("zhangsan");
		// the name's answer is in; the version's came alongside
		for (int i = 0; i < 25; i++) {
			// 25 rounds of idling plus 20 ms sleeps, about 500 ms, let the background answer post
			// its result; without them the null check could pass only because nothing had arrived
			// yet.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SharedPreferences info = frame.activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// For this user the stored name is the community's nickname.
		assertEquals("阳光", info.getString("mediaName", null));
	}

	@Test
	public void communityWithoutNicknameAndNoNetwork() throws Exception {
		// lisi's community has no nickname: its name is stored
		Frame frame = new Frame("lisi");
		SharedPreferences info = frame.activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		assertEquals("绿城小区", info.getString("mediaName", null));

		ConnectivityManager cm = (ConnectivityManager) frame.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		frame.tab(R.id.toCart_button);
		// Coming back to home starts its load, which, with no network, brings the connection
		// toast.
		frame.tab(R.id.home_button);
		TestSupport.idleUntilToast("连接未成功，请您检查网络设置。");
	}

	@Test
	public void communityNameAnsweredAfterTheScreenHasGone() throws Exception {
		TestSupport.logIn("zhangsan");
		SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Clearing the name first means any value found later would come from the late answer.
		info.edit().remove("mediaName").commit();
		// the stand-in answers only once the screen is destroyed
		synchronized (Store.class) {
			// The activity is built without login extras and destroyed while the lock is held, so
			// its request can be served only after destroy.
			Robolectric.buildActivity(NewFrameActiviy.class).setup().destroy();
		}
		// The log line shows that the answer reached the app, yet the destroyed screen must not
		// have stored the name.
		TestSupport.idleUntilLogged("test", "MediaName ");
		assertFalse(info.contains("mediaName"));
	}
}
