/*
 * Holds one oil card charge face value as a double.
 */
package com.minelio.vinuxcow.phonecharge.entity;

/**
 * 加油卡充值面额信息
 */
public class OilCardChargeInfo {
	private double value;// 面额

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
