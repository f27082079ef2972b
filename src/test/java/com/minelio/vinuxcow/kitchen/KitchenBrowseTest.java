/*
 * Exercises KitchenMainActivity end to end against StubServer. It covers the tab shell and its
 * cart badge, the paged chefs grid, choosing another community through ChangeKitchenActivity, the
 * Search screen, a chef's four-day menu with its cart rules, and the chef detail. Each test starts
 * through KitchenKit.open and reaches fragments by field name through reflection. Answers come
 * from background requests, so each check waits with until, which idles the main looper until the
 * condition holds. Tests that rewire a StubServer route or append to the Store undo it in a
 * finally block, so later tests see the seeded data.
 */
package com.minelio.vinuxcow.kitchen;

import static com.minelio.vinuxcow.kitchen.KitchenKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import backend.Store;
import backend.StubServer;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.kitchen.adaputil.Course;
import com.minelio.vinuxcow.kitchen.adaputil.MyChef;

/** The kitchen's shell, the chefs of a community, another community, the search, a chef's menu and detail. */
@RunWith(BackendTestRunner.class)
public class KitchenBrowseTest {

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	private static boolean shows(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Compares the drawables' ConstantState, which drawables loaded from one resource normally
	 * share. This lets a tab image be matched to a resource id without keeping the id on the view.
	 */
	private static boolean icon(ImageView view, int drawable) {
		return view.getDrawable().getConstantState() == view.getResources().getDrawable(drawable).getConstantState();
	}

	@Test
	public void shellShowsTabsBadgeBroadcastsAndLeavesOnDoubleBack() throws Exception {
		// The cart is seeded with SKU3001 twice. That gives one cart line of two portions, so the
		// badge should read 2 and the cart list should hold one row.
		final KitchenMainActivity main = open("zhangsan", "SKU3001", "SKU3001");
		assertTrue(icon((ImageView) main.findViewById(R.id.Chicken_main_chef_image), R.drawable.main_chef_on));
		// The badge count arrives from a request, so the test waits for it instead of asserting
		// right away.
		until(() -> "2".equals(text(main.findViewById(R.id.Chicken_main_canteen_pop_txt))));
		assertTrue(shows(main.findViewById(R.id.Chicken_main_canteen_pop_bg)));

		main.findViewById(R.id.Chicken_main_order).performClick();
		// Runs the tab switch's fragment transaction before the icons and the hidden state are
		// read.
		idle();
		assertTrue(icon((ImageView) main.findViewById(R.id.Chicken_main_order_image), R.drawable.main_order_on));
		assertTrue(icon((ImageView) main.findViewById(R.id.Chicken_main_chef_image), R.drawable.main_chef_off));
		// Leaving the chefs tab hides its fragment rather than removing it, so the same fragment
		// can come back below.
		assertTrue(frag(main, "myChicken").isHidden());

		// the cart tab: one portion less, the badge follows
		main.findViewById(R.id.Chicken_main_canteen).performClick();
		// The cart fragment is fetched by field once, and the closures below keep polling that
		// same instance.
		final Fragment canteen = frag(main, "canteen");
		until(() -> count(view(canteen, R.id.lv_canteenlist_all)) == 1);
		// The minus button of the only row takes 2 portions to 1. The badge updates at once, but
		// the Store's line changes only after a later request, which is why buyNums is waited for
		// while the badge is asserted directly.
		clickInRow(view(canteen, R.id.lv_canteenlist_all), 0, R.id.chicken_courselist_minus);
		assertEquals("1", text(main.findViewById(R.id.Chicken_main_canteen_pop_txt)));
		until(() -> cart().getJSONArray("lines").getJSONObject(0).getInt("buyNums") == 1);

		// The clean broadcast must hide the badge and bring the chefs tab back with its icon
		// switched on.
		main.sendBroadcast(new Intent("com.kitchen.clean"));
		until(() -> !shows(main.findViewById(R.id.Chicken_main_canteen_pop_bg)));
		assertFalse(frag(main, "myChicken").isHidden());
		assertTrue(icon((ImageView) main.findViewById(R.id.Chicken_main_chef_image), R.drawable.main_chef_on));

		// The tokitchen broadcast carries a chef id and a serializable map. The map's kitchen
		// entry supplies the name that the menu header shows. Chef 20001 has dishes, so the wait
		// ends once the courseList fragment lists some.
		MyChef chef = new MyChef();
		chef.setKitchenName("王阿姨家常菜");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("kitchen", chef);
		main.sendBroadcast(new Intent("com.kitchen.tokitchen").putExtra("chefId", 20001).putExtra("map", map));
		until(() -> frag(main, "courseList") != null && count(view(frag(main, "courseList"), R.id.lv_courselist_all)) > 0);
		assertEquals("王阿姨家常菜", text(view(frag(main, "courseList"), R.id.chef_name)));

		// double back: the first asks, the second puts the original community back and leaves
		main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("mediaId", "2003").commit();
		// Both back presses reuse one ACTION_DOWN event. The first press only shows a toast.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出樱桃厨房", lastToast());
		// The second press makes the app call System.exit. This security manager turns checkExit
		// into a SecurityException so the JVM keeps running, and it lets every other permission
		// check pass so the rest of the test is unaffected.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press did not try to exit.
			throw new AssertionError("no exit");
		} catch (SecurityException exit) {
			// The status must be 0, as the message is built from the status checkExit received.
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Uninstalls the manager even when an assertion above fails, so it never stays in
			// place for later tests.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		// On leaving, the activity writes the original community 2001 back into userInfo,
		// replacing the 2003 set before the back presses.
		assertEquals("2001", main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("mediaId", null));
	}

	@Test
	public void chefsGridPagesRestsAndOpensAMenu() throws Exception {
		// No SKUs are given, so this user's cart starts empty.
		KitchenMainActivity main = open("zhangsan");
		final View grid = view(frag(main, "myChicken"), R.id.pull_refresh_grid);
		assertEquals("阳光花园", text(view(frag(main, "myChicken"), R.id.chicken_chef_addr)));
		// The first page shows 10 chefs. A pull from the end appends the next page, 12 in all, and
		// a pull from the start reloads only the first page, 10 again.
		assertEquals(10, count(grid));
		pull(grid, Mode.PULL_FROM_END);
		until(() -> count(grid) == 12);
		pull(grid, Mode.PULL_FROM_START);
		until(() -> count(grid) == 10);

		// This kitchen is resting: the tap only toasts, and no menu fragment is created.
		tap(grid, row(grid, "getKitchenName", "李师傅面馆"));
		assertEquals("对不起,厨房休息中", lastToast());
		assertNull(frag(main, "courseList"));
		menuOf(main, "王阿姨家常菜");
		// Opening a menu hides the chefs grid instead of removing it.
		assertTrue(frag(main, "myChicken").isHidden());
	}

	@Test
	public void anotherCommunityIsPickedAndItsChefsLoad() throws Exception {
		KitchenMainActivity main = open("zhangsan");
		final Fragment chefs = frag(main, "myChicken");
		view(chefs, R.id.rl_chicken_chef_addr).performClick();
		// The change screen is started with the current community id, 2001, taken from userInfo.
		Intent asked = nextStarted(main);
		assertEquals("2001", asked.getStringExtra("mediaId"));
		final ChangeKitchenActivity change = Robolectric.buildActivity(ChangeKitchenActivity.class, asked).setup().get();
		assertEquals("请选择“阳光花园”附近的厨房", text(change.findViewById(R.id.chicken_changecity_oriAddr)));
		final View grid = change.findViewById(R.id.pull_refresh_chicken_changecity_search);
		// Before any search the screen lists three communities near the original one.
		until(() -> count(grid) == 3);

		((EditText) change.findViewById(R.id.search_keyword)).setText("徐汇");
		// Searching with the typed area narrows the list to a single community.
		change.findViewById(R.id.mychicken_chef_search).performClick();
		until(() -> count(grid) == 1);
		// the next page keeps to the area searched
		JSONArray communities = Store.section("kitchen").getJSONArray("communities");
		synchronized (Store.class) {
			for (int i = 0; i < 8; i++) {
				communities.put(new JSONObject().put("mediaId", "2001").put("meidaName", "阳光花园" + i).put("area", "浦东")
						.put("address", "浦东新区阳光路1号"));
			}
		}
		try {
			pull(grid, Mode.PULL_FROM_END);
			toast("没有更多厨房信息了...");
			assertEquals(1, count(grid));
		} finally {
			// Removes the eight appended entries from the end, which leaves the seeded list for
			// later tests.
			synchronized (Store.class) {
				for (int i = 0; i < 8; i++) {
					communities.remove(communities.length() - 1);
				}
			}
		}
		// Picking the only row finishes the screen with result code 1 and puts the community's
		// name in the result intent.
		tap(grid, 0);
		assertTrue(change.isFinishing());
		assertEquals(1, shadowOf(change).getResultCode());
		Intent picked = shadowOf(change).getResultIntent();
		assertEquals("翠湖苑", picked.getStringExtra("kitchenName"));

		// Robolectric does not deliver results by itself, so the result is handed to the main
		// activity here. The chefs grid must then reload for the picked community, and its id 2003
		// must be saved in userInfo.
		shadowOf(main).receiveResult(asked, 1, picked);
		final View chefsGrid = view(chefs, R.id.pull_refresh_grid);
		until(() -> count(chefsGrid) == 1 && "翠湖小馆".equals(((MyChef) adapter(chefsGrid).getItem(0)).getKitchenName()));
		assertEquals("翠湖苑", text(view(chefs, R.id.chicken_chef_addr)));
		assertEquals("2003", main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("mediaId", null));
	}

	@Test
	public void searchFindsPagesAndOpensTheChefsMenu() throws Exception {
		final KitchenMainActivity main = open("zhangsan");
		// Opens Search from the chefs fragment. Searching with an empty keyword only toasts.
		view(frag(main, "myChicken"), R.id.chicken_chef_search).performClick();
		final Search search = Robolectric.buildActivity(Search.class, nextStarted(main)).setup().get();
		search.findViewById(R.id.mychicken_chef_search).performClick();
		assertEquals("请您输入关键字", lastToast());

		((EditText) search.findViewById(R.id.search_keyword)).setText(" 小厨 ");
		// The keyword has spaces around it, yet the search must still find 6 kitchens, and 7 once
		// the next page is pulled.
		search.findViewById(R.id.mychicken_chef_search).performClick();
		final View grid = search.findViewById(R.id.pull_refresh_grid_search);
		until(() -> count(grid) == 6);
		// The tips view hides once results are shown.
		assertFalse(shows(search.findViewById(R.id.search_tips)));
		pull(grid, Mode.PULL_FROM_END);
		until(() -> count(grid) == 7);

		// Choosing a result finishes Search and makes the main activity open that chef's menu.
		tap(grid, row(grid, "getKitchenName", "川味小厨"));
		assertTrue(search.isFinishing());
		// The wait also needs the fragment's view, because the menu fragment can exist before its
		// view is made.
		until(() -> frag(main, "courseList") != null && frag(main, "courseList").getView() != null);
		assertEquals("川味小厨", text(view(frag(main, "courseList"), R.id.chef_name)));
	}

	@Test
	public void menuShowsFourDaysAndCartCountsAndChangesTheCart() throws Exception {
		KitchenMainActivity main = open("zhangsan");
		final Fragment menu = menuOf(main, "王阿姨家常菜");
		final View list = view(menu, R.id.lv_courselist_all);
		String day1 = text(view(menu, R.id.chef_order_day1));
		// Each day button holds a weekday on one line and a month-day on the next. The pattern
		// admits only Monday to Friday, so weekends are never listed.
		assertTrue(day1, day1.matches("周[一二三四五]\\n\\d\\d-\\d\\d"));
		assertTrue(text(view(menu, R.id.chef_order_day4)).matches("周[一二三四五]\\n\\d\\d-\\d\\d"));

		int pork = row(list, "getName", "红烧肉");
		// The first add creates the cart in the Store, so the test waits for that before the
		// second add. Two adds give buyNums 2 and a badge of 2, and the minus brings the count
		// back to 1.
		clickInRow(list, pork, R.id.chicken_courselist_add);
		until(() -> cart() != null);
		clickInRow(list, pork, R.id.chicken_courselist_add);
		until(() -> cart().getJSONArray("lines").getJSONObject(0).getInt("buyNums") == 2);
		assertEquals("2", text(main.findViewById(R.id.Chicken_main_canteen_pop_txt)));
		clickInRow(list, pork, R.id.chicken_courselist_minus);
		until(() -> cart().getJSONArray("lines").getJSONObject(0).getInt("buyNums") == 1);
		// The cart belongs to the chef whose menu was used.
		assertEquals("20001", cart().getString("cookId"));

		// another day shows no counts of the cart; back on the first day the count is read from the cart
		view(menu, R.id.chef_order_day3).performClick();
		// Every dish on another day shows a selected count of 0.
		until(() -> count(list) > 0 && ((Course) adapter(list).getItem(0)).getSelectNum() == 0);
		view(menu, R.id.chef_order_day1).performClick();
		// The row is looked up again on every poll because switching days replaces the list's
		// adapter.
		until(() -> count(list) > 0 && ((Course) adapter(list).getItem(row(list, "getName", "红烧肉")))
				.getSelectNum() == 1);
	}

	@Test
	public void menuRefusesOwnDishesDishesOffSaleOtherDaysAndAsksBeforeChangingChef() throws Exception {
		KitchenMainActivity main = open("zhangsan");
		// This kitchen belongs to the logged-in user, so adding its dish is refused with a toast.
		Fragment own = menuOf(main, "张三小厨");
		clickInRow(view(own, R.id.lv_courselist_all), 0, R.id.chicken_courselist_add);
		assertEquals("对不起,厨师不可以购买自己的菜品", lastToast());
		view(own, R.id.mall_canteen_back).performClick();

		final Fragment menu = menuOf(main, "王阿姨家常菜");
		final View list = view(menu, R.id.lv_courselist_all);
		// This dish is off sale. Its refusal follows a request, so the test waits for the toast
		// rather than reading the last one.
		clickInRow(list, row(list, "getName", "麻婆豆腐"), R.id.chicken_courselist_add);
		toast("对不起,该商品已下架");
		clickInRow(list, row(list, "getName", "红烧肉"), R.id.chicken_courselist_add);
		until(() -> cart() != null);
		// Keeps the cart's addTime, the day of the first booking, to build the expected refusal
		// text below.
		final String firstDay = cart().getString("addTime");

		view(menu, R.id.chef_order_day2).performClick();
		until(() -> count(list) > 0 && ((Course) adapter(list).getItem(0)).getSelectNum() == 0);
		clickInRow(list, row(list, "getName", "红烧肉"), R.id.chicken_courselist_add);
		// A dish of another day is refused while the cart holds the first day's dish, and the
		// message quotes that first day.
		toast("对不起，购物车中已有" + firstDay + "的菜品，一次只能预订一天");
		view(menu, R.id.mall_canteen_back).performClick();

		Fragment other = menuOf(main, "川味小厨");
		clickInRow(view(other, R.id.lv_courselist_all), 0, R.id.chicken_courselist_add);
		// Adding a dish of a third chef asks first. Cancel keeps chef 20001's cart, while OK
		// replaces the cart with one line of chef 20003 and a badge of 1.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("更换厨师会清除已选的菜品", text(dialog.getWindow().findViewById(R.id.tv_alertdialog_text)));
		dialog.getWindow().findViewById(R.id.btn_alertdialog_cancel).performClick();
		assertEquals("20001", cart().getString("cookId"));
		clickInRow(view(other, R.id.lv_courselist_all), 0, R.id.chicken_courselist_add);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.btn_alertdialog_ok).performClick();
		until(() -> "20003".equals(cart().getString("cookId")));
		assertEquals(1, cart().getJSONArray("lines").length());
		assertEquals("1", text(main.findViewById(R.id.Chicken_main_canteen_pop_txt)));
	}

