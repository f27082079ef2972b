/*
 * Drives the mall screens under Robolectric against the stub backend (StubServer routes and Store
 * data), checking what each screen shows and which activity it starts next. setUp logs a user in,
 * and most tests then call openHome, which waits until the goods list and the carousel have loaded
 * before following clicks into search, category, detail, description and cart screens. The helpers
 * do four jobs: they unwrap the header adapter so positions count only the mall's own rows, fake a
 * scroll to the last row to request the next page, read the user's cart from Store under its class
 * lock, and swap the goods list route for a failing one. The home and userId fields carry state
 * between a test's steps.
 */
package com.minelio.vinuxcow.mall;

import static com.minelio.vinuxcow.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Store;
import backend.StubServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.mall.activity.MallCategoryActivity;
import com.minelio.vinuxcow.mall.activity.MallCommentActivity;
import com.minelio.vinuxcow.mall.activity.MallDetailActivity;
import com.minelio.vinuxcow.mall.activity.MallGoodsList;
import com.minelio.vinuxcow.mall.activity.MallMainActivity;
import com.minelio.vinuxcow.mall.activity.MallTrolley;
import com.minelio.vinuxcow.mall.adapter.MallMainAdapter;
import com.minelio.vinuxcow.mall.entity.Commodity;
import com.minelio.vinuxcow.mall.view.AbSlidingPlayView;

