/*
 * Pairs a display name with a string id, using plain accessors and no checks.
 */
package com.minelio.vinuxcow.mall.entity;

/**
 * 名称和编号（省市区、运费、银行）
 */
public class ProvAndCity {
	private String name;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
