/*
 * Holds a phone charge face value with its price range in top and bottom; nothing checks how the
 * two relate.
 */
package com.minelio.vinuxcow.phonecharge.entity;

/**
 * 手机充值面额信息：面额及其售价区间
 */
public class PhoneChargeInfo {
	private double top;// 最低售价
	private double bottom;// 最高售价
	private double value;// 面额

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getBottom() {
		return bottom;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
