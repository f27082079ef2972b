/*
 * Holds one listed product's two ids, title, prices and thumbnail for adding to the cart; only the
 * ids have getters, so the other fields can be set here but not read back.
 */
package com.minelio.vinuxcow.mall.entity;

/**
 * 列表中的商品（加入购物车时用）
 */
public class Goods {
	private String productId;
	private String productPk;
	private String title;
	/**
	 * A double, so amounts are binary floating point and a value such as 0.1 is not stored
	 * exactly.
	 */
	private double fund;
	private double marketPrice;
	private String thumb1;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductPk() {
		return productPk;
	}

	public void setProductPk(String productPk) {
		this.productPk = productPk;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFund(double fund) {
		this.fund = fund;
	}

	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public void setThumb1(String thumb1) {
		this.thumb1 = thumb1;
	}
}
