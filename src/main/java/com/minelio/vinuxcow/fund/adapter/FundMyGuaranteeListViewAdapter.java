/*
 * Adapter for the guarantee-ratio activity list. It is FundListViewAdapter unchanged, showing one
 * string per row.
 */
package com.minelio.vinuxcow.fund.adapter;

import android.content.Context;

import java.util.List;

/**
 * 保障比例动态列表的适配器
 */
public class FundMyGuaranteeListViewAdapter extends FundListViewAdapter {
	public FundMyGuaranteeListViewAdapter(List<String> list, Context context) {
		super(list, context);
	}
}
