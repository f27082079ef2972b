/*
 * Serializable holder for one order's display data: chef image, name, time, price, course image,
 * payment status, order number and its Course list. Every member is a plain getter or setter.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import java.io.Serializable;
import java.util.List;

public class MyOrder implements Serializable{
	private String chefImag;
	private String chickenName;
	private String courseTime;
	/**
	 * Kept as a String, so any formatting is up to the caller that sets it.
	 */
	private String coursePrice;
	private String courseImag;
	private String payStatus;
	/**
	 * setCourse keeps the given list itself, so later changes through either reference are shared.
	 * Serializing an order also serializes each Course, which throws unless Course is
	 * Serializable.
	 */
	private List<Course> course;
	private String ordersNo;
	/**
	 * Set independently of the String payStatus; nothing here keeps the two in step.
	 */
	private int paystas;
	public int getPaystas() {
		return paystas;
	}
	public void setPaystas(int paystas) {
		this.paystas = paystas;
	}
	public String getOrdersNo() {
		return ordersNo;
	}
	public void setOrdersNo(String ordersNo) {
		this.ordersNo = ordersNo;
	}
	public List<Course> getCourse() {
		return course;
	}
	public void setCourse(List<Course> course) {
		this.course = course;
	}
	public String getCourseTime() {
		return courseTime;
	}
	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}
	public String getChickenName() {
		return chickenName;
	}
	public void setChickenName(String chickenName) {
		this.chickenName = chickenName;
	}
	public String getChefImag() {
		return chefImag;
	}
	public void setChefImag(String chefImag) {
		this.chefImag = chefImag;
	}
	public String getCoursePrice() {
		return coursePrice;
	}
	public void setCoursePrice(String coursePrice) {
		this.coursePrice = coursePrice;
	}
	public String getCourseImag() {
		return courseImag;
	}
	public void setCourseImag(String courseImag) {
		this.courseImag = courseImag;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	
}
