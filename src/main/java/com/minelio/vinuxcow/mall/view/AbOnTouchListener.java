package com.minelio.vinuxcow.mall.view;

import android.view.MotionEvent;

public interface AbOnTouchListener {
	
	/**
	 * description: 点击事件回调接口.
	 * @param ev
	 * */
	public abstract void onTouch(MotionEvent ev);

}
