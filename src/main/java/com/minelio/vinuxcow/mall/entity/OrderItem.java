/*
 * Holds one user-center order: seller, order number and source, fees, type and three status codes,
 * creation date and time, payment deadline and the goods it contains. It has plain accessors only,
 * and totalFee has a setter but no getter.
 */
package com.minelio.vinuxcow.mall.entity;

import java.util.List;

/**
 * 用户中心的一个订单
 */
public class OrderItem {
	private String sellerName;
	private String orderNum;
	private String orderFrom;
	/**
	 * A boxed Double, so it stays null until set, whereas the int and long fields default to 0.
	 */
	private Double totalFee;
	/**
	 * Held as text, unlike totalFee, so a caller must parse it before doing any arithmetic.
	 */
	private String transFee;
	private int orderType;
	private int status;
	private int serviceStatus;
	private int payStatus;
	private long createDate;
	private long createTime;
	/**付款期限（分钟）*/
	private long payEndTime;
	/**
	 * Stays null until setGoodsList is called.
	 */
	private List<Commodity> goodsList;

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderFrom() {
		return orderFrom;
	}

	public void setOrderFrom(String orderFrom) {
		this.orderFrom = orderFrom;
	}

	public void setTotalFee(Double totalFee) {
		this.totalFee = totalFee;
	}

	public String getTransFee() {
		return transFee;
	}

	public void setTransFee(String transFee) {
		this.transFee = transFee;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(int serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getPayEndTime() {
		return payEndTime;
	}

	public void setPayEndTime(long payEndTime) {
		this.payEndTime = payEndTime;
	}

	public List<Commodity> getGoodsList() {
		return goodsList;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show through
	 * getGoodsList.
	 */
	public void setGoodsList(List<Commodity> goodsList) {
		this.goodsList = goodsList;
	}
}
