/*
 * Drives the cart screen and the checkout screen against the test backend, reading and changing
 * the backend's cart, order and postage data through Store between steps. The cart tests fill user
 * 10001's cart with three lines from two sellers, open MallTrolley and wait until its list shows
 * them. They then tick boxes, delete, open a product and check out, and compare totals, toasts and
 * started intents. The checkout tests open MallTrolleyCommit through checkout(), which takes the
 * Store class monitor so that postage answers arrive only between main-looper idles. They then
 * pick postage, post offices and invoices, and check the orders Store records.
 */
package com.minelio.vinuxcow.mall;

import static com.minelio.vinuxcow.TestSupport.text;
import static com.minelio.vinuxcow.TestSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.mall.activity.MallDetailActivity;
import com.minelio.vinuxcow.mall.activity.MallPostOffice;
import com.minelio.vinuxcow.mall.activity.MallTrolley;
import com.minelio.vinuxcow.mall.activity.MallTrolleyCommit;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;

import backend.Store;

/** The cart (MallTrolley) as the mall's cart icon opens it, against the stand-in. */
@RunWith(BackendTestRunner.class)
public class MallCartTest {
	/**
	 * List of the open cart, set by open() and read by row() and the assertions that count adapter
	 * rows.
	 */
	private ListView list;

	/**
	 * Builds one cart line as the backend holds it. goodsUrl carries productId "P" + cartId and
	 * productPk "K" + cartId, which the detail click later reads back as PC1 and KC1. goodsInfo is
	 * a JSON string that the row shows as name: value.
	 */
	static JSONObject line(String cartId, String sellerId, String saleName, String title, double price, int number) throws Exception {
		JSONObject l = new JSONObject();
		l.put("cartId", cartId);
		l.put("userId", "10001");
		l.put("saleName", saleName);
		l.put("sellerId", sellerId);
		l.put("title", title);
		l.put("nowPrice", price);
		l.put("number", number);
		l.put("imageUrl", "http://127.0.0.1:18080/pic/" + cartId + ".png");
		l.put("goodsUrl", "/mall/detail?mediaId=2001&productId=P" + cartId + "&productPk=K" + cartId);
		l.put("goodsInfo", "{\"规格\":\"标准\"}");
		return l;
	}

	/** zhangsan's cart: two lines of 阳光超市, one of 绿源农场. */
	static void fillCart() throws Exception {
		// Store.cart gives the backend's own list for the user, so clearing and refilling it
		// resets the cart each test sees. Total of all lines: 59.9 + 2 × 32 + 89 = 212.90.
		List<JSONObject> cart = Store.cart("10001");
		cart.clear();
		cart.add(line("C1", "3", "阳光超市", "东北大米", 59.9, 1));
		cart.add(line("C2", "3", "阳光超市", "纯香菜籽油", 32, 2));
		cart.add(line("C3", "5", "绿源农场", "台农芒果", 89, 1));
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.logIn("zhangsan");
	}

	/**
	 * Waits for the adapter to reach the expected row count, which includes one header row per
	 * seller: three lines from two sellers give 5 rows (header, C1, C2, header, C3), and an empty
	 * cart gives 0.
	 */
	private MallTrolley open(final int rows) throws Exception {
		Intent intent = new Intent().putExtra("userId", 10001L).putExtra("userName", "张三").putExtra("mediaId", "2001");
		MallTrolley a = Robolectric.buildActivity(MallTrolley.class, intent).setup().get();
		list = (ListView) a.findViewById(R.id.lv_cartlist);
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		return a;
	}

