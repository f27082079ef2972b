/*
 * Exercises the user-centre tab: its header, the about screen, logging out, and the order list
 * with its status tabs, paging by pull gestures, and the pay, cancel, expiry and confirm-receipt
 * actions on order cards. Before the screen opens, state rewrites seed orders in Store so each tab
 * has known contents and creation times. The list's adapter is reached by reflection and is
 * replaced on each answer, so every action records the current adapter and nextOrders waits for a
 * different one. Some tests hold the Store class lock so the backend thread cannot answer until
 * the screen is gone, then check that the late answer changes nothing.
 */
package com.minelio.vinuxcow.newframe;

import static com.minelio.vinuxcow.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.LoginActivity;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;
import com.minelio.vinuxcow.mall.activity.pay.UserCenterAbout;
import com.minelio.vinuxcow.mall.entity.OrderItem;

@RunWith(BackendTestRunner.class)
public class UserCenterTest {
	private Frame frame;
	private UserCenterFragment centre;

	/** A reload that a test's last tap started answers after the test: the screen has gone by then. */
	@After
	public void close() {
		// A test that logs out has already destroyed the activity itself, so teardown runs only
		// while it is still alive.
		if (frame != null && !frame.activity.isDestroyed()) {
			frame.controller.pause().stop().destroy();
		}
	}

	private void open(String loginName) throws Exception {
		frame = new Frame(loginName);
		centre = (UserCenterFragment) frame.tab(R.id.userCenter_button);
	}

	/** The list of the tab shown. */
	private PullToRefreshListView list() throws Exception {
		// The fragment keeps its pull-to-refresh list in a private field, read here by reflection;
		// renaming that field breaks these tests.
		Field f = UserCenterFragment.class.getDeclaredField("pullView");
		f.setAccessible(true);
		return (PullToRefreshListView) f.get(centre);
	}

	private UserCenterFragment.OrderItemAdapter orders() throws Exception {
		Object adapter = list().getRefreshableView().getAdapter();
		// A ListView with header or footer views wraps its adapter, so the real adapter is
		// unwrapped before the cast.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (UserCenterFragment.OrderItemAdapter) adapter;
	}

