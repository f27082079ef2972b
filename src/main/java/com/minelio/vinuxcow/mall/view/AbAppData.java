/*
 * Holds process-wide static settings: a debug flag, a monitoring switch and a first-log timestamp,
 * all starting false or zero.
 */
package com.minelio.vinuxcow.mall.view;

public class AbAppData {

	/**
	 * 软件应用配置
	 * 一定要去关闭调试开关
	 */
	public static boolean DEBUG = false;
	
	///////////////////////////////////////////////////////////
	//监控开关，默认关闭。
	////////////////////////////////////////////////////////////
	/**
	 * 设置开关 是否监控
	 */
	public static boolean mMonitorOpened = false;

	/** 记录第一次开始记录的日志信息的时间 */
	public static long startLogTimeInMillis = 0;
}
