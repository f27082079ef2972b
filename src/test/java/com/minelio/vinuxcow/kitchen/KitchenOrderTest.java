/*
 * Tests the kitchen cart fragment, the CommitOrder flow with its address, note and time screens,
 * and the order lists against StubServer's Store. A screen started by a click is built from the
 * captured intent, and its result is passed back by hand through answer, because Robolectric
 * delivers neither. Store reads and writes take the Store class lock. Changes to the dishes, the
 * orders and the default time zone are undone in finally blocks so later tests start from the
 * seeded data.
 */
package com.minelio.vinuxcow.kitchen;

import static com.minelio.vinuxcow.kitchen.KitchenKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.CircleImageView;
import com.minelio.vinuxcow.kitchen.adaputil.Course;
import com.minelio.vinuxcow.kitchen.adaputil.MyOrder;
import com.minelio.vinuxcow.kitchen.adaputil.MyOrderAdapter;
import com.minelio.vinuxcow.mall.activity.pay.MallPay;

/** The kitchen cart, submitting its order, and the user's orders. */
@RunWith(BackendTestRunner.class)
public class KitchenOrderTest {

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	private static boolean shows(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens the cart tab and waits for the expected number of rows. For 0 rows it waits for the
	 * empty tip instead, so an empty cart needs no list at all.
	 */
	private static Fragment canteen(KitchenMainActivity main, final int rows) throws Exception {
		main.findViewById(R.id.Chicken_main_canteen).performClick();
		final Fragment canteen = frag(main, "canteen");
		until(() -> canteen.getView() != null && (rows == 0 ? shows(view(canteen, R.id.canteen_empty_tip))
				: count(view(canteen, R.id.lv_canteenlist_all)) == rows));
		return canteen;
	}

	/**
	 * Waits for a start that a background answer triggers. It peeks, so the intent stays queued
	 * until nextStarted takes it.
	 */
	private static Intent started(final Activity activity) throws Exception {
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return nextStarted(activity);
	}

	/** The screen the intent starts, with the answer it hands back delivered to the caller. */
	private static void answer(Activity caller, Intent asked, int resultCode, Activity callee) {
		// Checks that the callee finished with the expected code, then delivers the callee's
		// result intent to the caller as its onActivityResult would receive it.
		assertTrue(callee.isFinishing());
		assertEquals(resultCode, shadowOf(callee).getResultCode());
		shadowOf(caller).receiveResult(asked, resultCode, shadowOf(callee).getResultIntent());
	}

	/**
	 * Looks up one order by its journal code under the Store lock.
	 */
	private static JSONObject order(String journalCode) throws Exception {
		synchronized (Store.class) {
			JSONArray orders = Store.section("kitchen").getJSONArray("orders");
			return Store.find(orders, "journalCode", journalCode);
		}
	}

	@Test
	public void cartChangesCountsDeletesCommitsAndClears() throws Exception {
		// Seeds four portions over three dishes: SKU3001 twice, then SKU3003 and SKU3002. That
		// gives three rows and a count of 4.
		final KitchenMainActivity main = open("zhangsan", "SKU3001", "SKU3001", "SKU3003", "SKU3002");
		final Fragment canteen = canteen(main, 3);
		// its view made again loads the cart again, and the totals count it once
		main.getSupportFragmentManager().beginTransaction().detach(canteen).commit();
		// Runs the detach before the attach is committed, so the view really is destroyed and made
		// again.
		idle();
		main.getSupportFragmentManager().beginTransaction().attach(canteen).commit();
		until(() -> count(view(canteen, R.id.lv_canteenlist_all)) == 3);
		final View list = view(canteen, R.id.lv_canteenlist_all);
		assertEquals("王阿姨家常菜", text(view(canteen, R.id.canteen_kitchenName)));
		assertEquals("4份菜", text(view(canteen, R.id.chicken_canteen_number)));
		assertEquals("￥ 83.00", text(view(canteen, R.id.chicken_canteen_allPrice)));

		// One more portion raises 83.00 to 98.00, so this dish costs 15.00. It had one portion, so
		// two minus taps remove its row, leaving 2.
		clickInRow(list, row(list, "getName", "宫保鸡丁"), R.id.chicken_courselist_add);
		assertEquals("￥ 98.00", text(view(canteen, R.id.chicken_canteen_allPrice)));
		clickInRow(list, row(list, "getName", "宫保鸡丁"), R.id.chicken_courselist_minus);
		clickInRow(list, row(list, "getName", "宫保鸡丁"), R.id.chicken_courselist_minus);
		assertEquals(2, count(list));
		// Deleting this row leaves only the doubled dish: 2 portions and 36.00, so 18.00 each. The
		// deleted line was therefore 83.00 - 15.00 - 36.00 = 32.00.
		clickInRow(list, row(list, "getName", "清蒸鲈鱼"), R.id.chicken_courselist_delete);
		assertEquals("2份菜", text(view(canteen, R.id.chicken_canteen_number)));
		assertEquals("￥ 36.00", text(view(canteen, R.id.chicken_canteen_allPrice)));
		assertEquals("2", text(main.findViewById(R.id.Chicken_main_canteen_pop_txt)));
		// The Store follows the screen's changes asynchronously.
		until(() -> cart().getJSONArray("lines").length() == 1);
		assertEquals(2, cart().getJSONArray("lines").getJSONObject(0).getInt("buyNums"));

		view(canteen, R.id.chicken_canteen_commit).performClick();
		// The commit intent carries the chef id, the chef's address and the one remaining line.
		Intent commit = started(main);
		assertEquals(CommitOrder.class.getName(), commit.getComponent().getClassName());
		assertEquals("20001", commit.getStringExtra("cookId"));
		assertEquals("阳光花园2栋102", commit.getStringExtra("cookerAddr"));
		assertEquals(1, ((List<?>) commit.getSerializableExtra("courseList")).size());

		// Clear empties the screen at once, while the Store's cart goes away after a request.
		view(canteen, R.id.mall_canteen_clear).performClick();
		assertTrue(shows(view(canteen, R.id.canteen_empty_tip)));
		assertFalse(shows(main.findViewById(R.id.Chicken_main_canteen_pop_bg)));
		until(() -> cart() == null);
	}

	@Test
	public void orderIsSubmittedWithItsShippingAndGoesToPayment() throws Exception {
		final KitchenMainActivity main = open("zhangsan");
		Fragment menu = menuOf(main, "王阿姨家常菜");
		final View list = view(menu, R.id.lv_courselist_all);
		// Keeps day 1's adapter so the wait can tell when day 2's list has replaced it, since day
		// 1's rows alone would already satisfy the count.
		final Adapter firstDay = adapter(list);
		view(menu, R.id.chef_order_day2).performClick();
		until(() -> adapter(list) != firstDay && count(list) > 0);
		clickInRow(list, row(list, "getName", "红烧肉"), R.id.chicken_courselist_add);
		until(() -> cart() != null);
		// Booking on day 2 stores the chosen day as reservedTime in kitchenInfo, and the cart's
		// addTime must match it.
		String day = main.getSharedPreferences("kitchenInfo", Context.MODE_PRIVATE).getString("reservedTime", "");
		clickInRow(list, row(list, "getName", "红烧肉"), R.id.chicken_courselist_add);
		until(() -> cart().getJSONArray("lines").getJSONObject(0).getInt("buyNums") == 2);
		assertEquals(day, cart().getString("addTime"));

		view(canteen(main, 1), R.id.chicken_canteen_commit).performClick();
		final CommitOrder commit = Robolectric.buildActivity(CommitOrder.class, started(main)).setup().get();
		final Spinner times = (Spinner) commit.findViewById(R.id.kitchen_newTime);
		// The address and the time spinner both come from requests. The spinner must offer four
		// slots, and the order day must be the booked day.
		until(() -> times.getAdapter() != null && "阳光花园5栋201".equals(text(commit.findViewById(R.id.chicken_commit_order_address))));
		assertEquals(4, times.getAdapter().getCount());
		assertEquals(day, text(commit.findViewById(R.id.chicken_commit_order_times)));
		assertEquals("2份菜", text(commit.findViewById(R.id.chicken_commit_number)));
		assertEquals("￥：36.00", text(commit.findViewById(R.id.chicken_commit_allPrice)));
		// For this chef the dining-room option shows and the chef-delivery option is hidden.
		assertTrue(shows(commit.findViewById(R.id.rl_chicken_tovinuxhouse)));
		assertFalse(shows(commit.findViewById(R.id.rl_chicken_sendChef)));

		// Checking the dining-room box replaces the address with the dining room's.
		commit.findViewById(R.id.cbox_chicken_tovinuxhouse).performClick();
		until(() -> "阳光花园会所1楼樱桃屋".equals(text(commit.findViewById(R.id.chicken_commit_order_address))));
		commit.findViewById(R.id.chicken_commit_order_chooseAddr).performClick();
		Intent askAddress = nextStarted(commit);
		// The address screen opened for the dining room is titled for it and has a disabled
		// address field, so only the name and phone can change. The name is filled in by a
		// request.
		final CommitOrderAddress address = Robolectric.buildActivity(CommitOrderAddress.class, askAddress).setup().get();
		assertEquals("樱桃屋地址", text(address.findViewById(R.id.chicken_commit_address_title)));
		assertFalse(address.findViewById(R.id.chicken_commit_address_addres).isEnabled());
		until(() -> "张三".equals(text(address.findViewById(R.id.chicken_commit_address_name))));
		((EditText) address.findViewById(R.id.chicken_commit_address_phone)).setText("13900001111");
		address.findViewById(R.id.chicken_commit_address_commit).performClick();
		// The address screen answers with code 1, while the note screen answers with 0.
		answer(commit, askAddress, 1, address);

		commit.findViewById(R.id.chicken_commit_order_leaveMsg).performClick();
		Intent askNote = nextStarted(commit);
		CommitOrderMessage note = Robolectric.buildActivity(CommitOrderMessage.class, askNote).setup().get();
		((EditText) note.findViewById(R.id.chicken_commit_messages)).setText("少放辣");
		note.findViewById(R.id.chicken_orderdetail_commit).performClick();
		answer(commit, askNote, 0, note);
		assertEquals("少放辣", text(commit.findViewById(R.id.chicken_commit_order_msg)));

		// Submitting finishes CommitOrder and starts MallPay with a journal code. The Store must
		// then hold a deal of 36.00 and an order whose shipping record has the dining-room
		// address, the pickup type, the day plus the first slot, and the note.
		commit.findViewById(R.id.chicken_commit).performClick();
		Intent pay = started(commit);
		assertEquals(MallPay.class.getName(), pay.getComponent().getClassName());
		assertTrue(commit.isFinishing());
		String journalCode = pay.getStringExtra("journalCode");
		assertEquals(36.0, Store.deal(journalCode).getDouble("amount"), 0.001);
		JSONObject order = order(journalCode);
		JSONObject shipping = order.getJSONObject("ordersAddress");
		assertEquals("阳光花园会所1楼樱桃屋", shipping.getString("detailsAddress"));
		assertEquals("樱桃屋就餐", shipping.getJSONObject("other").getString("送取餐要求"));
		assertEquals(day + " " + times.getAdapter().getItem(0), shipping.getJSONObject("other").getString("送取餐时间"));
		assertEquals("少放辣", shipping.getJSONObject("other").getString("给厨师留言"));
		// The phone entered is saved as this user's last mobile, and the cart is emptied.
		assertEquals("13900001111", Store.section("kitchen").getJSONObject("lastAddress").getJSONObject("10001").getString("mobile"));
		assertNull(cart());
		until(() -> !shows(main.findViewById(R.id.Chicken_main_canteen_pop_bg)));
	}

	@Test
	public void ordersAreListedByStateShownInDetailAndPaid() throws Exception {
		// One portion is seeded so the badge shows. Paying an order later must hide it.
		final KitchenMainActivity main = open("zhangsan", "SKU3001");
		until(() -> shows(main.findViewById(R.id.Chicken_main_canteen_pop_bg)));
		main.findViewById(R.id.Chicken_main_order).performClick();
		final Fragment order = frag(main, "order");
		until(() -> order.getView() != null && "小张".equals(text(view(order, R.id.chicken_order_userName))));
		// The running list lives in a child fragment of the order fragment, reached by its field
		// name.
		final View running = view(frag(order, "orderIng"), R.id.lv_ordering);
		until(() -> count(running) >= 3);
		assertEquals("未付款", ((MyOrder) adapter(running).getItem(row(running, "getOrdersNo", "KD1003"))).getPayStatus());
		assertEquals("等待厨师确认", ((MyOrder) adapter(running).getItem(row(running, "getOrdersNo", "KD1001"))).getPayStatus());
		assertEquals("配送中", ((MyOrder) adapter(running).getItem(row(running, "getOrdersNo", "KD1002"))).getPayStatus());

		// The pay button of the unpaid order KD1003 starts MallPay for 36.00 and hides the cart
		// badge.
		clickInRow(running, row(running, "getOrdersNo", "KD1003"), R.id.chicken_ordering_topay);
		Intent pay = started(main);
		assertEquals(MallPay.class.getName(), pay.getComponent().getClassName());
		assertEquals(36.0, Store.deal(pay.getStringExtra("journalCode")).getDouble("amount"), 0.001);
		until(() -> !shows(main.findViewById(R.id.Chicken_main_canteen_pop_bg)));

		// Tapping an order opens its detail. That detail must show total 33.00, the kitchen, the
		// delivery type and two dish rows.
		tap(running, row(running, "getOrdersNo", "KD1001"));
		final OrderDeatil detail = Robolectric.buildActivity(OrderDeatil.class, started(main)).setup().get();
		until(() -> "33.00".equals(text(detail.findViewById(R.id.total_price))));
		assertEquals("王阿姨家常菜", text(detail.findViewById(R.id.chicken_order_detail_kitchenName)));
		assertEquals("送餐上门", text(detail.findViewById(R.id.kitchen_sendtype)));
		assertEquals(2, count(detail.findViewById(R.id.chicken_detail_lv)));

		view(order, R.id.chicken_order_past).performClick();
		idle();
		final View past = view(frag(order, "orderPast"), R.id.lv_ordering);
		until(() -> count(past) >= 2);
		assertEquals("已过期", ((MyOrder) adapter(past).getItem(row(past, "getOrdersNo", "KD1004"))).getPayStatus());
		assertEquals("厨师取消", ((MyOrder) adapter(past).getItem(row(past, "getOrdersNo", "KD1005"))).getPayStatus());

		view(order, R.id.chicken_order_all).performClick();
		idle();
		final View done = view(frag(order, "orderAll"), R.id.lv_ordering);
		// The all list first shows 8 orders, and scrolling to the end loads one more. The 9
		// numbers must be KD1006 to KD1014, in any order.
		until(() -> count(done) == 8);
		scrollToEnd(done);
		until(() -> count(done) == 9);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			numbers.add(((MyOrder) adapter(done).getItem(i)).getOrdersNo());
		}
		for (int i = 6; i <= 14; i++) {
			assertTrue(numbers.toString(), numbers.contains(String.format("KD10%02d", i)));
		}
	}

