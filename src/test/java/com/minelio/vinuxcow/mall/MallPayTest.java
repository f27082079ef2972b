/*
 * Drives the pay hub and the pay screens it leads to, against the test backend. hub() creates a
 * deal in Store and opens MallPay on its journal code; the tests then press each pay button and
 * check the started intent's extras. They also run the started screens from those intents, fill
 * them in and wait for the answer's toast. One test swaps the bank-list route in StubServer to
 * order and fail its answers, and restores it in finally.
 */
package com.minelio.vinuxcow.mall;

import static com.minelio.vinuxcow.TestSupport.text;
import static com.minelio.vinuxcow.TestSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.mall.activity.pay.MallChooseCard;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;
import com.minelio.vinuxcow.mall.activity.pay.MallPayBalance;
import com.minelio.vinuxcow.mall.activity.pay.MallPayChooseBoundCard;
import com.minelio.vinuxcow.mall.activity.pay.MallPayCreditCardFirst;
import com.minelio.vinuxcow.mall.activity.pay.MallPaySaveCardFirst;
import com.minelio.vinuxcow.mall.activity.pay.MallPayScan;

import backend.Store;
import backend.StubServer;

/** The pay hub (MallPay) as checkout, the user centre, the kitchen and the top-ups open it, and the pay screens. */
@RunWith(BackendTestRunner.class)
public class MallPayTest {
	/**
	 * Toast each accepted payment request ends with in these tests: the payment is reported not
	 * done.
	 */
	static final String UNPAID = "对不起，支付未完成，银行未扣款，订单仍待付款";
	/**
	 * Card number the card screens accept; the refusal test uses one differing only in its last
	 * digit.
	 */
	static final String CARD = "6222020200112233446";