	/** The row at a position, scrolled into view. */
	private View row(int position) {
		// Scrolling first makes the row a laid-out child; the child index is relative to the first
		// visible position, so getChildAt needs the offset.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void click(View v) {
		v.performClick();
		// Runs the work the click posted to the main looper before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Null when the activity started nothing since the last call, which the tests use to prove
		// a refused checkout opened no screen.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void cartGroupsSelectsDeletesOpensAndChecksOut() throws Exception {
		fillCart();
		MallTrolley a = open(5);
		TextView total = (TextView) a.findViewById(R.id.mall_detail_number);
		// All lines start checked: 59.9 + 64 + 89 = 212.90.
		assertEquals("￥212.90", total.getText().toString());
		assertEquals("阳光超市", text(row(0), R.id.mall_trolle_list_title_name));
		assertEquals("规格: 标准", text(row(1), R.id.mall_trolley_list_param));
		assertEquals("小计：￥64.00", text(row(2), R.id.mall_trolley_list_sum));

		// one item off clears its group's box; the group's box sets or clears the whole group
		click(row(2).findViewById(R.id.mall_trolley_list_check));
		// Row 2 is C2, two at 32.00: 212.90 − 64.00 = 148.90.
		assertEquals("￥148.90", total.getText().toString());
		CheckBox group = (CheckBox) row(0).findViewById(R.id.cb_mall_trolley_title);
		assertFalse(group.isChecked());
		click(group);
		assertEquals("￥212.90", total.getText().toString());
		click(row(0).findViewById(R.id.cb_mall_trolley_title));
		// Clearing seller 3's group box unchecks C1 and C2 and leaves only C3 at 89.00.
		assertEquals("￥89.00", total.getText().toString());
		assertFalse(((CheckBox) a.findViewById(R.id.mall_trolley_select_all)).isChecked());
		click(a.findViewById(R.id.mall_trolley_select_all));
		// With some lines unchecked, select-all checks every line and shows its toast; the total
		// returns to 212.90.
		assertEquals("全选", ShadowToast.getTextOfLatestToast());
		assertEquals("￥212.90", total.getText().toString());

		// Position 1 is C1's row, not a header; the detail intent takes its ids from C1's
		// goodsUrl.
		list.performItemClick(row(1), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("PC1", detail.getStringExtra("productId"));
		assertEquals("KC1", detail.getStringExtra("productPk"));

		// Row 4 is C3; the delete confirm sits in the dialog's own window. After the backend
		// removes it, two lines remain and the list shows seller 3's header plus C1 and C2.
		click(row(4).findViewById(R.id.mall_trolley_list_delete));
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.mall_trollley_delete_commit));
		TestSupport.idleUntilToast("删除成功");
		assertEquals(2, Store.cart("10001").size());
		assertEquals(3, list.getAdapter().getCount());

