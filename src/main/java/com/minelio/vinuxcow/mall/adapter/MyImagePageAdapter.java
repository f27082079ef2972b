/*
 * Hands the detail and comment page views to MyPageAdapter unchanged.
 */
package com.minelio.vinuxcow.mall.adapter;

import android.content.Context;
import android.view.View;

import com.minelio.vinuxcow.util.MyPageAdapter;

import java.util.List;

/**
 * 详情/评论两页的适配器
 */
public class MyImagePageAdapter extends MyPageAdapter {

	public MyImagePageAdapter(List<View> views, Context context) {
		super(views);
	}
}
