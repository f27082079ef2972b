/*
 * Serializable holder for a product as shown in lists, cart and orders. Every field has a plain
 * getter and setter with no checks and no derived values. sum and total are only what callers set,
 * and nothing here computes them.
 */
package com.minelio.vinuxcow.mall.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品（列表、购物车、订单中的一行）
 */
public class Commodity implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable after compatible field changes instead of
	 * failing on a derived id mismatch.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String company;
	/**
	 * Price and quantity are strings. price_1 and number_1 hold Double forms set separately, so
	 * nothing here keeps the two pairs in step.
	 */
	private String price;
	private String number;
	private String picturePath;
	private String cartId;
	private String goodInfo;
	private String detail;
	private String rate;
	private String productId;
	private String productPk;
	private String from;
	private String cartType;
	private String delvery;
	private String sum;
	private String total;
	/**
	 * Boxed Double, so an unset value is null, and unboxing it into a double throws
	 * NullPointerException.
	 */
	private Double price_1;
	private Double number_1;
	/**
	 * Serializing this object requires the lists passed in to be serializable, such as ArrayList,
	 * or writeObject throws NotSerializableException.
	 */
	private List<String> keyList;
	/**
	 * Kept separately from keyList; nothing here ties the two lengths together.
	 */
	private List<String> valueList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getGoodInfo() {
		return goodInfo;
	}

	public void setGoodInfo(String goodInfo) {
		this.goodInfo = goodInfo;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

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

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getCartType() {
		return cartType;
	}

	public void setCartType(String cartType) {
		this.cartType = cartType;
	}

	public String getDelvery() {
		return delvery;
	}

	public void setDelvery(String delvery) {
		this.delvery = delvery;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public Double getPrice_1() {
		return price_1;
	}

	public void setPrice_1(Double price_1) {
		this.price_1 = price_1;
	}

	public Double getNumber_1() {
		return number_1;
	}

	public void setNumber_1(Double number_1) {
		this.number_1 = number_1;
	}

	public List<String> getKeyList() {
		return keyList;
	}

	public void setKeyList(List<String> keyList) {
		this.keyList = keyList;
	}

	public List<String> getValueList() {
		return valueList;
	}

	public void setValueList(List<String> valueList) {
		this.valueList = valueList;
	}
}
