/*
 * Shows Comment entries, one row per comment with name, time and content, from
 * mall_comment_list_item. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.minelio.vinuxcow.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.Comment;

import java.util.List;

/**
 * 商品评论列表适配器
 */
public class MallCommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Comment> list;

	/**
	 * The list is kept by reference. The context serves only to obtain the inflater.
	 */
	public MallCommentAdapter(Context context, boolean addmore, List<Comment> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.mall_comment_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.tv_mall_comment_name);
			holder.time = (TextView) view.findViewById(R.id.tv_mall_comment_time);
			holder.content = (TextView) view.findViewById(R.id.tv_mall_comment_content);
			view.setTag(holder);
		} else {
			// Assumes every recycled view was inflated here and carries a ViewHolder tag.
			holder = (ViewHolder) view.getTag();
		}
		Comment comment = list.get(position);
		holder.name.setText(comment.getName());
		holder.time.setText(comment.getTime());
		holder.content.setText(comment.getContent());
		return view;
	}

	/**
	 * Caches one row's three text views so reused rows skip findViewById.
	 */
	class ViewHolder {
		TextView name, time, content;
	}
}
