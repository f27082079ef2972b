/*
 * Holds seven string fields for one item as a mutable bean, all null until set: ids named mediaId,
 * productId, sellerId and productPk, an image path, a tempType and a detail URL.
 */
package com.minelio.vinuxcow.mall.entity;

public class Shuffling {
	private String mediaId;
	private String productId;
	/**
	 * Stored as a plain string with no format check, so any path or URL the caller supplies is
	 * kept unchanged.
	 */
	private String imgPath;
	private String sellerId;
	private String productPk;
	private String tempType;
	private String detailUrl;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getProductPk() {
		return productPk;
	}

	public void setProductPk(String productPk) {
		this.productPk = productPk;
	}

	public String getTempType() {
		return tempType;
	}

	public void setTempType(String tempType) {
		this.tempType = tempType;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	
	
}