	/**
	 * Sends the broadcast that opens a chef's menu, without waiting for the menu to load, so two
	 * menus can be requested back to back.
	 */
	private static void toKitchen(KitchenMainActivity main, int chefId, String kitchenName) {
		MyChef chef = new MyChef();
		chef.setKitchenName(kitchenName);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("kitchen", chef);
		main.sendBroadcast(new Intent("com.kitchen.tokitchen").putExtra("chefId", chefId).putExtra("map", map));
	}

	@Test
	public void menusAndChefsGridsAreReplacedAndDaysLoadOnce() throws Exception {
		final KitchenMainActivity main = open("zhangsan");
		final Fragment menu = menuOf(main, "王阿姨家常菜");
		final View list = view(menu, R.id.lv_courselist_all);
		view(menu, R.id.chef_order_day2).performClick();
		// Tapping a day empties the list before that day's dishes arrive.
		assertEquals(0, count(list));// no dish of the day before is left to tap while the day loads
		until(() -> count(list) > 0);
		view(menu, R.id.chef_order_day1).performClick();
		until(() -> count(list) > 0);
		// After loading day 2 and then day 1, list4Days still holds exactly four days, so a day
		// reload does not append to it.
		assertEquals(4, ((List<?>) field(menu, "list4Days")).size());

		// a menu opened from the search takes the place of the one shown, and of one still loading,
		// whose late answers are let be
		toKitchen(main, 20003, "川味小厨");
		toKitchen(main, 20001, "王阿姨家常菜");
		until(() -> frag(main, "courseList") != menu && count(view(frag(main, "courseList"), R.id.lv_courselist_all)) > 0);
		assertFalse(menu.isAdded());

		// a chef whose menu cannot be had: no dishes, no crash
		toKitchen(main, 29999, "无名小厨");
		toast("对不起,没有该厨师");
		assertEquals(0, count(view(frag(main, "courseList"), R.id.lv_courselist_all)));

		// back to a new chefs grid
		Fragment chefs = frag(main, "myChicken");
		// transferMsg with 1 builds a fresh chefs fragment, which loads 10 chefs. The old chefs
		// fragment is removed and the menu is hidden.
		main.transferMsg(1, 0, 0, null);
		final Fragment again = frag(main, "myChicken");
		until(() -> again.getView() != null && count(view(again, R.id.pull_refresh_grid)) == 10);
		assertFalse(chefs.isAdded());
		assertTrue(frag(main, "courseList").isHidden());
	}

