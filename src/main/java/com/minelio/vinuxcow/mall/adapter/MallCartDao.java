package com.minelio.vinuxcow.mall.adapter;

import android.content.Context;

public interface MallCartDao {
	public int getCount(Context context, long userId, String userName);  //get cart count for user
}
