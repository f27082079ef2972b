/*
 * Adapter for the fund ranking list. It is FundListViewAdapter unchanged, showing one string per
 * row.
 */
package com.minelio.vinuxcow.fund.adapter;

import android.content.Context;

import java.util.List;

/**
 * 基金排行列表的适配器
 */
public class FundRankListViewAdapter extends FundListViewAdapter {
	public FundRankListViewAdapter(List<String> list, Context context) {
		super(list, context);
	}
}