		click(a.findViewById(R.id.mall_trolley_commit));
		Intent commit = shadowOf(a).getNextStartedActivity();
		assertEquals(MallTrolleyCommit.class.getName(), commit.getComponent().getClassName());
		// Only the lines still in the cart and checked, joined by commas.
		assertEquals("C1,C2", commit.getStringExtra("cartIds"));
		assertEquals(10001L, commit.getLongExtra("userId", 0));
	}

	@Test
	public void emptyCartNothingSelectedAndRefusedDelete() throws Exception {
		Store.cart("10001").clear();
		// Zero rows: the empty-cart view shows and the bottom bar hides.
		MallTrolley a = open(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_mall_trolley_empty).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.mall_cart_buttom).getVisibility());

		// the preferences hold no user id: the cart of the intent's user shows
		a.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().remove("userId").commit();
		fillCart();
		a = open(5);
		// Every line starts checked, so this press turns all lines off and toasts accordingly.
		click(a.findViewById(R.id.mall_trolley_select_all));
		assertEquals("全不选", ShadowToast.getTextOfLatestToast());
		click(a.findViewById(R.id.mall_trolley_commit));
		// With nothing checked, checkout is refused by a toast and no screen starts.
		assertEquals("对不起,您未选中任何商品", ShadowToast.getTextOfLatestToast());
		assertNull(started(a));

		// the line has left the cart elsewhere: the server refuses and the row stays
		Store.cart("10001").remove(0);
		// C1 was removed from the backend at index 0, but the open list still holds it at row 1,
		// so the delete request names a line the server no longer has.
		click(row(1).findViewById(R.id.mall_trolley_list_delete));
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.mall_trollley_delete_commit));
		TestSupport.idleUntilToast("删除失败，请稍后重试");
		// The refused delete keeps all five rows.
		assertEquals(5, list.getAdapter().getCount());
	}

	// ------------------------------------------------------------------ checkout

	/** MallTrolleyCommit as the cart opens it, once its total shows the given text. */
	private MallTrolleyCommit checkout(String cartIds, final String total) throws Exception {
		Intent intent = new Intent().putExtra("userName", "张三").putExtra("mediaId", "2001")
				.putExtra("cartIds", cartIds).putExtra("userId", 10001L);
		// The app asks the postage as it fills the list; the answers need the sellers' rows laid out.
		// On a device the layout comes first; here the stand-in's lock holds the answers until it has.
		final MallTrolleyCommit a;
		// Setup runs with the Store class monitor held, so the postage requests it sends cannot be
		// answered while the activity is still being created.
		synchronized (Store.class) {
			a = Robolectric.buildActivity(MallTrolleyCommit.class, intent).setup().get();
		}
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_commitlist)).getRefreshableView();
		// Polls for up to 15 seconds until the list has an adapter. Each sleep runs with the
		// monitor released, so the backend can answer, and each idle runs with it held, so no
		// answer lands mid-layout.
		for (long end = System.currentTimeMillis() + 15000; lv.getAdapter() == null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			synchronized (Store.class) {
				shadowOf(Looper.getMainLooper()).idle();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		}
		waitText(a, R.id.mall_trolley_commit_totalSum, total);
		return a;
	}

	/** The postage spinners of the sellers' summary rows. */
	private static List<Spinner> postage(Activity a) {
		// Walks only the laid-out children; only seller summary rows carry a postage spinner, so
		// the list holds one spinner per visible seller, in list order.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_commitlist)).getRefreshableView();
		List<Spinner> spinners = new ArrayList<Spinner>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View s = lv.getChildAt(i).findViewById(R.id.mall_commit_txt_transport);
			if (s != null) {
				spinners.add((Spinner) s);
			}
		}
		return spinners;
	}

	@Test
	public void checkoutWithPostageAndInvoiceCreatesTheOrdersAndOpensPay() throws Exception {
		fillCart();
		// the first saved address: 东城区邮政局, where 阳光超市 sends 邮政小包 6.00 or EMS 15.00, 绿源农场 同城快递 10.00
		MallTrolleyCommit a = checkout("C1,C2,C3", "228.90");
		assertEquals("张三", ((EditText) a.findViewById(R.id.mall_commit_name)).getText().toString());
		assertEquals("13800138000", ((EditText) a.findViewById(R.id.mall_commit_tel)).getText().toString());
		// the rows bound again, as a layout pass does, still pair one spinner with each seller
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_commitlist)).getRefreshableView();
		// Rebinding every row must not attach a second spinner to a seller or lose one.
		lv.invalidateViews();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Spinner fee = postage(a).get(0);
		// Entry 1 of seller 3's spinner is the dearer option.
		assertEquals("EMS  15.00元", fee.getAdapter().getItem(1));
		fee.setSelection(1);
		// 212.90 + 15.00 + 10.00 = 237.90.
		waitText(a, R.id.mall_trolley_commit_totalSum, "237.90");

		click(a.findViewById(R.id.mall_trolley_recept_need));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_mall_commit_recept_content).getVisibility());
		click(a.findViewById(R.id.mall_commit_pay));
		// Asking for an invoice makes its title field required before pay.
		assertEquals("请您输入发票抬头", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.mall_commit_recept_name)).setText("某某公司");
		click(a.findViewById(R.id.mall_commit_pay));
		final MallTrolleyCommit commit = a;
		// The activity finishes once the orders are created and the pay screen is started.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return commit.isFinishing();
			}
		});
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(MallPay.class.getName(), pay.getComponent().getClassName());
		String journalCode = pay.getStringExtra("journalCode");
		// The deal's amount is the total including postage; the checked-out lines leave the cart.
		assertEquals(237.9, Store.deal(journalCode).getDouble("amount"), 0.001);
		assertEquals(0, Store.cart("10001").size());
		int orders = 0;
		for (JSONObject order : Store.orders) {
			if (journalCode.equals(order.optString("journalCode"))) {
				orders++;
				assertEquals("某某公司", order.getString("invoiceTitle"));
				// Each order keeps the postage chosen for its own seller.
				assertEquals(order.getString("saleName").equals("阳光超市") ? "15.00" : "10.00", order.getString("expressMoney"));
			}
		}
		// One order per seller under a single journal code.
		assertEquals(2, orders);
	}

	@Test
	public void postOfficePickerCascadeSearchAndReturn() throws Exception {
		fillCart();
		MallTrolleyCommit a = checkout("C1,C2,C3", "228.90");
		click(a.findViewById(R.id.mall_trolley_address_choose));
		click(a.findViewById(R.id.rl_mall_commit_choosepost));
		// The picker is started for a result; the test runs it as its own activity from the
		// captured intent.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MallPostOffice.class.getName(), pick.getComponent().getClassName());
		MallPostOffice post = Robolectric.buildActivity(MallPostOffice.class, pick).setup().get();
		// Each choose waits for the spinner to hold the given count of entries before selecting,
		// since each level loads after the one above it is picked.
		choose(post, R.id.mall_postoffice_province, 3, 1); // 北京市
		choose(post, R.id.mall_postoffice_city, 2, 1); // 北京市
		choose(post, R.id.mall_postoffice_district, 4, 3); // 海淀区: searches at once
		final ListView offices = (ListView) post.findViewById(R.id.lv_postlist);
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return offices.getAdapter() != null && offices.getAdapter().getCount() == 1;
			}
		});
		assertEquals(View.INVISIBLE, post.findViewById(R.id.mall_post_hint).getVisibility());
		click(post.findViewById(R.id.mall_postoffice_commit));
		Intent office = shadowOf(post).getResultIntent();
		// The result carries the office id and its door-delivery flag as strings.
		assertEquals("P003", office.getStringExtra("communityId"));
		assertEquals("1", office.getStringExtra("delvery"));

		// back in checkout: the office shows, it delivers to the door, postage is asked there (+2.00)
		shadowOf(a).receiveResult(pick, 0, office);
		// After the result, the office address shows, the door-delivery spinner appears, and
		// postage is asked again for the new office.
		assertEquals("北京市海淀区中关村大街27号", ((TextView) a.findViewById(R.id.mall_trolley_commit_selectpost)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.mall_commit_delvery).getVisibility());
		// Expected total for this office with the default postage.
		waitText(a, R.id.mall_trolley_commit_totalSum, "232.90");
		// the door delivery chosen there goes with the order
		((Spinner) a.findViewById(R.id.mall_commit_spin_send)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(a.findViewById(R.id.mall_commit_pay));
		final MallTrolleyCommit commit = a;
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return commit.isFinishing();
			}
		});
		// The newest order in Store is the one this pay created.
		JSONObject order = Store.orders.get(Store.orders.size() - 1);
		assertEquals("P003", order.getString("postoffice"));
		assertEquals("送货上门", order.getString("sendHome"));

		((EditText) post.findViewById(R.id.mall_postOffice_keyWord)).setText("不存在的邮局");
		click(post.findViewById(R.id.mall_postOffice_search));
		TestSupport.idleUntilToast("对不起，没有查到邮局信息！");

		// another province: the search finds its offices, without the city chosen before
		((EditText) post.findViewById(R.id.mall_postOffice_keyWord)).setText("");
		// Switching province must drop the city picked earlier, so the search covers the new
		// province's offices: three here.
		choose(post, R.id.mall_postoffice_province, 3, 2); // 广东省
		choose(post, R.id.mall_postoffice_city, 3, 0);
		click(post.findViewById(R.id.mall_postOffice_search));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return offices.getAdapter().getCount() == 3;
			}
		});
	}

	@Test
	public void postageAskedTwiceAtOnceAndASellerWithoutOptions() throws Exception {
		fillCart();
		MallTrolleyCommit a = checkout("C1,C2,C3", "228.90");
		// Seller 5's spinner; its adapter object is kept so a new one, set by a fresh postage
		// answer, can be detected.
		final Spinner fee = postage(a).get(1);
		final Object before = fee.getAdapter();
		// the address chosen twice while the stand-in is busy: two postage runs at once
		synchronized (Store.class) {
			// Both address choices are made while the monitor is held, so both postage requests
			// wait on the backend and their answers come in together.
			for (int i = 0; i < 2; i++) {
				click(a.findViewById(R.id.mall_trolley_address_choose));
				click(a.findViewById(R.id.mall_trolley_address_old));
			}
			// The sleep keeps the monitor so both requests reach the backend before it can answer
			// either.
			Thread.sleep(300);
		}
		// Cleared so only toasts raised by the two answers are counted.
		ShadowToast.reset();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fee.getAdapter() != before;
			}
		});
		// Extra time for the second run's answer to arrive; it must not toast, duplicate spinner
		// entries or change the total.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(1, fee.getAdapter().getCount());
		assertEquals("228.90", text(a, R.id.mall_trolley_commit_totalSum));

		// 绿源农场 answers without any delivery option: it offers no postage there
		JSONObject rule = Store.find(Store.section("cartpay").getJSONArray("postage"), "sellerId", "5");
		JSONArray options = rule.getJSONArray("options");
		rule.put("options", new JSONArray());
		try {
			// With one seller offering nothing, the total shows the goods alone: 212.90.
			a = checkout("C1,C2,C3", "212.90");
			TestSupport.idleUntilToast("部分卖家未提供运费信息,请重新选择地址");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			ShadowToast.reset();
			// Pay is refused with the same toast while any seller lacks postage.
			click(a.findViewById(R.id.mall_commit_pay));
			assertEquals("部分卖家未提供运费信息,请重新选择地址", ShadowToast.getTextOfLatestToast());
		} finally {
			rule.put("options", options);
		}
	}

	/** Picks a spinner entry once the spinner holds count entries. */
	private static void choose(Activity a, int id, final int count, int position) throws Exception {
		// Waits for the expected count first, so a selection is not made on an adapter that is
		// still loading.
		final Spinner spinner = (Spinner) a.findViewById(id);
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getAdapter().getCount() == count;
			}
		});
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkoutChecksInOrderAndServerRefusals() throws Exception {
		fillCart();
		MallTrolleyCommit a = checkout("C1,C2,C3", "228.90");
		// an office where 绿源农场 sends nothing
		click(a.findViewById(R.id.mall_trolley_address_choose));
		// The result the picker would return for an office without door delivery ("0"), so the
		// door-delivery spinner hides.
		Intent office = new Intent().putExtra("address", "广州市天河区天河路208号").putExtra("expressName", "天河邮政支局")
				.putExtra("communityId", "P004").putExtra("delvery", "0");
		click(a.findViewById(R.id.rl_mall_commit_choosepost));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 0, office);
		TestSupport.idleUntilToast("部分卖家未提供运费信息,请重新选择地址");
		assertEquals(View.GONE, a.findViewById(R.id.mall_commit_delvery).getVisibility());
		ShadowToast.reset();
		click(a.findViewById(R.id.mall_commit_pay));
		assertEquals("部分卖家未提供运费信息,请重新选择地址", ShadowToast.getTextOfLatestToast());

		final Spinner fee = postage(a).get(1);
		final Object before = fee.getAdapter();
		// Going back to the saved address asks postage again; a new adapter on seller 5's spinner
		// shows the answer arrived.
		click(a.findViewById(R.id.mall_trolley_address_old));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fee.getAdapter() != before;
			}
		});
		// The stored mobile set to the string "null" is treated as unverified, and pay is refused.
		a.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("certificationMobile", "null").commit();
		click(a.findViewById(R.id.mall_commit_pay));
		assertEquals("您的手机未验证，请您去PC端验证手机号", ShadowToast.getTextOfLatestToast());
		// Logging in again restores the preferences the later steps need.
		TestSupport.logIn("zhangsan");
		EditText name = (EditText) a.findViewById(R.id.mall_commit_name);
		EditText tel = (EditText) a.findViewById(R.id.mall_commit_tel);
		name.setText("");
		click(a.findViewById(R.id.mall_commit_pay));
		assertEquals("请您先输入姓名", ShadowToast.getTextOfLatestToast());
		name.setText("张三");
		// A tel of a single space is refused as empty.
		tel.setText(" ");
		click(a.findViewById(R.id.mall_commit_pay));
		assertEquals("请您先输入电话", ShadowToast.getTextOfLatestToast());
		tel.setText("13800138000");
		// a line left the cart meanwhile: the server refuses the order
		Store.cart("10001").remove(2);
		click(a.findViewById(R.id.mall_commit_pay));
		TestSupport.idleUntilToast("所选商品已不在购物车中");
		// The refused order leaves checkout open.
		assertFalse(a.isFinishing());

		// lisi has no saved address
		TestSupport.logIn("lisi");
		Store.cart("10002").clear();
		// JSONObject.put returns the object, so the chained call replaces the userId that line()
		// sets.
		Store.cart("10002").add(line("C9", "3", "阳光超市", "东北大米", 59.9, 1).put("userId", "10002"));
		Intent intent = new Intent().putExtra("userName", "李四").putExtra("mediaId", "2002").putExtra("cartIds", "C9")
				.putExtra("userId", 10002L);
		// with an accessibility service on, the address spinner reports its placeholder too
		shadowOf((AccessibilityManager) a.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
		a = Robolectric.buildActivity(MallTrolleyCommit.class, intent).setup().get();
		// With no saved address, the screen asks for an office on opening.
		TestSupport.idleUntilToast("请您选择邮局地址");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Without an address no postage is added: the single line at 59.90.
		assertEquals("59.90", ((TextView) a.findViewById(R.id.mall_trolley_commit_totalSum)).getText().toString());
		click(a.findViewById(R.id.mall_commit_pay));
		// Pay needs an address before anything else is checked.
		assertEquals("请您先选择配送地址", ShadowToast.getTextOfLatestToast());
	}
}
