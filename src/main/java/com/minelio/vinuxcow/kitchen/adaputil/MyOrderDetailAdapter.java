/*
 * Shows the dishes of an order, each row with name, unit price and portion count, from
 * listitem_orderdetail. Rows are recycled through a ViewHolder in the view tag, and a null list
 * shows as empty.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minelio.vinuxcow.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 订单中的菜品：菜名、单价和份数
 */
public class MyOrderDetailAdapter extends BaseAdapter {
	private List<Course> list;
	private LayoutInflater inflater;
	/**
	 * Always two decimals and at least one integer digit: 12.5 becomes 12.50 and 0.3 becomes 0.30.
	 */
	private DecimalFormat df = new DecimalFormat("###########0.00");

	public MyOrderDetailAdapter(List<Course> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_orderdetail, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.orderdetail_name);
			holder.price = (TextView) convertView.findViewById(R.id.orderdetail_price);
			holder.number = (TextView) convertView.findViewById(R.id.orderdetail_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The same Course is read for all three texts, so a row always shows one dish
		// consistently.
		Course course = list.get(position);
		holder.name.setText(course.getName());
		holder.price.setText("￥" + df.format(course.getPrice()));
		// Shows the chosen portion count with an x prefix, e.g. x3.
		holder.number.setText("x" + course.getSelectNum());
		return convertView;
	}

	public class ViewHolder {
		TextView name;
		TextView price;
		TextView number;
	}
}
