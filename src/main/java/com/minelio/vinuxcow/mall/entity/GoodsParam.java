/*
 * Carries an id, a name and a checked value for one goods attribute or attribute value, with plain
 * accessors and no logic.
 */
package com.minelio.vinuxcow.mall.entity;

/**
 * 商品属性或属性值：编号、名称、选中的属性值编号
 */
public class GoodsParam {
	private int id;
	private String name;
	/**
	 * An int that is never set reads as 0.
	 */
	private int checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
