/*
 * Serializable holder for one kitchen's details, with a getter and setter per field and no logic.
 * Search fills the id, name, address, both photos, operating status and sales count from each
 * search result. The grid adapter reads the name, address, sales count, status and kitchen photo.
 * Being Serializable lets Search put it in a HashMap sent as a broadcast extra.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import java.io.Serializable;

public class MyChef implements Serializable{
	/**
	 * Search fills this from the reply's "loginId" key and broadcasts it as an int "chefId" extra.
	 */
	private long chefId; //厨房ID
	private String kitchenName; //厨房
	private String address; //地址
	private String kitchenPhoto; //餐厅照片
	/**
	 * Filled from the reply's "cookPhoto" key; the grid shows kitchenPhoto instead.
	 */
	private String cookerPhoto;// 厨师照片
	/**
	 * The grid shows the closed badge only for 1; any other value shows the open badge.
	 */
	private int operateStatus; //营业状态 0 营业中，1休息中
	/**
	 * Search stores 0 when the reply's count is missing or not positive.
	 */
	private int salesCount ;
	private String serviceType;
	private String deliveryTime;
	private String workTime;
	private String adeptStyle; //擅长风格
	private String healthPhoto;// 健康证照片
	private String tablePhoto;//使用工具照片
	private String mediaId;
	public String getMediaId() {
		return mediaId;
	}
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}
	public String getHealthPhoto() {
		return healthPhoto;
	}
	public void setHealthPhoto(String healthPhoto) {
		this.healthPhoto = healthPhoto;
	}
	public String getTablePhoto() {
		return tablePhoto;
	}
	public void setTablePhoto(String tablePhoto) {
		this.tablePhoto = tablePhoto;
	}
	public String getAdeptStyle() {
		return adeptStyle;
	}
	public void setAdeptStyle(String adeptStyle) {
		this.adeptStyle = adeptStyle;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}
	public String getDeliveryTime() {
		return deliveryTime;
	}
	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public int getSalesCount() {
		return salesCount;
	}
	public void setSalesCount(int salesCount) {
		this.salesCount = salesCount;
	}
	public long getChefId() {
		return chefId;
	}
	public void setChefId(long chefId) {
		this.chefId = chefId;
	}
	public String getKitchenName() {
		return kitchenName;
	}
	public void setKitchenName(String kitchenName) {
		this.kitchenName = kitchenName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getKitchenPhoto() {
		return kitchenPhoto;
	}
	public void setKitchenPhoto(String kitchenPhoto) {
		this.kitchenPhoto = kitchenPhoto;
	}
	public String getCookerPhoto() {
		return cookerPhoto;
	}
	public void setCookerPhoto(String cookerPhoto) {
		this.cookerPhoto = cookerPhoto;
	}
	public int getOperateStatus() {
		return operateStatus;
	}
	public void setOperateStatus(int operateStatus) {
		this.operateStatus = operateStatus;
	}

	
}
