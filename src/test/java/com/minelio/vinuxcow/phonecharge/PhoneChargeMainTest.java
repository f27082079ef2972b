/*
 * Tests the phone top-up screen: a purchase that reaches the payment screen, the pay button's
 * refusals, a failed re-check of a new number and an empty face-value list. setUp logs in as
 * zhangsan and waits for the rebate "3%" and the price range "49.25-49.75", which is shown before
 * any number is entered. Several tests change the Store's topup section or the userInfo
 * preferences and restore them in finally blocks.
 */
package com.minelio.vinuxcow.phonecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;
import backend.TopupApi;

import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;

@RunWith(BackendTestRunner.class)
public class PhoneChargeMainTest {
	private PhoneChargeMain activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.logIn("zhangsan");
		activity = Robolectric.buildActivity(PhoneChargeMain.class, new Intent()).setup().get();
		waitText(R.id.phonecharge_fund, "3%");
		// Without a number only a range can be shown; a looked-up number narrows it to a single
		// price such as 49.75.
		waitText(R.id.phontcharge_text_money, "49.25-49.75");
	}

	private String text(int id) {
		return TestSupport.text(activity, id);
	}

	private void waitText(int id, String text) throws Exception {
		TestSupport.waitText(activity, id, text);
	}

	private void type(String number) {
		((EditText) activity.findViewById(R.id.edit_phone)).setText(number);
	}

	@Test
	public void phoneTopUpOpensThePaymentOfItsOrder() throws Exception {
		// 六个面额上按钮，第七、八个不显示
		assertEquals("50.0", text(R.id.phonecharge_main_50));
		// The sixth face value, 20, sits on the first of the extra buttons, and the second extra
		// button is hidden.
		assertEquals("20.0", text(R.id.phonecharge_main_other1));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.phonecharge_main_other2).getVisibility());
		// Typing a full number starts the lookup that fills in both the price and the location.
		type("13900139001");
		waitText(R.id.phontcharge_text_money, "49.75");
		assertEquals("上海 移动", text(R.id.phontcharge_text_location));
		// 第六个面额可以选，并重新查询价格
		activity.findViewById(R.id.phonecharge_main_other1).performClick();
		// Choosing another face value queries the price again: 20 is priced at 19.90.
		waitText(R.id.phontcharge_text_money, "19.90");
		activity.findViewById(R.id.phontcharge_main_paybutton).performClick();
		TestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(MallPay.class.getName(), pay.getComponent().getClassName());
		// 支付页认得这笔交易
		final MallPay mallPay = Robolectric.buildActivity(MallPay.class, pay).setup().get();
		TestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "￥19.90".equals(((TextView) mallPay.findViewById(R.id.mall_pay_amount)).getText().toString());
			}
		});
		assertEquals("10001", Store.deal(pay.getStringExtra("journalCode")).getString("userId"));
	}

	@Test
	public void payChecksAndRefusals() throws Exception {
		View pay = activity.findViewById(R.id.phontcharge_main_paybutton);
		pay.performClick();
		assertEquals("请您输入正确手机号", ShadowToast.getTextOfLatestToast());
		// 不服务的号段：服务器的理由
		type("17012345678");
		// The server's refusal for this number range is shown both as a toast and in the location
		// text.
		TestSupport.idleUntilToast("对不起，暂不支持该号段充值");
		assertEquals("对不起，暂不支持该号段充值", text(R.id.phontcharge_text_location));
		// Clearing the toasts first proves the next toast comes from the pay button itself.
		ShadowToast.reset();
		pay.performClick();
		assertEquals("对不起，暂不支持该号段充值", ShadowToast.getTextOfLatestToast());
		// 同一号码同一面额已有未完成的订单
		String jc = Store.newDeal("10001", new JSONArray().put("TU-test"), 49.75);
		TopupApi.orders.add(new JSONObject().put("orderNo", "TU-test").put("type", "mobile")
				.put("mobile", "13800138009").put("value", 50.0).put("journalCode", jc));
		type("13800138009");
		TestSupport.idleUntilToast("该号码已有一笔相同面额的订单未完成，请勿重复充值");
		// 服务器送来null时登录写下的"null"：手机未验证
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("certificationMobile", "null").commit();
		type("13800138010");
		waitText(R.id.phontcharge_text_money, "49.75");
		pay.performClick();
		assertEquals("您的手机未验证，请您去PC端验证手机号", ShadowToast.getTextOfLatestToast());
		// 查询后价格变动：订单被拒，显示服务器的理由
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("certificationMobile", "13800138000").commit();
		// The first segment's discount drops from 0.995 to 0.9 after the price was quoted: 50 ×
		// 0.995 = 49.75, but the server now expects 45.00, so the order is refused. The finally
		// block restores 0.995.
		JSONObject segment = Store.section("topup").getJSONArray("segments").getJSONObject(0);
		segment.put("discount", 0.9);
		try {
			pay.performClick();
			TestSupport.idleUntilToast("对不起,充值价格已变动，请重新查询");
		} finally {
			segment.put("discount", 0.995);
		}
		// A refused order leaves the screen open and starts no other activity.
		assertTrue(!activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedRecheckLeavesNoOldPrice() throws Exception {
		type("13900139001");
		waitText(R.id.phontcharge_text_money, "49.75");
		// 换号后的查询失败（服务器出错）
		JSONObject segment = Store.section("topup").getJSONArray("segments").getJSONObject(0);
		// Removing location from the segment makes the lookup for the next number fail on the
		// server.
		Object location = segment.remove("location");
		try {
			type("13800138000");
			TestSupport.idleUntilToast("网络连接有误，请稍后再试");
		} finally {
			segment.put("location", location);
		}
		activity.findViewById(R.id.phontcharge_main_paybutton).performClick();
		// After the failed re-check, the pay button refuses instead of paying the 49.75 quoted for
		// the old number.
		assertEquals("对不起,您的社区没有提供充值服务", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFaceValueListShowsNoPrice() throws Exception {
		JSONObject topup = Store.section("topup");
		JSONArray values = topup.getJSONArray("phoneValues");
		// An empty face-value list is swapped in before the activity is built; the finally block
		// puts the real list back.
		topup.put("phoneValues", new JSONArray());
		try {
			final PhoneChargeMain empty = Robolectric.buildActivity(PhoneChargeMain.class, new Intent()).setup().get();
			TestSupport.idleUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The test waits for the latest dialog to close, which marks the end of the
					// loading.
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			});
			// No face value means no price text, and the first face-value button stays hidden.
			assertEquals("", TestSupport.text(empty, R.id.phontcharge_text_money));
			assertEquals(View.INVISIBLE, empty.findViewById(R.id.phonecharge_main_50).getVisibility());
		} finally {
			topup.put("phoneValues", values);
		}
	}
}