/** Mall browsing, from the mall home as the home tab's mall button opens it. */
@RunWith(BackendTestRunner.class)
public class MallBrowseTest {
	/**
	 * Set by openHome and reset to null by logIn, so a test must call openHome again after
	 * switching users; lambdas in openDetail and stockLimitsTheAdds read it.
	 */
	private MallMainActivity home;
	/**
	 * Read from the "userInfo" preferences after login, with "" if absent; openHome and detail
	 * parse it with Long.parseLong, and inCart uses it as the Store cart key.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		// Every test starts as zhangsan; stockLimitsTheAdds calls logIn again, which replaces
		// userId.
		logIn("zhangsan");
	}

	private void logIn(String loginName) throws Exception {
		TestSupport.logIn(loginName);
		home = null;
		userId = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");
		// commit writes synchronously, so the name is stored before any activity starts; the home
		// title test expects this name followed by "社区商城".
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("mediaName", "阳光花园").commit();
	}

	private MallMainActivity openHome() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallMainActivity.class);
		intent.putExtra("userId", Long.parseLong(userId));
		intent.putExtra("userName", "张三");
		intent.putExtra("mediaId", "2001");
		home = Robolectric.buildActivity(MallMainActivity.class, intent).setup().get();
		// Rows 0 and 1 are not products (row 1 holds the "畅销商品" title and products start at 2), so
		// more than two rows means at least one product arrived, and a dot means the carousel
		// loaded; asserting earlier would race the asynchronous loads.
		TestSupport.idleUntil(() -> rows(list(home, R.id.lv_malllist_all)) > 2
				&& ((ViewGroup) home.findViewById(R.id.mall_main_dots)).getChildCount() > 0);
		return home;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so views exist and first
		// requests are sent when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so consecutive calls
		// check consecutive starts, and a started activity can be checked only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static PullToRefreshListView list(Activity activity, int id) {
		return (PullToRefreshListView) activity.findViewById(id);
	}

	private static ListAdapter adapter(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// The inner ListView wraps the mall adapter in a HeaderViewListAdapter when headers exist;
		// unwrapping makes counts and positions exclude header views, so position 0 is the
		// adapter's first row.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int rows(PullToRefreshListView list) {
		// No adapter counts as 0 rows, so idleUntil conditions can be polled before the first
		// answer sets one.
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	private static View row(PullToRefreshListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row on each call, so the row
		// reflects the adapter's current data.
		return adapter(list).getView(position, null, list.getRefreshableView());
	}

	/** What the list does when its last row comes into sight. */
	private static void showLastRow(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// This count comes from the wrapping adapter and so includes header views, unlike rows();
		// first visible 0 with visible count equal to total reports the last item as visible.
		int count = view.getAdapter().getCount();
		list.onScroll(view, 0, count, count);
		// The idle scroll state is sent after onScroll so that the list, having recorded the last
		// item as visible, acts on it.
		list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The number of the user's cart lines of productPk on the stand-in. */
	private int inCart(String productPk) throws Exception {
		int number = 0;
		synchronized (Store.class) {// as the stand-in's requests, which change the cart
			// Each cart line is turned into JSON through toString, and numbers are summed over all
			// lines with the same productPk; for example, lines (pk A, 2) and (pk A, 1) give 3,
			// and a line without productPk gives "" and never matches.
			for (Object line : (List<?>) Store.cart(userId)) {
				JSONObject l = new JSONObject(line.toString());
				number += productPk.equals(l.optString("productPk")) ? l.getInt("number") : 0;
			}
		}
		return number;
	}

	private static PopupWindow popup() {
		// Null until some popup window has been created in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by millis and runs the messages that fall due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Unlike Runnable, run may throw checked exceptions, so steps can call TestSupport waits
	 * directly.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/** Runs step while the stand-in answers every goods list request with failure. */
	private static void whileListsFail(Object failure, Step step) throws Exception {
		// The current endpoint is saved so the finally block restores it even when the step
		// throws; otherwise the rest of the test would keep getting failures.
		StubServer.Endpoint lists = StubServer.route("getMainList");
		StubServer.route("getMainList", params -> failure);
		try {
			step.run();
		} finally {
			StubServer.route("getMainList", lists);
		}
	}

	/** Shows the last row and waits until the list's adapter is told of the answer. */
	private static void loadMore(PullToRefreshListView list) throws Exception {
		// A one-element array because the anonymous observer can only capture effectively final
		// locals.
		boolean[] changed = { false };
		// Registered before the scroll so a change notified at once is not missed; loadMore ends
		// on any notification, whether rows were added or not.
		adapter(list).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		showLastRow(list);
		TestSupport.idleUntil(() -> changed[0]);
	}

	@Test
	public void homeShowsBestSellersPagesOnAndOpensTheCarouselProduct() throws Exception {
		openHome();
		assertEquals("阳光花园社区商城", ((TextView) home.findViewById(R.id.tv_mall_main_title)).getText().toString());
		PullToRefreshListView list = list(home, R.id.lv_malllist_all);
		// 12 rows are the two leading rows plus ten products at positions 2 to 11; the next page
		// brings four more, giving 16.
		assertEquals(12, rows(list));
		assertEquals("畅销商品", text(row(list, 1), R.id.tv_malllist_title));
		View first = row(list, 2);
		assertEquals("原木抽纸12包", text(first, R.id.tv_malllist_name));
		assertEquals("2.0%", text(first, R.id.tv_malllist_rate));
		assertEquals("29.90", text(first, R.id.tv_malllist_price));
		assertEquals("薰衣草洗衣液", text(row(list, 11), R.id.tv_malllist_name));

		showLastRow(list);
		// Read before any idling, so the toast appears as soon as the page request starts.
		assertEquals("正在加载...", ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntil(() -> rows(list(home, R.id.lv_malllist_all)) == 16);
		assertEquals("纯香菜籽油", text(row(list, 15), R.id.tv_malllist_name));

		// One dot per carousel picture; the test with a broken first picture expects 2.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.mall_main_dots)).getChildCount());
		// Child 0 of the sliding view is taken to be its ViewPager; child 0 of the pager is the
		// page clicked.
		ViewPager pager = (ViewPager) ((AbSlidingPlayView) home.findViewById(R.id.viewPagerImage)).getChildAt(0);
		pager.getChildAt(0).performClick();
		Intent detail = next(home, MallDetailActivity.class);
		assertEquals("501", detail.getStringExtra("productId"));
		assertEquals("5_501_111_0_1101", detail.getStringExtra("productPk"));
		assertEquals(10001L, detail.getLongExtra("userId", 0));
	}

	@Test
	public void homePagingGoesOnAfterAFailedPageAndASearch() throws Exception {
		openHome();
		PullToRefreshListView list = list(home, R.id.lv_malllist_all);
		// The two failures differ: a status answer from Store gives the list failure toast, while
		// a 500 with a "{}" body gives the network toast; after both, the list keeps its 12 rows
		// and the next page still loads.
		whileListsFail(Store.statusAnswer(500, "系统繁忙"), () -> {
			showLastRow(list);
			TestSupport.idleUntilToast("获取列表信息失败");
		});
		assertEquals(12, rows(list));
		whileListsFail(new StubServer.Answer(500, "{}"), () -> {
			showLastRow(list);
			TestSupport.idleUntilToast("网络连接有误，请检查网络设置");
		});
		assertEquals("畅销商品", text(row(list, 1), R.id.tv_malllist_title));
		loadMore(list);
		assertEquals(16, rows(list));
		assertEquals("纯香菜籽油", text(row(list, 15), R.id.tv_malllist_name));

		((EditText) home.findViewById(R.id.et_mall_main_search)).setText("苹果");
		// The goods list intent is only consumed, not opened; the home list is then asked for
		// another page and its adapter is notified, but the count stays at 16.
		home.findViewById(R.id.ib_mall_main_search).performClick();
		TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		next(home, MallGoodsList.class);
		loadMore(list);
		assertEquals(16, rows(list));
	}

	@Test
	public void carouselRowPicturesAndAddButtonsReachTheirTargets() throws Exception {
		JSONObject apple = Store.section("mall").getJSONArray("shuffling").getJSONObject(0);
		String picture = apple.getString("imgPath");
		// The shared Store section is changed in place and restored in finally right after
		// openHome, so only this home load sees the bad picture.
		apple.put("imgPath", "%zz"); // a bad address, so the first carousel picture fails
		try {
			openHome();
		} finally {
			apple.put("imgPath", picture);
		}
		PullToRefreshListView list = list(home, R.id.lv_malllist_all);
		ListView view = list.getRefreshableView();
		// List position = adapter position 0 + header count; clicking this leading row starts
		// nothing.
		view.performItemClick(row(list, 0), view.getHeaderViewsCount(), 0);
		assertNull(shadowOf(home).getNextStartedActivity());

		// With the first picture failing, one dot fewer than the three pictures, and page 0 now
		// opens product 505 instead of 501.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.mall_main_dots)).getChildCount());
		ViewPager pager = (ViewPager) ((AbSlidingPlayView) home.findViewById(R.id.viewPagerImage)).getChildAt(0);
		pager.getChildAt(0).performClick();
		assertEquals("505", next(home, MallDetailActivity.class).getStringExtra("productId"));

		Commodity biscuits = new Commodity();
		biscuits.setName("苏打饼干");
		biscuits.setRate("1.0%");
		biscuits.setPrice("8.50");
		// The adapter is built here over one hand-filled Commodity rather than taken from the
		// home, and its add button is expected to toast at once, without idling.
		MallMainAdapter adapter = new MallMainAdapter(home, false, Arrays.asList(biscuits), new ArrayList<Integer>());
		adapter.getView(0, null, view).findViewById(R.id.ib_malllist_add).performClick();
		assertEquals("加入购物车", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFromHomeOpensTheMatchingGoods() throws Exception {
		openHome();
		home.findViewById(R.id.ib_mall_main_search).performClick();
		// An empty search box only toasts; the same click with text starts the goods list.
		assertEquals("请您先输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.et_mall_main_search)).setText("苹果");
		home.findViewById(R.id.ib_mall_main_search).performClick();
		// The search starts the goods list asynchronously; peek leaves the intent queued so next()
		// can check and consume it.
		TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		MallGoodsList goods = open(MallGoodsList.class, next(home, MallGoodsList.class));
		PullToRefreshListView list = list(goods, R.id.lv_goodslist);
		assertEquals(1, rows(list));
		assertEquals("烟台红富士苹果", text(row(list, 0), R.id.tv_malllist_name));
		assertEquals("5.0%", text(row(list, 0), R.id.tv_malllist_rate));
	}

	@Test
	public void categoryNodeOpensItsGoods() throws Exception {
		openHome();
		home.findViewById(R.id.mall_main_more).performClick();
		MallCategoryActivity categories = open(MallCategoryActivity.class, next(home, MallCategoryActivity.class));
		ViewGroup tree = (ViewGroup) categories.findViewById(R.id.ll_mall_categoty);
		assertEquals(12, tree.getChildCount());
		// The tree label carries a trailing space, so the exact match needs it, while the toast
		// after the click shows the name without it.
		View fruit = findText(tree, "水果 ");
		fruit.performClick();
		assertEquals("水果", ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntil(() -> shadowOf(categories).peekNextStartedActivity() != null);
		Intent intent = next(categories, MallGoodsList.class);
		assertEquals("111", intent.getStringExtra("catalogId"));
		MallGoodsList goods = open(MallGoodsList.class, intent);
		PullToRefreshListView list = list(goods, R.id.lv_goodslist);
		assertEquals(3, rows(list));
		assertEquals("烟台红富士苹果", text(row(list, 0), R.id.tv_malllist_name));
		assertEquals("台农芒果", text(row(list, 2), R.id.tv_malllist_name));
	}

	private static View findText(View view, String text) {
		// Depth-first search returning the first TextView (buttons included) whose text equals the
		// argument exactly, or null; for a view that is not a ViewGroup, the loop condition fails
		// at once.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The goods list of a search from home for keyWord. */
	private MallGoodsList searchFromHome(String keyWord) throws Exception {
		openHome();
		((EditText) home.findViewById(R.id.et_mall_main_search)).setText(keyWord);
		home.findViewById(R.id.ib_mall_main_search).performClick();
		TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		return open(MallGoodsList.class, next(home, MallGoodsList.class));
	}

	private void sortBy(MallGoodsList goods, int column, String first) throws Exception {
		goods.findViewById(column).performClick();
		// The wait toast is read at once, then the wait lasts until the first row shows the
		// expected name, since the sorted page arrives later.
		assertEquals("请稍候....", ShadowToast.getTextOfLatestToast());
		PullToRefreshListView list = list(goods, R.id.lv_goodslist);
		TestSupport.idleUntil(() -> first.equals(text(row(list, 0), R.id.tv_malllist_name)));
	}

	@Test
	public void goodsListPagesSortsAndSearchesAgain() throws Exception {
		MallGoodsList goods = searchFromHome("食品");
		PullToRefreshListView list = list(goods, R.id.lv_goodslist);
		// First page of 10; after a failed page the next request adds 1 row (11), and a further
		// request toasts that there are no more goods.
		assertEquals(10, rows(list));
		whileListsFail(Store.statusAnswer(500, "系统繁忙"), () -> {
			showLastRow(list);
			TestSupport.idleUntilToast("获取列表信息失败");
		});
		loadMore(list);
		assertEquals(11, rows(list(goods, R.id.lv_goodslist)));
		showLastRow(list);
		TestSupport.idleUntilToast("没有更多商品了...");

		sortBy(goods, R.id.rl_mall_goods_prise, "压榨花生油5L");
		sortBy(goods, R.id.btn_mall_goods_prise, "原味薯片");
		// The same time column clicked twice gives a different first row each time, so repeated
		// clicks reverse the order.
		sortBy(goods, R.id.rl_mall_goods_time, "台农芒果");
		sortBy(goods, R.id.rl_mall_goods_time, "压榨花生油5L");
		sortBy(goods, R.id.rl_mall_goods_rate, "开心果");
		sortBy(goods, R.id.rl_mall_goods_sale, "东北大米");
		sortBy(goods, R.id.btn_mall_goods_sale, "纯香菜籽油");
		// After sorting, the list holds 10 rows again, so a sort reloads from the first page
		// rather than keeping the 11 paged rows.
		assertEquals(10, rows(list(goods, R.id.lv_goodslist)));

		((EditText) goods.findViewById(R.id.et_mall_goods_search)).setText("米");
		goods.findViewById(R.id.mall_goods_search).performClick();
		assertEquals("搜索中....", ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntil(() -> rows(list(goods, R.id.lv_goodslist)) == 1);
		assertEquals("东北大米", text(row(list(goods, R.id.lv_goodslist), 0), R.id.tv_malllist_name));
	}

	/** The add button of the home row that shows title. */
	private View addButton(PullToRefreshListView list, String title) {
		// Starts at 2 to skip the two leading rows and looks only at rows loaded so far; throws
		// AssertionError naming the title when it is absent.
		for (int i = 2; i < rows(list); i++) {
			View row = row(list, i);
			if (title.equals(text(row, R.id.tv_malllist_name))) {
				return row.findViewById(R.id.ib_malllist_add);
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void quickAddPutsGoodsInTheCartDirectlyOrThroughTheAttributeChoice() throws Exception {
		openHome();
		PullToRefreshListView list = list(home, R.id.lv_malllist_all);
		TextView badge = (TextView) home.findViewById(R.id.mall_main_trolley_number);
		int biscuits = inCart("3_509_132_0");
		String before = badge.getText().toString();
		addButton(list, "苏打饼干").performClick();
		TestSupport.idleUntilToast("加入购物车成功");
		assertEquals(biscuits + 1, inCart("3_509_132_0"));
		// The badge changes after a delay, so the clock is advanced 1000 ms; an empty badge counts
		// as 0.
		idle(1000);
		assertEquals(("".equals(before) ? 0 : Integer.parseInt(before)) + 1, Integer.parseInt(badge.getText().toString()));

		int rice = inCart("3_505_121_0_2201_2102");
		// This product has attributes, so the add button opens the choice popup instead of adding;
		// all_choice_layout is visible while it shows and gone after the commit.
		addButton(list, "东北大米").performClick();
		TestSupport.idleUntil(() -> popup() != null
				&& popup().isShowing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.all_choice_layout).getVisibility());
		View pop = popup().getContentView();
		assertEquals("商品名称：东北大米 5kg 长粒香", text(pop, R.id.mall_main_attr_choice_name));
		assertEquals("￥39.90", text(pop, R.id.mall_main_attr_choice_price));
		// The attribute buttons are looked up by ids set in code: 2001 moves the price from ￥39.90
		// to ￥49.90, 1001 then has no product for the combination and the commit is refused, and
		// 2000 makes the 10kg choice at ￥75.00, which commits.
		pop.findViewById(2001).performClick();
		TestSupport.idleUntil(() -> "￥49.90".equals(text(pop, R.id.mall_main_attr_choice_price)));
		pop.findViewById(1001).performClick();
		TestSupport.idleUntilToast("暂无该属性组合的商品");
		pop.findViewById(R.id.mall_main_attr_choice_commit).performClick();
		assertEquals("暂无该种属性的商品，请修改属性后再试", ShadowToast.getTextOfLatestToast());
		pop.findViewById(2000).performClick();
		TestSupport.idleUntil(() -> "￥75.00".equals(text(pop, R.id.mall_main_attr_choice_price)));
		assertEquals("商品名称：东北大米 10kg 长粒香", text(pop, R.id.mall_main_attr_choice_name));
		pop.findViewById(R.id.mall_main_attr_choice_commit).performClick();
		TestSupport.idleUntilToast("加入购物车成功");
		assertEquals(View.GONE, home.findViewById(R.id.all_choice_layout).getVisibility());
		assertEquals(rice + 1, inCart("3_505_121_0_2201_2102"));
	}

	/** The detail screen as a tap on the home row of title opens it. */
	private MallDetailActivity openDetail(String title) throws Exception {
		PullToRefreshListView list = list(openHome(), R.id.lv_malllist_all);
		// Checks the loaded product rows; if the title is not among them, requests the next page,
		// waits for the row count to grow, and checks again.
		while (true) {
			for (int i = 2; i < rows(list); i++) {
				if (title.equals(text(row(list, i), R.id.tv_malllist_name))) {
					ListView view = list.getRefreshableView();
					// The list position adds the header count to adapter position i, and i is
					// passed as the row id.
					view.performItemClick(row(list, i), i + view.getHeaderViewsCount(), i);
					MallDetailActivity detail = open(MallDetailActivity.class, next(home, MallDetailActivity.class));
					// Price and stock arrive in separate answers, so both texts must be filled
					// before the detail is used.
					TestSupport.idleUntil(() -> !"".equals(text(detail, R.id.mall_detail_price))
							&& !"".equals(text(detail, R.id.mall_detail_forSales)));
					return detail;
				}
			}
			int count = rows(list);
			showLastRow(list);
			TestSupport.idleUntil(() -> rows(list(home, R.id.lv_malllist_all)) > count);
		}
	}

	@Test
	public void detailShowsTheProductAndAddsTheChosenQuantity() throws Exception {
		MallDetailActivity detail = openDetail("东北大米");
		assertEquals("东北大米 5kg 长粒香", text(detail, R.id.mall_detail_goods_title));
		assertEquals("39.90", text(detail, R.id.mall_detail_price));
		assertEquals("2.5%", text(detail, R.id.mall_detail_rate));
		assertEquals("卖家： 阳光超市", text(detail, R.id.mall_detail_sellerName));
		assertEquals("库存仅剩50件", text(detail, R.id.mall_detail_forSales));
		TestSupport.idleUntil(() -> ((ViewGroup) detail.findViewById(R.id.mall_detail_dots)).getChildCount() == 3);

		detail.findViewById(2001).performClick();
		TestSupport.idleUntil(() -> "东北大米 5kg 稻花香".equals(text(detail, R.id.mall_detail_goods_title)));
		// The price text shows "49.9" here, without the trailing zero the first price had.
		assertEquals("49.9", text(detail, R.id.mall_detail_price));
		TestSupport.waitText(detail, R.id.mall_detail_forSales, "库存仅剩40件");
		int had = inCart("3_505_121_0_2202_2101");
		String badge = text(detail, R.id.mall_detail_trolley_number);
		// The quantity starts at 1, so one plus makes 2, and the add puts 2 into the cart and
		// raises the badge by 2.
		detail.findViewById(R.id.mall_detail_plus).performClick();
		assertEquals("2", text(detail, R.id.mall_detail_number));
		detail.findViewById(R.id.mall_detail_add).performClick();
		assertEquals("商品已加入购物车", ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntil(() -> inCart("3_505_121_0_2202_2101") == had + 2);
		TestSupport.idleUntil(() -> text(detail, R.id.mall_detail_trolley_number)
				.equals(("".equals(badge) ? 0 : Integer.parseInt(badge)) + 2 + ""));

		detail.findViewById(R.id.mall_detail_trolley).performClick();
		assertEquals(10001L, next(detail, MallTrolley.class).getLongExtra("userId", 0));
		detail.findViewById(R.id.rl_mall_detail_comment).performClick();
		// The description screen gets the productPk of the chosen attributes, not the one the
		// detail opened with.
		assertEquals("3_505_121_0_2202_2101", next(detail, MallCommentActivity.class).getStringExtra("productPk"));
	}

	@Test
	public void descriptionShowsTheHtmlAndTheParameters() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallCommentActivity.class);
		intent.putExtra("mediaId", "2001");
		intent.putExtra("productPk", "5_501_111_0_1101");
		MallCommentActivity description = open(MallCommentActivity.class, intent);
		ViewGroup params = (ViewGroup) description.findViewById(R.id.mall_detail_comment_params);
		// Each parameter is a row of two TextViews, a label such as "产地: " and its value.
		TestSupport.idleUntil(() -> params.getChildCount() == 2);
		assertEquals("产地: ", ((TextView) ((ViewGroup) params.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("山东烟台", ((TextView) ((ViewGroup) params.getChildAt(0)).getChildAt(1)).getText().toString());
		// The WebView's last loadDataWithBaseURL content; the assertion shows the whole html if it
		// fails.
		String html = shadowOf((WebView) description.findViewById(R.id.web_showdetail)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("脆甜多汁的烟台苹果") && html.contains("width=100%"));
		description.findViewById(R.id.ll_mall_comment_list).performClick();
		assertEquals("评论功能稍后开启,敬请期待", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the view and waits for the toast it brings. */
	private static String toastOf(View view) throws Exception {
		// Counting toasts first keeps an earlier toast from passing for this one; if the click
		// shows several, only the latest is returned.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The detail screen with the extras the home screen sends, once it shows the stock. */
	private MallDetailActivity stockOf(String productId, String productPk) throws Exception {
		MallDetailActivity detail = detail(productId, productPk);
		// The stock text stays empty until the stock answer arrives.
		TestSupport.idleUntil(() -> !"".equals(text(detail, R.id.mall_detail_forSales)));
		return detail;
	}

	/** The detail screen with the extras the home screen sends. */
	private MallDetailActivity detail(String productId, String productPk) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallDetailActivity.class);
		intent.putExtra("mediaId", "2001");
		intent.putExtra("productId", productId);
		intent.putExtra("productPk", productPk);
		intent.putExtra("userId", Long.parseLong(userId));
		intent.putExtra("userName", "张三");
		return open(MallDetailActivity.class, intent);
	}

	@Test
	public void stockLimitsTheAdds() throws Exception {
		// From here userId, and so every inCart count, is lisi's.
		logIn("lisi");
		PullToRefreshListView list = list(openHome(), R.id.lv_malllist_all);
		int eggs = inCart("5_504_113_0");
		addButton(list, "散养土鸡蛋30枚").performClick();
		// The egg add is refused for lack of stock; the final check confirms the cart count did
		// not change.
		TestSupport.idleUntilToast("已经没有库存了");
		while (rows(list) < 16) {
			showLastRow(list);
			TestSupport.idleUntil(() -> rows(list(home, R.id.lv_malllist_all)) == 16);
		}
		View broccoli = addButton(list, "有机西兰花");
		// Adds until the cart holds 2 broccoli lines' worth, whatever the count was before; the
		// next add fails and the count stays 2.
		while (inCart("5_503_112_0") < 2) {
			assertEquals("加入购物车成功", toastOf(broccoli));
		}
		assertEquals("对不起，加入购物车失败！", toastOf(broccoli));
		assertEquals(2, inCart("5_503_112_0"));
		assertEquals(eggs, inCart("5_504_113_0"));

		MallDetailActivity detail = stockOf("503", "5_503_112_0");
		assertEquals("库存仅剩2件", text(detail, R.id.mall_detail_forSales));
		View plus = detail.findViewById(R.id.mall_detail_plus);
		View minus = detail.findViewById(R.id.mall_detail_minus);
		View add = detail.findViewById(R.id.mall_detail_add);
		// From 1, two plus taps make 3, above the stock of 2; four minus taps then stop at 0
		// instead of going negative.
		plus.performClick();
		plus.performClick();
		assertEquals("您购买的数量太多，请修改后重试", toastOf(add));
		minus.performClick();
		minus.performClick();
		minus.performClick();
		minus.performClick();
		assertEquals("0", text(detail, R.id.mall_detail_number));
		assertEquals("请先选择商品数量", toastOf(add));
		plus.performClick();
		add.performClick();// the refusal can come at once, so the toast of the tap is read before it
		assertEquals("商品已加入购物车", ShadowToast.getTextOfLatestToast());
		TestSupport.idleUntilToast("加入购物车失败");
		assertEquals(2, inCart("5_503_112_0"));
		// With the cart already holding 2 of the 2 in stock, a quantity of 2 gives the over-stock
		// toast.
		plus.performClick();
		assertEquals("您购买的数量超过库存，暂时无法购买", toastOf(add));

		detail = stockOf("504", "5_504_113_0");
		assertEquals("已经没有库存了", text(detail, R.id.mall_detail_forSales));
		assertEquals("没有库存了，无法添加", toastOf(detail.findViewById(R.id.mall_detail_add)));

		MallDetailActivity rice = stockOf("505", "3_505_121_0_2201_2101");
		// The attribute buttons exist only after the detail has loaded, so the wait comes before
		// the lookup.
		TestSupport.idleUntil(() -> rice.findViewById(2001) != null);
		rice.findViewById(2001).performClick();
		TestSupport.idleUntil(() -> "东北大米 5kg 稻花香".equals(text(rice, R.id.mall_detail_goods_title)));
		TestSupport.idleUntil(() -> "库存仅剩40件".equals(text(rice, R.id.mall_detail_forSales)));
		assertEquals("暂无该属性组合的商品", toastOf(rice.findViewById(1001)));
		assertEquals("暂无该种属性的商品，请修改属性后再试", toastOf(rice.findViewById(R.id.mall_detail_add)));
	}

	@Test
	public void failuresAndEmptyAnswersAreTold() throws Exception {
		MallGoodsList goods = searchFromHome("没有这种商品");
		assertEquals(0, rows(list(goods, R.id.lv_goodslist)));
		// A search with no match leaves the list empty; the goods list's own empty search then
		// toasts a different wording from the home's.
		assertEquals("对不起，未搜索到该商品！", ShadowToast.getTextOfLatestToast());
		goods.findViewById(R.id.mall_goods_search).performClick();
		assertEquals("请您输入需要搜索的内容", ShadowToast.getTextOfLatestToast());

		detail("999", "3_999_121_0");
		// An unknown product makes both the stock and detail requests fail, and the latest dialog
		// must be closed afterwards.
		TestSupport.idleUntil(() -> ShadowToast.showedToast("获取库存信息失败") && ShadowToast.showedToast("获取详情信息失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallCommentActivity.class);
		intent.putExtra("mediaId", "2001");
		intent.putExtra("productPk", "3_999_121_0");
		// The description screen for the same unknown product toasts its own failure.
		open(MallCommentActivity.class, intent);
		TestSupport.idleUntilToast("获取评论详情失败");
	}
}
