/*
 * One catalog entry: id, parent id, name, status, level and type, all set through setters. Only id
 * and catalogName have getters, so the other fields cannot be read back from outside.
 */
package com.minelio.vinuxcow.mall.entity;

/**
 * 商品分类目录
 */
public class Category {
	private int id;
	private int parentId;
	private String catalogName;
	private int status;
	private int lev;
	private int catalogType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLev(int lev) {
		this.lev = lev;
	}

	public void setCatalogType(int catalogType) {
		this.catalogType = catalogType;
	}
}