	@Test
	public void firstDaysAnswerComingAfterAnotherDayWasTapped() throws Exception {
		KitchenMainActivity main = open("zhangsan");
		// Keeps the real getFoodList4Days endpoint, both to delegate to and to restore afterwards.
		final StubServer.Endpoint days = StubServer.route("getFoodList4Days");
		final CountDownLatch asked = new CountDownLatch(1);
		final CountDownLatch tapped = new CountDownLatch(1);
		// The wrapper signals when the request arrives and then blocks until the test has tapped
		// day 3. That way the first day's answer is delivered only after another day was chosen.
		StubServer.route("getFoodList4Days", p -> {
			asked.countDown();
			tapped.await();
			return days.handle(p);
		});
		try {
			View grid = view(frag(main, "myChicken"), R.id.pull_refresh_grid);
			tap(grid, row(grid, "getKitchenName", "王阿姨家常菜"));
			until(() -> asked.getCount() == 0);
			view(frag(main, "courseList"), R.id.chef_order_day3).performClick();
			tapped.countDown();
			// Idles until the app logs the four-day result under the minelio tag, which means the
			// late answer has been handled.
			TestSupport.idleUntilLogged("minelio", "4天结果");
		} finally {
			StubServer.route("getFoodList4Days", days);
		}
		Fragment menu = frag(main, "courseList");
		// The menu must still load day 1 normally after the late answer.
		view(menu, R.id.chef_order_day1).performClick();
		until(() -> count(view(menu, R.id.lv_courselist_all)) > 0);
	}

