/*
 * Adapter for a person's fund payment detail list. It inherits FundListViewAdapter unchanged: one
 * string per row.
 */
package com.minelio.vinuxcow.fund.adapter;

import android.content.Context;

import java.util.List;

/**
 * 个人基金缴纳明细列表的适配器
 */
public class FundMyPersonListViewAdapter extends FundListViewAdapter {
	public FundMyPersonListViewAdapter(List<String> list, Context context) {
		super(list, context);
	}
}