	/** Waits for the next answer of the tab shown (each answer makes a new adapter). */
	private UserCenterFragment.OrderItemAdapter nextOrders(final Object before) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The comparison is by identity: any new adapter, even one with the same orders,
				// counts as the next answer.
				return orders() != null && orders() != before;
			}
		});
		return orders();
	}

	/** The order card of that order in the list shown. */
	private View card(String ordersNo) throws Exception {
		UserCenterFragment.OrderItemAdapter adapter = orders();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((OrderItem) adapter.getItem(i)).getOrderNum().equals(ordersNo)) {
				// The view is built fresh from the adapter with nothing to reuse, so the card
				// exists even when its row is scrolled off screen.
				return adapter.getView(i, null, list().getRefreshableView());
			}
		}
		throw new AssertionError(ordersNo + " is not listed");
	}

	/** Puts a seed order in a state, made minutesAgo (recent ones are on the first page). */
	private static void state(String ordersNo, int status, int serviceStatus, int payStatus, int buyerComplexStatus,
			long minutesAgo, long payEndTime) throws Exception {
		TestSupport.startBackend();
		synchronized (Store.class) {
			// The order is edited under the Store lock so no request reads it half changed.
			JSONObject o = Store.find(Store.seed.getJSONArray("orders"), "ordersNo", ordersNo);
			o.put("status", status).put("serviceStatus", serviceStatus).put("payStatus", payStatus);
			o.put("buyerComplexStatus", buyerComplexStatus).put("payEndTime", payEndTime);
			// createTime goes back minutesAgo minutes at 60,000 ms each, so 3 gives 180,000 ms
			// before now; createDate copies it.
			o.put("createTime", System.currentTimeMillis() - minutesAgo * 60000).put("createDate", o.getLong("createTime"));
			// With journalCode removed, a code found after paying must have been written by the
			// pay step.
			o.remove("journalCode");
		}
	}

	/** Pulls the list down (at its top) or up (at its end) by touch, and waits for the page. */
	private void pull(boolean up) throws Exception {
		Object before = orders();
		drag(up);
		nextOrders(before);
	}

	/** Pulls the list down (at its top) or up (at its end) by touch. */
	private void drag(boolean up) throws Exception {
		PullToRefreshListView view = list();
		// to the list's end (up) or top (down) first
		ListView rows = view.getRefreshableView();
		// At most 100 steps of 200 px, so a list that never reaches its edge cannot loop forever.
		for (int i = 0; i < 100 && rows.canScrollList(up ? 1 : -1); i++) {
			rows.scrollListBy(up ? 200 : -200);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float y = view.getHeight() / 2f;
		// Pulling up from the end moves the finger upward, so the offsets are negative.
		float sign = up ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		// a drag starts, pulls a little (pull to refresh), pulls far (release to refresh), lets go
		float[] moves = { y, y + sign * 40, y + sign * 50, y + sign * 800, y + sign * 800 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < moves.length; i++) {
			// Each event comes 50 ms after the one before, all at x = 100, and each is recycled
			// once dispatched.
			MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 100, moves[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void headerAboutAndLogOut() throws Exception {
		open("zhangsan");
		final ImageView head = (ImageView) centre.getView().findViewById(R.id.head);
		// The avatar loads asynchronously, so the test waits until the ImageView has a drawable.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return head.getDrawable() != null;
			}
		});
		assertEquals("小张", ((TextView) centre.getView().findViewById(R.id.name)).getText().toString());

		centre.getView().findViewById(R.id.mall_usercenter_about).performClick();
		Intent about = shadowOf(frame.activity).getNextStartedActivity();
		assertEquals(UserCenterAbout.class.getName(), about.getComponent().getClassName());
		// The about screen is started from the intent the tab sent.
		UserCenterAbout screen = Robolectric.buildActivity(UserCenterAbout.class, about).setup().get();
		assertEquals("奶牛商城", ((TextView) screen.findViewById(R.id.mall_usercenter_about_name)).getText().toString());
		assertEquals("版本 1.0", ((TextView) screen.findViewById(R.id.mall_usercenter_about_version)).getText().toString());

		SharedPreferences user = frame.activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Credentials are planted so that logging out can be seen to blank them.
		user.edit().putString("username", "zhangsan").putString("password", "123456").commit();
		centre.getView().findViewById(R.id.back).performClick();
		Frame.confirm("确定要退出？");
		assertTrue(frame.activity.isFinishing());
		// Logging out stores empty strings instead of removing the keys, so the null default does
		// not come back.
		assertEquals("", user.getString("password", null));
		assertEquals("", user.getString("username", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(frame.activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsListTheirOrdersAndPage() throws Exception {
		// eleven or more to pay (two pages at least), one sent
		for (int i = 1; i <= 12; i++) {
			// Orders MO240601001 to 012 become orders to pay, created 1 to 12 minutes ago; only
			// number 6 gets payEndTime 30 instead of 1440.
			state(String.format("MO2406010%02d", i), 0, 0, 0, 1, i, i == 6 ? 30 : 1440);
		}
		state("MO240601202", 5, 0, 1, 6, 0, 1440);
		open("zhangsan");
		// to pay: the first page of ten, then the next and back
		UserCenterFragment.OrderItemAdapter first = orders();
		assertEquals(10, first.getCount());
		int pending = 0;
		// The expected count comes from the backend's orders, so the paging checks hold whatever
		// other unpaid orders user 10001 has.
		for (JSONObject o : Store.orders) {
			pending += o.optString("userId").equals("10001") && o.optInt("payStatus") == 0 && o.optInt("serviceStatus") == 0 ? 1 : 0;
		}
		// Ceiling division by the page size of ten: 12 pending orders give (12+9)/10 = 2 pages.
		int pages = (pending + 9) / 10;
		for (int page = 1; page < pages; page++) {
			pull(true);
			// Each pull shows two toasts, so both are checked with showedToast instead of the
			// latest alone.
			assertTrue(ShadowToast.showedToast("当前页数" + page) && ShadowToast.showedToast("总页数" + pages));
		}
		// The last page holds the remainder: 12 − 10 = 2.
		assertEquals(pending - (pages - 1) * 10, orders().getCount());
		pull(true);
		assertTrue(ShadowToast.showedToast("已经加载到最后一页了"));
		for (int page = pages; page > 1; page--) {
			pull(false);
			assertTrue(ShadowToast.showedToast("下拉刷新执行了"));
		}
		// Pulling down from the last page back to the first brings back the same first order.
		assertEquals(((OrderItem) first.getItem(0)).getOrderNum(), ((OrderItem) orders().getItem(0)).getOrderNum());
		pull(false);
		assertTrue(ShadowToast.showedToast("已经加载到第一页了"));

		// to send, to receive (a sent order can be confirmed; one asking a refund cannot), to comment
		int[] tabs = { R.id.mall_order_needSend, R.id.mall_order_needReceive, R.id.mall_order_needComment };
		String[] shows = { "MO240601101", "MO240601202", "MO240601301" };
		String[] labels = { "处理中", "开始配送", "交易完成" };
		for (int i = 0; i < tabs.length; i++) {
			Object before = orders();
			centre.getView().findViewById(tabs[i]).performClick();
			nextOrders(before);
			View card = card(shows[i]);
			assertEquals(labels[i], text(card, R.id.mall_user_center_listitem_sellerStatus));
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, card.findViewById(R.id.mall_user_center_listitem_commit).getVisibility());
			assertEquals(View.GONE, card.findViewById(R.id.mall_user_center_listitem_cancel).getVisibility());
			if (i == 1) {
				assertEquals("确认收货", text(card, R.id.mall_user_center_listitem_commit));
				// In the same tab, an order asking for a refund shows its own label and no confirm
				// button.
				View refund = card("MO240601203");
				assertEquals("买家申请退款", text(refund, R.id.mall_user_center_listitem_sellerStatus));
				assertEquals(View.GONE, refund.findViewById(R.id.mall_user_center_listitem_commit).getVisibility());
			}
		}
		assertEquals(View.GONE, list().findViewById(R.id.mall_order_listview_empty).getVisibility());
	}

	private boolean listed(String ordersNo) throws Exception {
		for (int i = 0; i < orders().getCount(); i++) {
			if (((OrderItem) orders().getItem(i)).getOrderNum().equals(ordersNo)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void payCancelConfirmAndExpiry() throws Exception {
		// MO240601006 was created 3 minutes ago with payEndTime 2, the case the card shows as
		// expired; the others keep 1440.
		state("MO240601001", 0, 0, 0, 1, 1, 1440);
		state("MO240601002", 0, 0, 0, 1, 2, 1440);
		state("MO240601006", 0, 0, 0, 1, 3, 2);
		state("MO240601201", 5, 0, 1, 6, 0, 1440);
		open("zhangsan");
		View card = card("MO240601001");
		assertEquals("阳光超市", text(card, R.id.mall_user_center_listitem_sellerName));
		assertEquals("订单：MO240601001", text(card, R.id.mall_user_center_listitem_orderNumber));
		assertEquals("来源：手机", text(card, R.id.mall_user_center_listitem_orderOrigin));
		assertEquals("初始订单", text(card, R.id.mall_user_center_listitem_sellerStatus));
		assertEquals("共1件商品", text(card, R.id.mall_user_center_listitem_totalNum));
		assertEquals("￥69.90", text(card, R.id.mall_user_center_listitem_totalGoods));
		assertEquals("￥10.00", text(card, R.id.mall_user_center_listitem_totalPrice));
		assertEquals("付款", text(card, R.id.mall_user_center_listitem_commit));

		// pay: the order's deal opens in the pay hub
		Object before = orders();
		// Paying reloads the list as well as starting MallPay, so the test waits for the new
		// adapter before reading the intent.
		card.findViewById(R.id.mall_user_center_listitem_commit).performClick();
		nextOrders(before);
		Intent pay = shadowOf(frame.activity).getNextStartedActivity();
		assertEquals(MallPay.class.getName(), pay.getComponent().getClassName());
		String journalCode = pay.getStringExtra("journalCode");
		// The journal code sent to MallPay is the one the backend stored on the order, and it
		// names a deal for 69.9, the card's goods total.
		assertEquals(journalCode, Store.find(Store.seed.getJSONArray("orders"), "ordersNo", "MO240601001").getString("journalCode"));
		assertEquals(69.9, Store.deal(journalCode).getDouble("amount"), 0.001);

		// past its pay time
		View expired = card("MO240601006");
		assertEquals("订单过期", text(expired, R.id.mall_user_center_listitem_sellerStatus));
		expired.findViewById(R.id.mall_user_center_listitem_commit).performClick();
		assertEquals("该订单已过期", ShadowToast.getTextOfLatestToast());
		// Cleared so the second check cannot pass on the toast from the first tap.
		ShadowToast.reset();
		expired.findViewById(R.id.mall_user_center_listitem_cancel).performClick();
		assertEquals("该订单已过期", ShadowToast.getTextOfLatestToast());

		// cancel: it leaves the tab
		before = orders();
		card("MO240601002").findViewById(R.id.mall_user_center_listitem_cancel).performClick();
		Frame.confirm("你确定要取消订单？");
		nextOrders(before);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(listed("MO240601002"));

		// confirm receipt: it moves from to receive to to comment
		before = orders();
		centre.getView().findViewById(R.id.mall_order_needReceive).performClick();
		// The to-receive adapter becomes the baseline for the reload after confirming receipt.
		before = nextOrders(before);
		card("MO240601201").findViewById(R.id.mall_user_center_listitem_commit).performClick();
		Frame.confirm("请你确保已收到宝贝？");
		nextOrders(before);
		assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
		assertFalse(listed("MO240601201"));
		before = orders();
		centre.getView().findViewById(R.id.mall_order_needComment).performClick();
		nextOrders(before);
		assertTrue(listed("MO240601201"));
	}

	@Test
	public void refusalsAndEmptyStates() throws Exception {
		// lisi has no nickname: the login name shows; nothing to comment: the empty view
		open("lisi");
		assertEquals("lisi", ((TextView) centre.getView().findViewById(R.id.name)).getText().toString());
		Object before = orders();
		centre.getView().findViewById(R.id.mall_order_needComment).performClick();
		assertEquals(0, nextOrders(before).getCount());
		assertEquals(View.VISIBLE, list().findViewById(R.id.mall_order_listview_empty).getVisibility());

		// an unknown user: the server's refusal
		frame.tab(R.id.home_button);
		// The tab takes the user id from the userInfo preferences, so this unknown id makes the
		// backend refuse.
		frame.info().edit().putString("userId", "99999").commit();
		frame.tab(R.id.userCenter_button);
		assertEquals("对不起,用户不存在", ShadowToast.getTextOfLatestToast());

		// orders that changed after they were listed: paying and cancelling are refused
		state("MO240601003", 0, 0, 0, 1, 1, 1440);
		state("MO240601004", 0, 0, 0, 1, 2, 1440);
		// A new frame is opened so the cards below come from a list made while both orders were
		// unpaid.
		open("zhangsan");
		View paid = card("MO240601003");
		View cancelled = card("MO240601004");
		// The backend's orders change after the cards were built, so each action names a state the
		// backend no longer has and is refused.
		state("MO240601003", 0, 1, 0, 2, 1, 1440);
		state("MO240601004", 1, 0, 1, 5, 2, 1440);
		paid.findViewById(R.id.mall_user_center_listitem_commit).performClick();
		TestSupport.idleUntilToast("对不起,订单MO240601003不能付款");
		cancelled.findViewById(R.id.mall_user_center_listitem_cancel).performClick();
		Frame.confirm("你确定要取消订单？");
		TestSupport.idleUntilToast("操作失败");
	}

	/** Waits until the stand-in holds a request that waits for the Store (which the test holds). */
	private static void waitForHeldRequest() throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					// A BLOCKED backend thread is waiting to enter the Store monitor the test
					// holds, so the request has arrived but cannot be answered.
					if (t.getName().equals("backend-stub") && t.getState() == Thread.State.BLOCKED) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void refusedPullAndAnswerAfterLogOut() throws Exception {
		open("zhangsan");
		// a refused reload ends the pull
		JSONObject user = Store.userById("10001");
		// Changing the stored id makes the lookup of 10001 fail for this reload only; the finally
		// block restores it.
		user.put("userId", "10001-gone");
		try {
			// drag is used instead of pull because a refused reload is only awaited through its
			// toast, not through a new adapter.
			drag(false);
			TestSupport.idleUntilToast("对不起,用户不存在");
		} finally {
			user.put("userId", "10001");
		}
		// The refusal must still end the refresh state, or the pull indicator would stay shown.
		assertFalse(list().isRefreshing());

		// log out while a tab's orders are on their way
		Object before;
		synchronized (Store.class) {
			// Inside the lock the tab's request reaches the backend but waits, so logout and
			// destroy both happen before any answer.
			centre.getView().findViewById(R.id.mall_order_needSend).performClick();
			before = orders();
			waitForHeldRequest();
			centre.getView().findViewById(R.id.back).performClick();
			Frame.confirm("确定要退出？");
			frame.controller.pause().stop().destroy();
		}
		// The log line marks that the answer reached the app; idling afterwards runs whatever it
		// posted to the main thread.
		TestSupport.idleUntilLogged("TAG", "v1下载的Json");
		shadowOf(Looper.getMainLooper()).idle();
		// The same adapter object means the late answer did not touch the destroyed fragment's
		// list.
		assertTrue(orders() == before);
	}
}
