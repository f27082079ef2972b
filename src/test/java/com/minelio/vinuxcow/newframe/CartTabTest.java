/*
 * Drives the cart tab of the main screen against the test backend, with the cart of user 10001
 * swapped for three known lines from two sellers before each test and put back after. Each test
 * opens the screen through Frame, then reads the tab's rows and total, taps boxes, buttons and
 * rows, and checks the toasts, dialogs and started intents. Edits to the backend's cart between
 * taps change what the next request sees, and the delete and empty-cart cases rely on that.
 */
package com.minelio.vinuxcow.newframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.mall.activity.MallDetailActivity;
import com.minelio.vinuxcow.mall.activity.MallMainActivity;
import com.minelio.vinuxcow.mall.activity.MallTrolleyCommit;

@RunWith(BackendTestRunner.class)
public class CartTabTest {
	/**
	 * Keeps the cart's earlier lines so tearDown can restore them.
	 */
	private final List<JSONObject> saved = new ArrayList<JSONObject>();
	/**
	 * Follows the backend's state: after a delete made in the app its size drops, and edits made
	 * here change later answers.
	 */
	private List<JSONObject> cart;
	private Frame frame;
	private View tab;

	/**
	 * Builds one cart line as the backend returns it; the product id and key are the cart id
	 * prefixed with P and K, so C901 gives PC901 and KC901, as the detail intent check expects.
	 */
	private static JSONObject line(String cartId, String seller, String title, double price, int number, String info)
			throws Exception {
		JSONObject o = new JSONObject().put("cartId", cartId).put("userId", "10001").put("saleName", seller);
		o.put("sellerId", seller.equals("阳光超市") ? "S1" : "S2").put("title", title).put("nowPrice", price);
		o.put("number", number).put("imageUrl", "http://127.0.0.1:18080/pic/goods/" + cartId + ".png");
		o.put("goodsUrl", "mall/detail.html?from=cart&productId=P" + cartId + "&productPk=K" + cartId);
		return o.put("goodsInfo", info).put("productId", "P" + cartId).put("productPk", "K" + cartId);
	}

