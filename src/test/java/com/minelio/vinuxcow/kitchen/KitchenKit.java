package com.minelio.vinuxcow.kitchen;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;

import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.util.HttpClientUtils;

/** What the kitchen tests share: the kitchen as the home tab opens it, and ways to act on its screens. */
class KitchenKit {

	/**
	 * Logs the user in with a kitchen cart holding one portion of each of Wang's dishes named by sku
	 * (for the first work day), opens the kitchen and waits for the chefs grid.
	 */
	static KitchenMainActivity open(String loginName, String... skus) throws Exception {
		JSONObject user = TestSupport.logIn(loginName);
		synchronized (Store.class) {
			Store.section("kitchen").getJSONObject("carts").remove(user.getString("userId") + "/" + user.getString("mediaId"));
		}
		for (String sku : skus) {
			post("setCartFood", "loginId", user.getString("userId"), "mediaId", "2001", "cookId", "20001", "foodId",
					sku.substring(3), "foodSku", sku, "count", "1", "isReserved", "0");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KitchenMainActivity.class);
		intent.putExtra("mediaId", user.getString("mediaId"));
		final KitchenMainActivity main = Robolectric.buildActivity(KitchenMainActivity.class, intent).setup().get();
		until(() -> count(view(frag(main, "myChicken"), R.id.pull_refresh_grid)) > 0);
		return main;
	}

	/** Opens the menu of a chef of the grid; waits for its dishes. */
	static Fragment menuOf(KitchenMainActivity main, String kitchenName) throws Exception {
		View grid = view(frag(main, "myChicken"), R.id.pull_refresh_grid);
		tap(grid, row(grid, "getKitchenName", kitchenName));
		final Fragment menu = frag(main, "courseList");
		until(() -> menu.getView() != null && count(view(menu, R.id.lv_courselist_all)) > 0);
		assertEquals(kitchenName, text(view(menu, R.id.chef_name)));
		return menu;
	}

	/** Posts to the stand-in as the app's helpers do (key, value, key, value...): the answer. */
	static JSONObject post(String api, String... form) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < form.length; i += 2) {
			map.put(form[i], form[i + 1]);
		}
		String url = RuntimeEnvironment.getApplication().getString(R.string.getSessionCart).replace("getSessionCart", api);
		return new JSONObject(HttpClientUtils.execute(map, url));
	}

	/** zhangsan's kitchen cart in the stand-in (null when empty). */
	static JSONObject cart() throws Exception {
		synchronized (Store.class) {
			return Store.section("kitchen").getJSONObject("carts").optJSONObject("10001/2001");
		}
	}

	/** Runs what the main looper holds (fragment transactions, posted answers). */
	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void until(Callable<Boolean> condition) throws Exception {
		TestSupport.idleUntil(condition);
	}

	static void toast(String text) throws Exception {
		TestSupport.idleUntilToast(text);
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	static Fragment frag(Object owner, String name) throws Exception {
		return field(owner, name);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(Fragment fragment, int id) {
		return (T) fragment.getView().findViewById(id);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The adapter of a list or grid, without PullToRefresh's header. */
	static Adapter adapter(View view) {
		AdapterView<?> list = view instanceof PullToRefreshBase ? (AdapterView<?>) ((PullToRefreshBase<?>) view).getRefreshableView()
				: (AdapterView<?>) view;
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static int count(View view) {
		Adapter adapter = adapter(view);
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The position of the row whose item has this name (getKitchenName, getName, getChickenName...). */
	static int row(View view, String getter, String name) throws Exception {
		Adapter adapter = adapter(view);
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (name.equals(item.getClass().getMethod(getter).invoke(item))) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Clicks a button of a row as it is drawn. */
	static void clickInRow(View list, int position, int buttonId) {
		AdapterView<?> view = (AdapterView<?>) ((PullToRefreshBase<?>) list).getRefreshableView();
		((ListAdapter) adapter(list)).getView(position, null, view).findViewById(buttonId).performClick();
	}

	/** A tap on a row: PullToRefreshListView counts its header as row 0, a grid has none. */
	static void tap(View list, int position) {
		AdapterView<?> view = (AdapterView<?>) ((PullToRefreshBase<?>) list).getRefreshableView();
		int shift = view.getAdapter() instanceof HeaderViewListAdapter ? 1 : 0;
		view.performItemClick(null, position + shift, position);
	}

	/** A pull of the list from its start or its end, as the finger's drag ends it. */
	static void pull(View view, PullToRefreshBase.Mode mode) throws Exception {
		Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		current.setAccessible(true);
		current.set(view, mode);
		PullToRefreshBase.OnRefreshListener<View> listener = field(view, PullToRefreshBase.class, "mOnRefreshListener");
		listener.onRefresh((PullToRefreshBase<View>) view);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** The list scrolled to its end: the last row shows and the scrolling stops. */
	static void scrollToEnd(View list) {
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) list;
		android.widget.AbsListView view = (android.widget.AbsListView) ptr.getRefreshableView();
		int total = view.getAdapter().getCount();
		((android.widget.AbsListView.OnScrollListener) ptr).onScroll(view, 0, total, total);
		((android.widget.AbsListView.OnScrollListener) ptr).onScrollStateChanged(view, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static Intent nextStarted(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
