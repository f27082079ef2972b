/*
 * Drives the fund screens under Robolectric against the test backend. A click on the home screen's
 * fund button must start FundMainActivity, whose radio buttons swap the fragment held in
 * R.id.fragment. Each row of the My and Country tabs must start FundSecondaryPageActivity, and
 * each row gets its own title. Every started intent is built into a real activity so the next step
 * can read that screen's views.
 */
package com.minelio.vinuxcow.fund;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minelio.vinuxcow.BackendTestRunner;
import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.TestSupport;
import com.minelio.vinuxcow.fund.fragment.FundMyFragment;
import com.minelio.vinuxcow.fund.fragment.FundRankFragment;
import com.minelio.vinuxcow.newframe.NewFrameActiviy;

@RunWith(BackendTestRunner.class)
public class FundScreensTest {

	@Test
	public void homeFundButtonOpensTheFundTabsAndTheirRows() throws Exception {
		// The session must exist before the home activity is set up, because every later screen in
		// this test is reached from that activity.
		TestSupport.logIn("zhangsan");
		NewFrameActiviy home = Robolectric.buildActivity(NewFrameActiviy.class, new Intent()).setup().get();
		home.findViewById(R.id.btn_main_fund).performClick();
		Intent start = shadowOf(home).getNextStartedActivity();
		assertEquals(FundMainActivity.class.getName(), start.getComponent().getClassName());
		FundMainActivity fund = Robolectric.buildActivity(FundMainActivity.class, start).setup().get();
		// With this user's backend data, the country fund balance renders as zero with two
		// decimals behind the currency sign.
		assertEquals("￥0.00", ((TextView) fund.findViewById(R.id.country_remain_money)).getText().toString());
		// 排行：空列表
		((RadioButton) fund.findViewById(R.id.rank_button)).setChecked(true);
		// Checking the radio button only queues the fragment change. Idling the main looper runs
		// it before findFragmentById reads the container.
		ShadowLooper.idleMainLooper();
		assertEquals(FundRankFragment.class, fund.getSupportFragmentManager().findFragmentById(R.id.fragment).getClass());
		assertEquals(0, ((ListView) fund.findViewById(R.id.rank_listview)).getAdapter().getCount());
		// The checked tab's text color is compared as a packed ARGB int.
		assertEquals(0xFFFC4B4E, ((RadioButton) fund.findViewById(R.id.rank_button)).getCurrentTextColor());
		// 我的基金：两行各自打开二级页面
		((RadioButton) fund.findViewById(R.id.my_button)).setChecked(true);
		// Idles again for the same reason, so that the My fragment is in place before its rows are
		// clicked.
		ShadowLooper.idleMainLooper();
		assertEquals(FundMyFragment.class, fund.getSupportFragmentManager().findFragmentById(R.id.fragment).getClass());
		fund.findViewById(R.id.my_guarantee_ratio).performClick();
		assertEquals("保障比例动态", secondaryTitle(shadowOf(fund).getNextStartedActivity()));
		fund.findViewById(R.id.my_personal_details).performClick();
		assertEquals("个人基金缴纳明细", secondaryTitle(shadowOf(fund).getNextStartedActivity()));
		((RadioButton) fund.findViewById(R.id.country_button)).setChecked(true);
		// Switches to the country tab, whose two rows are checked the same way as the My rows.
		ShadowLooper.idleMainLooper();
		fund.findViewById(R.id.country_check).performClick();
		assertEquals("基金审核", secondaryTitle(shadowOf(fund).getNextStartedActivity()));
		fund.findViewById(R.id.country_reimburse).performClick();
		assertEquals("成功报销", secondaryTitle(shadowOf(fund).getNextStartedActivity()));
	}

	/**
	 * Asserts that the intent targets FundSecondaryPageActivity, builds it and checks that its
	 * list starts empty. It returns the title so each caller can tell which secondary page its row
	 * opened.
	 */
	private String secondaryTitle(Intent intent) {
		assertEquals(FundSecondaryPageActivity.class.getName(), intent.getComponent().getClassName());
		FundSecondaryPageActivity page = Robolectric.buildActivity(FundSecondaryPageActivity.class, intent).setup().get();
		assertEquals(0, ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount());
		return ((TextView) page.findViewById(R.id.title)).getText().toString();
	}
}