	@Test
	public void failedCartAndChefRequestsLeaveMenuAndDetailUsable() throws Exception {
		KitchenMainActivity main = open("zhangsan");
		Fragment menu = menuOf(main, "王阿姨家常菜");
		final View list = view(menu, R.id.lv_courselist_all);
		// Keeps both endpoints so they can be restored, then makes each answer 500 with an empty
		// body inside the try block.
		StubServer.Endpoint cart = StubServer.route("getSessionCart");
		StubServer.Endpoint cook = StubServer.route("getCookByMediaIdAndLoginId");
		StubServer.route("getSessionCart", p -> new StubServer.Answer(500, ""));
		StubServer.route("getCookByMediaIdAndLoginId", p -> new StubServer.Answer(500, ""));
		try {
			view(menu, R.id.chef_order_day2).performClick();
			// Day 2's dishes must show even though the cart request failed.
			until(() -> count(list) > 0);
			// the chef detail's failed answer closes its dialog instead of crashing
			view(menu, R.id.chicken_chef_detail).performClick();
			// Waits on the latest dialog, the one the chef detail opened.
			until(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StubServer.route("getSessionCart", cart);
			StubServer.route("getCookByMediaIdAndLoginId", cook);
		}
	}

	@Test
	public void chefDetailShowsTheKitchenAndItsFourPictures() throws Exception {
		KitchenMainActivity main = open("zhangsan");
		Fragment menu = menuOf(main, "王阿姨家常菜");
		view(menu, R.id.chicken_chef_detail).performClick();
		final Fragment detail = frag(main, "chicDetail");
		// The dots row gets one child per picture, so four dots mean the detail's four pictures
		// arrived.
		until(() -> detail.getView() != null && ((LinearLayout) view(detail, R.id.mall_detail_dots)).getChildCount() == 4);
		assertEquals("王阿姨家常菜", text(view(detail, R.id.chef_intro)));
		assertEquals("擅长：家常菜、红烧", text(view(detail, R.id.chef_goodAt)));
		assertEquals("周一至周五 10:00-19:00", text(view(detail, R.id.chef_workTime)));
		// Each delivery type is followed by two spaces, including the last one.
		assertEquals("送餐上门  上门取餐  樱桃屋就餐  ", text(view(detail, R.id.chef_sendType)));
		// Back hides the detail and shows the menu again once the transaction is idled.
		view(detail, R.id.mall_canteen_back).performClick();
		idle();
		assertTrue(detail.isHidden());
		assertFalse(menu.isHidden());
	}
}
