package com.minelio.vinuxcow.mall.view;

public interface AbOnItemClickListener {
	
	/**
	 * description: Item点击回调接口.
	 * @param oneSelectedIndex
	 * */
	public void onClick(int oneSelectedIndex);

}