	@Test
	public void cartAndSubmitRefuseWhatTheyMust() throws Exception {
		KitchenMainActivity main = open("zhangsan");
		// With an empty cart, both commit and clear only toast.
		Fragment empty = canteen(main, 0);
		view(empty, R.id.chicken_canteen_commit).performClick();
		assertEquals("请您先选择菜品", lastToast());
		view(empty, R.id.mall_canteen_clear).performClick();
		assertEquals("购物车中没有菜品", lastToast());

		// the stock ran out after the dish was chosen
		post("setCartFood", "loginId", "10001", "mediaId", "2001", "cookId", "20001", "foodId", "3003", "foodSku", "SKU3003",
				"count", "1", "isReserved", "0");
		// Sets the dish's stock to 0 after it was put in the cart. Committing must then toast and
		// start no screen, and the stock is restored afterwards.
		JSONObject dish = Store.find(Store.section("kitchen").getJSONArray("dishes"), "foodSku", "SKU3003");
		int stock = dish.getInt("foodStock");
		synchronized (Store.class) {
			dish.put("foodStock", 0);
		}
		try {
			view(canteen(main, 1), R.id.chicken_canteen_commit).performClick();
			toast("库存不足,请你修改菜品数量后重试");
			assertNull(nextStarted(main));
		} finally {
			synchronized (Store.class) {
				dish.put("foodStock", stock);
			}
		}

		// a chef who stopped delivering
		Intent stopped = new Intent().putExtra("loginId", "10001").putExtra("mediaId", "2001").putExtra("cookId", "20003")
				.putExtra("kitchenName", "川味小厨").putExtra("courseList", new ArrayList<Course>());
		// CommitOrder is built directly for chef 20003, who has stopped delivering. It toasts on
		// open and again on submit.
		CommitOrder commit = Robolectric.buildActivity(CommitOrder.class, stopped).setup().get();
		toast("对不起，已经停止配送了");
		// Clears that first toast so the assertion after the click can only see a new one.
		ShadowToast.reset();
		commit.findViewById(R.id.chicken_commit).performClick();
		assertEquals("对不起，已经停止配送了", lastToast());

		// lisi has no last address, a wrong mobile number, then an unverified phone
		String day = post("getFoodList4Days", "loginId", "20012", "mediaId", "2002").getJSONObject("result")
				.getJSONArray("workDate").getJSONObject(1).getString("day");
		// Books the second user's cart for the second work day returned by getFoodList4Days, index
		// 1. kitchenInfo gets the same day and food type 1.
		post("setCartFood", "loginId", "10002", "mediaId", "2002", "cookId", "20012", "foodId", "3301", "foodSku", "SKU3301",
				"count", "1", "isReserved", "3", "reservedTime", day);
		main.getSharedPreferences("kitchenInfo", Context.MODE_PRIVATE).edit().putString("foodType", "1")
				.putString("reservedTime", day).commit();
		// A last address with every field null is set while CommitOrder loads, and removed once
		// the spinner is ready, so the screen starts with no name.
		synchronized (Store.class) {
			Store.section("kitchen").getJSONObject("lastAddress").put("10002",
					new JSONObject().put("linkman", JSONObject.NULL).put("mobile", JSONObject.NULL).put("address", JSONObject.NULL));
		}
		Intent lisi = new Intent().putExtra("loginId", "10002").putExtra("mediaId", "2002").putExtra("cookId", "20012")
				.putExtra("kitchenName", "绿城私房菜").putExtra("cookerAddr", "绿城小区8幢202")
				.putExtra("courseList", new ArrayList<Course>());
		final CommitOrder second = Robolectric.buildActivity(CommitOrder.class, lisi).setup().get();
		until(() -> ((Spinner) second.findViewById(R.id.kitchen_newTime)).getAdapter() != null);
		synchronized (Store.class) {
			Store.section("kitchen").getJSONObject("lastAddress").remove("10002");
		}
		// Submitting without a name is refused.
		second.findViewById(R.id.chicken_commit).performClick();
		assertEquals("请您补全姓名信息", lastToast());
		second.findViewById(R.id.chicken_commit_order_chooseAddr).performClick();
		Intent ask = nextStarted(second);
		CommitOrderAddress address = Robolectric.buildActivity(CommitOrderAddress.class, ask).setup().get();
		// An empty address form is refused.
		address.findViewById(R.id.chicken_commit_address_commit).performClick();
		assertEquals("请您输入完整信息", lastToast());
		((EditText) address.findViewById(R.id.chicken_commit_address_name)).setText("李四");
		((EditText) address.findViewById(R.id.chicken_commit_address_phone)).setText("12345");
		((EditText) address.findViewById(R.id.chicken_commit_address_addres)).setText("绿城小区1幢101");
		// The form passes its own check with the five-digit phone. Submitting CommitOrder then
		// toasts that the mobile format is wrong.
		address.findViewById(R.id.chicken_commit_address_commit).performClick();
		answer(second, ask, 1, address);
		second.findViewById(R.id.chicken_commit).performClick();
		toast("对不起,手机号码格式不正确");
		// Setting certificationMobile to the text "null" makes submit refuse for an unverified
		// phone, and the screen stays open.
		second.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("certificationMobile", "null").commit();
		second.findViewById(R.id.chicken_commit).performClick();
		assertEquals("您的手机未验证，请您去PC端验证手机号", lastToast());
		assertFalse(second.isFinishing());

		// at 20 o'clock neither the noon nor the evening slot can be picked any more
		TimeZone zone = TimeZone.getDefault();
		// Picks a GMT offset that makes the local hour 20. The offset is (20 - hour + 36) % 24 -
		// 12, which always lies in -12 to 11. For example, UTC hour 5 gives 51 % 24 - 12 = -9, so
		// GMT-09:00, and 5 - 9 = -4 is 20 on the day before.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (20 - hour + 36) % 24 - 12)));
		try {
			CommitOrderTime slot = Robolectric.buildActivity(CommitOrderTime.class,
					new Intent().putExtra("deliveryTime", "11:30,17:30")).setup().get();
			// Both slots of "11:30,17:30" are past at 20:00, so tapping either checkbox leaves the
			// picker open.
			slot.findViewById(R.id.cbox_chicken_even).performClick();
			slot.findViewById(R.id.cbox_chicken_noon).performClick();
			assertFalse(slot.isFinishing());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Breaks the orders, clicks the tab and expects a network toast with the fragment's loadDialog
	 * closed. It then restores the array and expects a pull from the start to load at least rows
	 * orders.
	 */
	private static void failsThenLoadsOnAPull(Fragment order, int tab, String name, int rows, JSONArray orders)
			throws Exception {
		synchronized (Store.class) {
			Store.section("kitchen").put("orders", "none");// the stand-in fails, the app gets no body
		}
		// Clears earlier toasts before the click whose toast is awaited.
		ShadowToast.reset();
		view(order, tab).performClick();
		toast("请您检查您的网络设置");
		final Fragment list = frag(order, name);
		assertFalse(((Dialog) field(list, "loadDialog")).isShowing());
		synchronized (Store.class) {
			Store.section("kitchen").put("orders", orders);
		}
		final View view = view(list, R.id.lv_ordering);
		pull(view, Mode.PULL_FROM_START);
		until(() -> count(view) >= rows);
	}

	@Test
	public void orderListsThatFailedCloseTheirDialogAndLoadAgainOnAPull() throws Exception {
		final KitchenMainActivity main = open("zhangsan");
		// Keeps the seeded orders array to restore in the finally block.
		final JSONArray orders = Store.section("kitchen").getJSONArray("orders");
		main.findViewById(R.id.Chicken_main_order).performClick();
		final Fragment order = frag(main, "order");
		until(() -> order.getView() != null && count(view(frag(order, "orderIng"), R.id.lv_ordering)) >= 3);
		try {
			failsThenLoadsOnAPull(order, R.id.chicken_order_ing, "orderIng", 3, orders);
			failsThenLoadsOnAPull(order, R.id.chicken_order_past, "orderPast", 2, orders);
			failsThenLoadsOnAPull(order, R.id.chicken_order_all, "orderAll", 8, orders);

			// an order that lacks a field: the pull still ends
			JSONArray lacking = new JSONArray(orders.toString());
			for (int i = 0; i < lacking.length(); i++) {
				lacking.getJSONObject(i).remove("saleName");
			}
			synchronized (Store.class) {
				Store.section("kitchen").put("orders", lacking);
			}
			final Fragment all = frag(order, "orderAll");
			final PullToRefreshBase<?> view = view(all, R.id.lv_ordering);
			// Forces the REFRESHING state that a finished drag leaves behind. That way the check
			// that the refresh ends means something even when the orders lack a field.
			Field state = PullToRefreshBase.class.getDeclaredField("mState");
			state.setAccessible(true);
			state.set(view, PullToRefreshBase.State.REFRESHING);
			pull(view, Mode.PULL_FROM_START);
			until(() -> !((Dialog) field(all, "loadDialog")).isShowing());
			assertFalse(view.isRefreshing());
		} finally {
			synchronized (Store.class) {
				Store.section("kitchen").put("orders", orders);
			}
		}

		// a reused row shows no picture nor border of the chef it showed before
		MyOrder[] rows = { new MyOrder(), new MyOrder() };
		for (MyOrder row : rows) {
			row.setCoursePrice("36");
			row.setCourseTime("1700000000000");
			row.setCourseImag("");
		}
		// Builds the chef picture URL from the getSessionCart API URL by swapping its path.
		rows[0].setChefImag(main.getString(R.string.getSessionCart).replace("api/getSessionCart", "pic/cook/20001.png"));
		rows[1].setChefImag("");
		MyOrderAdapter adapter = new MyOrderAdapter(Arrays.asList(rows), main, 2);
		ListView parent = new ListView(main);
		View row = adapter.getView(0, null, parent);
		CircleImageView chef = (CircleImageView) row.findViewById(R.id.chef_pic);
		assertTrue(chef.getDrawable() != null);
		adapter.getView(1, row, parent);
		assertNull(chef.getDrawable());
		// borderWidth is read by reflection from CircleImageView and must be back to 0.
		assertEquals(0, (int) (Integer) field(chef, CircleImageView.class, "borderWidth"));
	}
}
