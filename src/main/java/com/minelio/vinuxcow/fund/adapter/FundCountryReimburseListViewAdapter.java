/*
 * Adapter for the list of successful reimbursements. It inherits FundListViewAdapter unchanged:
 * one string per row.
 */
package com.minelio.vinuxcow.fund.adapter;

import android.content.Context;

import java.util.List;

/**
 * 成功报销列表的适配器
 */
public class FundCountryReimburseListViewAdapter extends FundListViewAdapter {
	public FundCountryReimburseListViewAdapter(List<String> list, Context context) {
		super(list, context);
	}
}
