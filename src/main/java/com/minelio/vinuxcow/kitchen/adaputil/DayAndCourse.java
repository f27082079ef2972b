/*
 * Groups one day's date string, weekday label and list of Course entries. The list is stored by
 * reference and stays null until set.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import java.util.List;

/**
 * 厨师的一个工作日：日期、星期和当天的菜品
 */
public class DayAndCourse {
	private String day;// 日期，如 2015-06-01
	private String week;// 星期
	private List<Course> listCourse;

	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public List<Course> getListCourse() {
		return listCourse;
	}
	public void setListCourse(List<Course> listCourse) {
		this.listCourse = listCourse;
	}
}