	/** MallPay for a new deal of the user, once it shows the amount. */
	private static MallPay hub(String userId, double amount) throws Exception {
		// Two order numbers go with the deal; the hub shows them one per line.
		String journalCode = Store.newDeal(userId, new JSONArray().put("MO-A").put("MO-B"), amount);
		MallPay a = Robolectric.buildActivity(MallPay.class, new Intent().putExtra("journalCode", journalCode)).setup().get();
		// Waiting for the formatted amount shows the deal query has been answered; 173.9 formats
		// as 173.90.
		waitText(a, R.id.mall_pay_amount, "￥" + String.format("%.2f", amount));
		return a;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a pay button and waits for the answer's toast. */
	private static void pay(Activity a, int id, String toast) throws Exception {
		// Cleared first so a toast left by an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		click(a, id);
		TestSupport.idleUntilToast(toast);
	}

	private static Intent started(Activity a, Class<?> screen) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Fails unless the next started activity is the expected screen.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static <T extends Activity> T screen(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The list's row at a position, scrolled into view. */
	private static View row(ListView list, int position) {
		// Scrolls the position into view; the child index is relative to the first visible row.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Waits until the list has an adapter holding exactly the given number of rows.
	 */
	private static void waitCount(final ListView list, final int count) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void payHubShowsTheDealAndOpensEachWayToPay() throws Exception {
		TestSupport.logIn("zhangsan");
		MallPay a = hub("10001", 173.9);
		assertEquals("MO-A\nMO-B", text(a, R.id.mall_pay_orderNum));
		assertEquals("￥500.00", text(a, R.id.mall_pay_avaiamount));
		// The close time is only checked for its shape, as a date-time pattern.
		assertTrue(text(a, R.id.mall_pay_ddl).matches("交易将于 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 后关闭，请及时付款"));

		click(a, R.id.mall_pay_balance);
		Intent balance = started(a, MallPayBalance.class);
		// The balance screen gets amounts as two-decimal strings and the user id as cherryId.
		assertEquals("173.90", balance.getStringExtra("amount"));
		assertEquals("500.00", balance.getStringExtra("availableAmount"));
		assertEquals("10001", balance.getStringExtra("cherryId"));
		click(a, R.id.mall_pay_post);
		assertEquals(balance.getStringExtra("dealId"), started(a, MallPayScan.class).getStringExtra("dealId"));
		// quick pay: the bank list, and on top the bound cards zhangsan has
		click(a, R.id.mall_pay_quick);
		// Quick pay starts its screens only after the bound-card query is answered.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		// Two screens start, in this order: the bound-card list with the raw answer, then the bank
		// list.
		assertTrue(started(a, MallPayChooseBoundCard.class).getStringExtra("resbody").contains("\"bindlist\""));
		assertEquals(balance.getStringExtra("dealId"), started(a, MallChooseCard.class).getStringExtra("dealId"));
	}

	@Test
	public void bankListPerCardTypeAndCardPayment() throws Exception {
		TestSupport.logIn("zhangsan");
		MallPay hub = hub("10001", 88);
		click(hub, R.id.mall_pay_balance);
		Intent deal = started(hub, MallPayBalance.class);
		MallChooseCard a = screen(MallChooseCard.class, new Intent().putExtra("cherryId", "10001")
				.putExtra("dealId", deal.getStringExtra("dealId")));
		ListView banks = (ListView) a.findViewById(R.id.mall_choosecard_listview);
		// Nine savings-card banks load first.
		waitCount(banks, 9);
		View icbc = row(banks, 2);
		assertEquals("工商银行", ((TextView) icbc.findViewById(R.id.mall_pay_bank_name)).getText().toString());
		// Each bank row's thumb is filled with that bank's own colour resource.
		assertEquals(a.getResources().getColor(R.drawable.mall_bank_gongshang),
				((ColorDrawable) icbc.findViewById(R.id.mall_pay_bank_thumb).getBackground()).getColor());
		banks.performItemClick(icbc, 2, 2);
		Intent saving = started(a, MallPaySaveCardFirst.class);
		// The gateway id of the chosen bank goes to the card form.
		assertEquals("63", saving.getStringExtra("gatewayId"));
		MallPaySaveCardFirst s = screen(MallPaySaveCardFirst.class, saving);
		type(s, R.id.mall_card_cardno, CARD);
		type(s, R.id.mall_card_field1, "张三");
		type(s, R.id.mall_card_field2, "110101199001011234");
		type(s, R.id.mall_card_phone, "13800138000");
		pay(s, R.id.mall_card_commit, UNPAID);

		// The credit tab moves the underline and reloads the list with 14 credit-card banks.
		click(a, R.id.ll_mall_choosecard_credit);
		assertEquals(View.VISIBLE, a.findViewById(R.id.mall_choosecard_creditline).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.mall_choosecard_saveline).getVisibility());
		waitCount(banks, 14);
		banks.performItemClick(row(banks, 6), 6, 6);
		Intent credit = started(a, MallPayCreditCardFirst.class);
		assertEquals("招商银行", credit.getStringExtra("bankName"));
		assertEquals("76", credit.getStringExtra("gatewayId"));
		MallPayCreditCardFirst c = screen(MallPayCreditCardFirst.class, credit);
		type(c, R.id.mall_card_cardno, CARD);
		type(c, R.id.mall_card_field1, "1228");
		type(c, R.id.mall_card_field2, "123");
		type(c, R.id.mall_card_phone, "13800138000");
		pay(c, R.id.mall_card_commit, UNPAID);
	}

	@Test
	public void bankListKeepsToTheTabChosenLast() throws Exception {
		TestSupport.logIn("zhangsan");
		// Kept both to answer the released requests and to restore the route afterwards.
		final StubServer.Endpoint lists = StubServer.route("getbanklist");
		// state[0] 0: the savings list waits, 1: it answers, 2: every list fails; state[1]: lists asked
		final int[] state = { 0, 0 };
		StubServer.route("getbanklist", new StubServer.Endpoint() {
			public Object handle(Map<String, String> p) throws Exception {
				// Savings requests (cardType "1") block until released; wait needs the Store class
				// monitor, which the handler holds while it runs, and the loop re-checks after
				// each wake.
				while (state[0] == 0 && "1".equals(p.get("cardType"))) {
					Store.class.wait();
				}
				// Counts requests answered, whether or not they block first.
				state[1]++;
				return state[0] == 2 ? new StubServer.Answer(500, "{}") : lists.handle(p);
			}
		});
		try {
			MallChooseCard a = screen(MallChooseCard.class, new Intent().putExtra("cherryId", "10001")
					.putExtra("dealId", Store.newDeal("10001", new JSONArray().put("MO-C"), 30)));
			ListView banks = (ListView) a.findViewById(R.id.mall_choosecard_listview);
			// The savings list asked on opening is still blocked, so the credit list answers
			// first.
			click(a, R.id.ll_mall_choosecard_credit);
			waitCount(banks, 14);
			// the savings list asked first answers last
			synchronized (Store.class) {
				state[0] = 1;
				Store.class.notifyAll();
			}
			// Both answers in; the late savings answer must not replace the credit list.
			TestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return state[1] == 2;
				}
			});
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(14, banks.getAdapter().getCount());
			banks.performItemClick(row(banks, 6), 6, 6);
			assertEquals("76", started(a, MallPayCreditCardFirst.class).getStringExtra("gatewayId"));
			// back on savings the list fails: the credit banks do not stay under it
			state[0] = 2;
			click(a, R.id.ll_mall_choosecard_saving);
			// A failed list empties the rows rather than leaving the previous tab's banks.
			waitCount(banks, 0);
		} finally {
			// Restores the original route so later tests see normal bank lists.
			StubServer.route("getbanklist", lists);
		}
	}

	@Test
	public void boundCardBalanceAndCounterScreens() throws Exception {
		TestSupport.logIn("zhangsan");
		MallPay hub = hub("10001", 66.5);
		click(hub, R.id.mall_pay_quick);
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(hub).peekNextStartedActivity() != null;
			}
		});
		// The bound-card screen starts first; the bank-list intent after it is discarded.
		MallPayChooseBoundCard bound = screen(MallPayChooseBoundCard.class, started(hub, MallPayChooseBoundCard.class));
		shadowOf(hub).getNextStartedActivity();
		ListView cards = (ListView) bound.findViewById(R.id.mall_boundcard_list);
		// Each bound card shows as bank name plus the card's last four digits.
		assertEquals("招商银行  尾号 1234", cards.getAdapter().getItem(0));
		ShadowToast.reset();
		cards.performItemClick(row(cards, 0), 0, 0);
		TestSupport.idleUntilToast(UNPAID);

		click(hub, R.id.mall_pay_balance);
		MallPayBalance balance = screen(MallPayBalance.class, started(hub, MallPayBalance.class));
		assertEquals("￥66.50", text(balance, R.id.mall_paybalance_amount));
		assertEquals("￥500.00", text(balance, R.id.mall_paybalance_avai));
		pay(balance, R.id.mall_paybalance_commit, UNPAID);

		click(hub, R.id.mall_pay_post);
		Intent post = started(hub, MallPayScan.class);
		MallPayScan scan = screen(MallPayScan.class, post);
		assertEquals(post.getStringExtra("dealId"), text(scan, R.id.mall_payscan_deal));
		assertEquals("￥66.50", text(scan, R.id.mall_payscan_amount));
	}

	@Test
	public void refusalsShortBalanceUnknownDealAndCardChecks() throws Exception {
		// the balance must cover the amount: lisi has 5.00, zhangsan exactly 500.00
		TestSupport.logIn("lisi");
		MallPay a = hub("10002", 20);
		click(a, R.id.mall_pay_balance);
		assertEquals("对不起，您的余额不足！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// An amount equal to the whole balance, 500 of 500, is allowed.
		a = hub("10001", 500);
		click(a, R.id.mall_pay_balance);
		started(a, MallPayBalance.class);

		// a journalCode the service does not know: asked again three times, then no more
		ShadowToast.reset();
		a = Robolectric.buildActivity(MallPay.class, new Intent().putExtra("journalCode", "JC-none")).setup().get();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 3;
			}
		});
		// Waits past the third retry to confirm no fourth toast comes.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("未查到该交易，请稍后再试", ShadowToast.getTextOfLatestToast());
		click(a, R.id.mall_pay_balance);
		// With no deal loaded, the balance button reports the failed order query.
		assertEquals("查询订单失败,请检查网络设置", ShadowToast.getTextOfLatestToast());

		// the card screens: every field wanted, then the number is checked before paying
		MallPaySaveCardFirst s = screen(MallPaySaveCardFirst.class, new Intent().putExtra("gatewayId", "63")
				.putExtra("dealId", "JC-none").putExtra("cherryId", "10002"));
		type(s, R.id.mall_card_cardno, "6222020200112233440");
		click(s, R.id.mall_card_commit);
		// Any empty field blocks the request with this toast.
		assertEquals("请填写完整的银行卡信息", ShadowToast.getTextOfLatestToast());
		type(s, R.id.mall_card_field1, "李四");
		type(s, R.id.mall_card_field2, "110101199001011234");
		type(s, R.id.mall_card_phone, "13900139000");
		// The card number is checked before any payment is made.
		pay(s, R.id.mall_card_commit, "对不起，银行卡号有误，请核对");
		MallPayCreditCardFirst c = screen(MallPayCreditCardFirst.class, new Intent().putExtra("gatewayId", "76")
				.putExtra("dealId", Store.newDeal("10002", new JSONArray().put("MO-L"), 20)).putExtra("cherryId", "10002"));
		type(c, R.id.mall_card_cardno, CARD);
		type(c, R.id.mall_card_field1, "1328");
		type(c, R.id.mall_card_field2, "123");
		type(c, R.id.mall_card_phone, "13900139000");
		// An expiry different from the accepted 1228 is refused.
		pay(c, R.id.mall_card_commit, "对不起，有效期有误");
	}
}
