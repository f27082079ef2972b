package com.minelio.vinuxcow.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.mall.activity.MallDetailActivity;
import com.minelio.vinuxcow.mall.activity.MallTrolley;
import com.minelio.vinuxcow.mall.activity.MallTrolleyCommit;

import backend.Store;

/** The cart (MallTrolley) as the mall's cart icon opens it, against the stand-in. */
@RunWith(BackendTestRunner.class)
public class MallCartTest {
	private ListView list;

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

	/** zhangsan's cart: two lines of seller 1, one of seller 2. */
	static void fillCart() throws Exception {
		List<JSONObject> cart = Store.cart("10001");
		cart.clear();
		cart.add(line("C1", "1", "阳光生鲜", "有机大米", 59.9, 1));
		cart.add(line("C2", "1", "阳光生鲜", "土鸡蛋", 32, 2));
		cart.add(line("C3", "2", "乐家百货", "保温杯", 89, 1));
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.logIn("zhangsan");
	}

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
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void cartGroupsSelectsDeletesOpensAndChecksOut() throws Exception {
		fillCart();
		MallTrolley a = open(5);
		TextView total = (TextView) a.findViewById(R.id.mall_detail_number);
		assertEquals("￥212.90", total.getText().toString());
		assertEquals("阳光生鲜", text(row(0), R.id.mall_trolle_list_title_name));
		assertEquals("规格: 标准", text(row(1), R.id.mall_trolley_list_param));
		assertEquals("小计：￥64.00", text(row(2), R.id.mall_trolley_list_sum));

		// one item off clears its group's box; the group's box sets or clears the whole group
		click(row(2).findViewById(R.id.mall_trolley_list_check));
		assertEquals("￥148.90", total.getText().toString());
		CheckBox group = (CheckBox) row(0).findViewById(R.id.cb_mall_trolley_title);
		assertFalse(group.isChecked());
		click(group);
		assertEquals("￥212.90", total.getText().toString());
		click(row(0).findViewById(R.id.cb_mall_trolley_title));
		assertEquals("￥89.00", total.getText().toString());
		assertFalse(((CheckBox) a.findViewById(R.id.mall_trolley_select_all)).isChecked());
		click(a.findViewById(R.id.mall_trolley_select_all));
		assertEquals("全选", ShadowToast.getTextOfLatestToast());
		assertEquals("￥212.90", total.getText().toString());

		list.performItemClick(row(1), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("PC1", detail.getStringExtra("productId"));
		assertEquals("KC1", detail.getStringExtra("productPk"));

		click(row(4).findViewById(R.id.mall_trolley_list_delete));
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.mall_trollley_delete_commit));
		TestSupport.idleUntilToast("删除成功");
		assertEquals(2, Store.cart("10001").size());
		assertEquals(3, list.getAdapter().getCount());

		click(a.findViewById(R.id.mall_trolley_commit));
		Intent commit = shadowOf(a).getNextStartedActivity();
		assertEquals(MallTrolleyCommit.class.getName(), commit.getComponent().getClassName());
		assertEquals("C1,C2", commit.getStringExtra("cartIds"));
		assertEquals(10001L, commit.getLongExtra("userId", 0));
	}

	@Test
	public void emptyCartNothingSelectedAndRefusedDelete() throws Exception {
		Store.cart("10001").clear();
		MallTrolley a = open(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_mall_trolley_empty).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.mall_cart_buttom).getVisibility());

		fillCart();
		a = open(5);
		click(a.findViewById(R.id.mall_trolley_select_all));
		assertEquals("全不选", ShadowToast.getTextOfLatestToast());
		click(a.findViewById(R.id.mall_trolley_commit));
		assertEquals("对不起,您未选中任何商品", ShadowToast.getTextOfLatestToast());
		assertNull(started(a));

		// the line has left the cart elsewhere: the server refuses and the row stays
		Store.cart("10001").remove(0);
		click(row(1).findViewById(R.id.mall_trolley_list_delete));
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.mall_trollley_delete_commit));
		TestSupport.idleUntilToast("删除失败，请稍后重试");
		assertEquals(5, list.getAdapter().getCount());
	}
}
