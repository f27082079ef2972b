package com.minelio.vinuxcow.mall.view;

public interface AbOnScrollListener {
	
	/**
	 * description: 滚动回调接口.
	 * @param scrollY
	 * */
	public abstract void onScroll(int scrollY);
	
	/**
	 * description: 滚动到右边.
	 * */
	public abstract void onScrollToRight();

	/**
	 * description: 滚动到左边.
	 * */
	public abstract void onScrollToLeft();
	
	/**
	 * description: 滚动停止.
	 * */
	public abstract void onScrollStoped();

}
