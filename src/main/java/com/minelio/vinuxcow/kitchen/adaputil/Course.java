/*
 * Serializable holder for one dish: name, price, stock, chosen portions and sale state, filled
 * through setters and read by adapters such as MyOrderDetailAdapter. No serialVersionUID is
 * declared, so the default one derived from the class shape applies, and changing fields breaks
 * reading copies serialized before.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import java.io.Serializable;

/**
 * 菜品：菜单、厨房购物车和订单详情中的一行
 */
public class Course implements Serializable {
	private String name;// 菜名
	private String fund;// 基金比例
	/**
	 * MyOrderDetailAdapter shows this rounded to two places, e.g. 8.5 as ￥8.50.
	 */
	private double price;// 单价
	private int selectNum;// 已选份数
	private int surplus;// 库存
	private int foodId;
	private String foodSku;
	private String imgPath;// 菜品图片
	private int maxNums;// 限购份数
	private int salesStatus;// 0 在售，其他 下架

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFund() {
		return fund;
	}
	public void setFund(String fund) {
		this.fund = fund;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getSelectNum() {
		return selectNum;
	}
	public void setSelectNum(int selectNum) {
		this.selectNum = selectNum;
	}
	public int getSurplus() {
		return surplus;
	}
	public void setSurplus(int surplus) {
		this.surplus = surplus;
	}
	public int getFoodId() {
		return foodId;
	}
	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}
	public String getFoodSku() {
		return foodSku;
	}
	public void setFoodSku(String foodSku) {
		this.foodSku = foodSku;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public void setMaxNums(int maxNums) {
		this.maxNums = maxNums;
	}
	public int getSalesStatus() {
		return salesStatus;
	}
	public void setSalesStatus(int salesStatus) {
		this.salesStatus = salesStatus;
	}
}
