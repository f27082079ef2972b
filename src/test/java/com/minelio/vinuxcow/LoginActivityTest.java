package com.minelio.vinuxcow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.minelio.vinuxcow.newframe.NewFrameActiviy;

@RunWith(BackendTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void logIn(String name, String password) {
		((EditText) activity.findViewById(R.id.et_username)).setText(name);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		// performClick runs the click listener at once, so local checks show their toast before it
		// returns.
		activity.findViewById(R.id.ib_login).performClick();
	}

	@Test
	public void seedUserLogsInAndReachesTheMainTabs() throws Exception {
		logIn("zhangsan", "123456");
		// The login reply comes back through a worker thread, so the main looper is idled until
		// the activity is finishing.
		TestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewFrameActiviy.class.getName(), next.getComponent().getClassName());
		// The default 0 makes a missing userId extra fail the check.
		assertEquals(10001L, next.getLongExtra("userId", 0));
		SharedPreferences info = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		assertEquals("2001", info.getString("mediaId", null));
		assertEquals("2001", info.getString("OriMediaId", null));
		assertEquals("小张", info.getString("nickname", null));
		assertEquals("avatar/zhangsan.png", info.getString("imgUrl", null));
		// 用户名记下，密码不存
		SharedPreferences user = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("zhangsan", user.getString("username", null));
		assertNull(user.getString("password", null));
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		// An empty field is refused without a server call, so its toast can be read immediately.
		logIn("", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		logIn("zhangsan", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// These refusals come from the server, so the test waits for their toast text.
		logIn("zhangsan", "wrong");
		TestSupport.idleUntilToast("用户名或密码错误");
		logIn("wangwu", "111111");
		TestSupport.idleUntilToast("对不起，请您先去PC端下单激活账号");
		// None of the four attempts started another activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
