/*
 * Adapter for the nationwide fund review list. It adds nothing to FundListViewAdapter, so each row
 * shows one string.
 */
package com.minelio.vinuxcow.fund.adapter;

import android.content.Context;

import java.util.List;

/**
 * 全国基金审核列表的适配器
 */
public class FundCountryCheckListViewAdapter extends FundListViewAdapter {
	public FundCountryCheckListViewAdapter(List<String> list, Context context) {
		super(list, context);
	}
}
