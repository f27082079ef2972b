package com.minelio.vinuxcow.mall.view;

public interface AbOnChangeListener {
	
	/**
	 * description: 选择回调接口.
	 * @param curChoice
	 * */
	public void onChange(int curChoice);

}