	/** zhangsan's cart for these tests: two sellers, three lines; put back afterwards. */
	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		cart = Store.cart("10001");
		// Edits take the Store class lock, which the backend's request thread blocks on (see
		// waitForHeldRequest in UserCenterTest), so no request reads a half-built cart.
		synchronized (Store.class) {
			saved.addAll(cart);
			cart.clear();
			// The totals follow from these lines: 59.9×2 = 119.80, plus 45.00 and 99.00, gives
			// 263.80.
			cart.add(line("C901", "阳光超市", "有机大米5kg", 59.9, 2, "{\"产地\":\"东北\"}"));
			cart.add(line("C902", "阳光超市", "纯牛奶250ml×12", 45.0, 1, "{\"规格\":\"整箱\"}"));
			cart.add(line("C903", "优选百货", "保温杯", 99.0, 1, "{\"颜色\":\"蓝色\"}"));
		}
		frame = new Frame("zhangsan");
		tab = frame.tab(R.id.toCart_button).getView();
	}

	@After
	public void tearDown() {
		synchronized (Store.class) {
			cart.clear();
			cart.addAll(saved);
		}
	}

	private ListView rows() {
		return (ListView) tab.findViewById(R.id.lv_cartlist);
	}

	/** The row on screen at that position (scrolled to it when needed). */
	private View row(int position) {
		ListView list = rows();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A ListView keeps child views only for visible rows, so an off-screen position is first
		// brought in with setSelection and a layout pass.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Children are indexed from the first visible row, not from the adapter's start.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String total() {
		return ((TextView) tab.findViewById(R.id.mall_detail_number)).getText().toString();
	}

	@Test
	public void cartBySellerWithSelectionTotalDetailAndCheckout() throws Exception {
		// Two seller rows plus three item rows: rows 0 and 3 are sellers, and rows 1, 2 and 4 are
		// items.
		assertEquals(5, rows().getAdapter().getCount());
		assertEquals("阳光超市", ((TextView) row(0).findViewById(R.id.mall_trolle_list_title_name)).getText().toString());
		assertEquals("优选百货", ((TextView) row(3).findViewById(R.id.mall_trolle_list_title_name)).getText().toString());
		assertEquals("小计：￥119.80", ((TextView) row(1).findViewById(R.id.mall_trolley_list_sum)).getText().toString());
		assertEquals("￥263.80", total());

		// one item left out
		((CheckBox) row(2).findViewById(R.id.mall_trolley_list_check)).performClick();
		// Unticking row 2, the 45.00 line, leaves 263.80 − 45.00 = 218.80, and select-all clears
		// because not every line is ticked.
		assertEquals("￥218.80", total());
		assertFalse(((CheckBox) tab.findViewById(R.id.mall_trolley_select_all)).isChecked());

		// none, then all
		CheckBox all = (CheckBox) tab.findViewById(R.id.mall_trolley_select_all);
		// The box starts unticked here, so after two taps nothing is selected, and commit is then
		// refused with a toast.
		all.performClick();
		all.performClick();
		assertEquals("全不选", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.mall_trolley_commit).performClick();
		assertEquals("对不起,您未选中任何商品", ShadowToast.getTextOfLatestToast());
		all.performClick();
		assertEquals("全选", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.mall_trolley_commit).performClick();
		Intent commit = shadowOf(frame.activity).getNextStartedActivity();
		assertEquals(MallTrolleyCommit.class.getName(), commit.getComponent().getClassName());
		// The cart ids of the ticked lines are joined with commas in list order, and the user id
		// travels as a long.
		assertEquals("C901,C902,C903", commit.getStringExtra("cartIds"));
		assertEquals(10001L, commit.getLongExtra("userId", 0));

		// an item opens its detail; a seller's row opens nothing
		rows().performItemClick(row(0), 0, 0);
		assertEquals(null, shadowOf(frame.activity).getNextStartedActivity());
		rows().performItemClick(row(1), 1, 1);
		assertEquals("有机大米5kg", ShadowToast.getTextOfLatestToast());
		Intent detail = shadowOf(frame.activity).getNextStartedActivity();
		assertEquals(MallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("PC901", detail.getStringExtra("productId"));
		assertEquals("KC901", detail.getStringExtra("productPk"));
	}

	@Test
	public void deleteRefusalEmptyCartAndUnknownUser() throws Exception {
		// Row 4 is the second seller's only line, so deleting it also drops that seller's row, and
		// 5 rows become 3.
		row(4).findViewById(R.id.mall_trolley_list_delete).performClick();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		alert.getWindow().findViewById(R.id.mall_trollley_delete_commit).performClick();
		// The delete answers off the main thread, so the test idles until its toast appears.
		TestSupport.idleUntilToast("删除成功");
		assertEquals(3, rows().getAdapter().getCount());
		assertEquals(2, cart.size());

		// a line already gone from the cart on the server
		synchronized (Store.class) {
			// Index 1 is C902, which is still shown at row 2, so the delete names a line the
			// backend no longer holds.
			cart.remove(1);
		}
		row(2).findViewById(R.id.mall_trolley_list_delete).performClick();
		alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		alert.getWindow().findViewById(R.id.mall_trollley_delete_commit).performClick();
		TestSupport.idleUntilToast("删除失败，请稍后重试");
		assertEquals(3, rows().getAdapter().getCount());

		// an empty cart; an unknown user
		synchronized (Store.class) {
			cart.clear();
		}
		// Leaving the tab and opening it again makes it load afresh.
		frame.tab(R.id.home_button);
		tab = frame.tab(R.id.toCart_button).getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_mall_trolley_empty).getVisibility());
		tab.findViewById(R.id.mall_trolley_goshop).performClick();
		assertEquals(MallMainActivity.class.getName(),
				shadowOf(frame.activity).getNextStartedActivity().getComponent().getClassName());
		frame.tab(R.id.home_button);
		// The tab reads the user id from the userInfo preferences, so an id the backend does not
		// know brings the failure toast.
		frame.info().edit().putString("userId", "99999").commit();
		frame.tab(R.id.toCart_button);
		assertEquals("获取购物车信息失败", ShadowToast.getTextOfLatestToast());
	}
}
