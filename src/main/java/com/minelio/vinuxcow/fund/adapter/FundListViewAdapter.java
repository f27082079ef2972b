/*
 * Backs a ListView with a list of strings. Each entry becomes one TextView row, inflated from
 * fund_listview_item and reused whenever the list hands back a recycled row.
 */
package com.minelio.vinuxcow.fund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minelio.vinuxcow.R;

import java.util.List;

/**
 * 基金各列表共用的适配器：每行显示一条文字
 */
public class FundListViewAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the rows show whatever the caller's list contains at the
	 * time each row is drawn.
	 */
	private List<String> list;
	private LayoutInflater inflater;

	public FundListViewAdapter(List<String> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the ListView has no recycled view to reuse. A recycled one
		// already contains fund_item_text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fund_listview_item, parent, false);
		}
		// No view holder is cached, so the text view is looked up again on every call, for new and
		// reused rows alike.
		TextView text = (TextView) convertView.findViewById(R.id.fund_item_text);
		text.setText(list.get(position));
		return convertView;
	}
}
