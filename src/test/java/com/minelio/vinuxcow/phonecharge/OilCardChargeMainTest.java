/*
 * Exercises the fuel-card top-up screen under BackendTestRunner. The tests cover a full purchase
 * that ends in the payment screen, the order of the pay button's validation messages, a missing
 * face-value list, and a card changed while its lookup is pending. setUp logs in as zhangsan and
 * waits until the rebate "5.0%" and the default amount "￥500.00" have loaded. Card lookups answer
 * later, so waitLookups counts the three-digit status codes the screen logs under tag "TAG". Each
 * call to it names the running total of answered lookups, not the number of new ones.
 */
package com.minelio.vinuxcow.phonecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;

import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;

@RunWith(BackendTestRunner.class)
public class OilCardChargeMainTest {
	private OilCardChargeMain activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.logIn("zhangsan");
		// Each test gets a fresh activity; the field is reassigned here before every test.
		activity = Robolectric.buildActivity(OilCardChargeMain.class, new Intent()).setup().get();
		TestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "5.0%".equals(text(R.id.oilcardcharge_fund)) && "￥500.00".equals(text(R.id.oilcardcharge_text_money));
			}
		});
	}

	private String text(int id) {
		return TestSupport.text(activity, id);
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** 等到n个卡号查询的应答都已处理（处理时把状态码写入日志） */
	private void waitLookups(final int n) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int count = 0;
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
					// String.matches needs the whole message to match, so only a message of
					// exactly three digits, such as "200", counts; "200 ok" does not.
					count += item.msg.matches("\\d{3}") ? 1 : 0;
				}
				// The count must equal n exactly; if more answers than n have been logged, the
				// wait never ends.
				return count == n;
			}
		});
	}

	@Test
	public void fuelTopUpConfirmsAndOpensThePayment() throws Exception {
		// A valid 19-digit card; its lookup supplies the holder name "李四" that the confirmation
		// dialog shows below.
		type(R.id.edit_card, "1000113200007654321");
		waitLookups(1);
		type(R.id.edit_phone, "13800138000");
		// The 1000 button replaces the default ￥500.00 amount.
		activity.findViewById(R.id.oilcardcharge_main_1000).performClick();
		assertEquals("￥1000.00", text(R.id.oilcardcharge_text_money));
		// 协议在对话框里打开
		activity.findViewById(R.id.oilcardcharge_payquick_protocol).performClick();
		AlertDialog agreement = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		WebView web = (WebView) agreement.findViewById(R.id.webview);
		// The agreement is a local asset page loaded into the dialog's WebView.
		assertEquals("file:///android_asset/Untitled-1.html", shadowOf(web).getLastLoadedUrl());
		agreement.findViewById(R.id.button).performClick();
		// The dialog's button closes the agreement without changing the checkbox, so the box is
		// ticked separately.
		assertFalse(agreement.isShowing());
		((android.widget.CheckBox) activity.findViewById(R.id.oilcardcharge_main_checkbox)).setChecked(true);
		// With the card looked up, an 11-digit phone and the agreement ticked, the pay button
		// opens the confirmation dialog instead of showing a toast.
		activity.findViewById(R.id.oilcardcharge_main_paybutton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("李四", ((TextView) confirm.findViewById(R.id.username)).getText().toString());
		assertEquals("1000113200007654321", ((TextView) confirm.findViewById(R.id.oilCardNum)).getText().toString());
		assertEquals("13800138000", ((TextView) confirm.findViewById(R.id.phoneNum)).getText().toString());
		// The dialog formats the total with one decimal ("￥1000.0"), unlike the two decimals of
		// the amount text on the screen.
		assertEquals("￥1000.0", ((TextView) confirm.findViewById(R.id.total)).getText().toString());
		confirm.findViewById(R.id.button).performClick();
		// Confirming places the order in the background; the activity finishes once it has started
		// the payment screen.
		TestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(MallPay.class.getName(), pay.getComponent().getClassName());
		// The journalCode extra names the deal the order created; its amount is the chosen 1000
		// and its owner is user 10001.
		JSONObject deal = Store.deal(pay.getStringExtra("journalCode"));
		assertEquals(1000, deal.getDouble("amount"), 0.001);
		assertEquals("10001", deal.getString("userId"));
	}

	@Test
	public void payChecksInTheirOrder() throws Exception {
		android.view.View pay = activity.findViewById(R.id.oilcardcharge_main_paybutton);
		// Each row holds the card, the phone and the expected toast. Empty fields are reported
		// before length errors, and a card needs 19 digits and a phone 11.
		String[][] steps = {
				{ "", "", "请您先输入卡号和手机号" },
				{ "1000113200001234567", "", "请您先输入手机号" },
				{ "", "13800138000", "请您先输入卡号" },
				{ "1000113200001234567", "1380013800", "您的手机号必须是11位" },
				{ "100011320000123456", "13800138000", "您的卡号必须是19位" },
				{ "100011320000123456", "1380013800", "您的手机号必须是11位，卡号必须是19位" } };
		// Both fields are overwritten on every step, so each row is checked on its own.
		for (String[] step : steps) {
			type(R.id.edit_card, step[0]);
			type(R.id.edit_phone, step[1]);
			pay.performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		type(R.id.edit_card, "1000113200001234567");
		type(R.id.edit_phone, "13800138000");
		// Three lookups are expected: the 19-digit card is typed in the second and fourth rows and
		// once more just above, while the 18-digit and empty cards add none to the count.
		waitLookups(3);
		pay.performClick();
		// Card and phone are valid but the agreement is not ticked.
		assertEquals("请您阅读并同意协议", ShadowToast.getTextOfLatestToast());
		// 查不到的卡号与不合规则的手机号
		type(R.id.edit_card, "1000113200000000000");
		// a late answer to an earlier lookup may have shown the same toast already
		waitLookups(4);
		TestSupport.idleUntilToast("您的卡号有误，请重新输入");
		pay.performClick();
		assertEquals("您的卡号有误，请重新输入", ShadowToast.getTextOfLatestToast());
		// A phone that does not start with 1 is refused as soon as it is typed, before the pay
		// button is pressed.
		type(R.id.edit_phone, "23800138000");
		assertEquals("您的手机号有误，请重新输入", ShadowToast.getTextOfLatestToast());
		pay.performClick();
		// With both the card and the phone wrong, the pay button shows one combined message.
		assertEquals("您的卡号和手机号都误", ShadowToast.getTextOfLatestToast());
		type(R.id.edit_card, "1000113200001234567");
		// The fifth lookup is for the valid card typed again; afterwards only the phone is still
		// wrong.
		waitLookups(5);
		pay.performClick();
		assertEquals("您的手机号有误，请重新输入", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void denominationTappedWithoutTheList() throws Exception {
		JSONObject topup = Store.section("topup");
		// Removing oilValues from the topup section makes the face-value list fail to load; the
		// finally block puts it back even when the build or the wait throws.
		Object values = topup.remove("oilValues");
		OilCardChargeMain failed;
		try {
			failed = Robolectric.buildActivity(OilCardChargeMain.class, new Intent()).setup().get();
			TestSupport.idleUntilToast("网络连接有误，请稍后再试");
		} finally {
			topup.put("oilValues", values);
		}
		failed.findViewById(R.id.oilcardcharge_main_1000).performClick();
		// Without a loaded list, the 1000 button leaves the amount text empty.
		assertEquals("", TestSupport.text(failed, R.id.oilcardcharge_text_money));
	}

	@Test
	public void cardChangedBeforeItsLookupIsNotPaid() throws Exception {
		type(R.id.edit_card, "1000113200007654321");
		waitLookups(1);
		type(R.id.edit_phone, "13800138000");
		((android.widget.CheckBox) activity.findViewById(R.id.oilcardcharge_main_checkbox)).setChecked(true);
		// The new card is typed before its lookup answers, so the earlier holder must not be used
		// for it.
		type(R.id.edit_card, "1000113200001234567");
		android.view.View pay = activity.findViewById(R.id.oilcardcharge_main_paybutton);
		pay.performClick();
		assertEquals("您的卡号有误，请重新输入", ShadowToast.getTextOfLatestToast());
		// No alert dialog has been shown in this test, so null proves the pay button opened none.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 应答到了，按新卡的持卡人下单
		waitLookups(2);
		pay.performClick();
		// The confirmation now shows "张三", the holder of the new card, and not "李四" from the first
		// lookup.
		assertEquals("张三", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username)).getText().toString());
	}
}
