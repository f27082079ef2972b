/*
 * Lists MyChef entries, showing each kitchen's name and address in a row from
 * listitem_kitchenchange. Rows are recycled through a ViewHolder kept in the view's tag, so the
 * two text views are looked up once per inflated row.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minelio.vinuxcow.R;

import java.util.List;

/**
 * 可切换的社区厨房：名称和地址
 */
public class KitchenChangeAdapter extends BaseAdapter {
	private List<MyChef> list;
	private LayoutInflater inflater;

	public KitchenChangeAdapter(List<MyChef> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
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
			convertView = inflater.inflate(R.layout.listitem_kitchenchange, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.kitchenchange_name);
			holder.address = (TextView) convertView.findViewById(R.id.kitchenchange_address);
			convertView.setTag(holder);
		} else {
			// Assumes every recycled view was inflated here and carries a ViewHolder tag.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getKitchenName());
		holder.address.setText(list.get(position).getAddress());
		return convertView;
	}

	/**
	 * An inner, non-static class, so each holder keeps a reference to its adapter.
	 */
	public class ViewHolder {
		TextView name;
		TextView address;
	}
}
