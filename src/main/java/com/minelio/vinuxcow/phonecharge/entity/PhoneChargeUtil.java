/*
 * Sends a form map to the given url through HttpClientUtils.execute and returns its reply
 * unchanged.
 */
package com.minelio.vinuxcow.phonecharge.entity;

import java.util.Map;

import com.minelio.vinuxcow.util.HttpClientUtils;

public class PhoneChargeUtil {

	/**
	 * 提交表单，返回服务器的应答，失败时返回null
	 */
	public static String getWebInfo(String url, Map<String, String> params) {
		return HttpClientUtils.execute(params, url);
	}
}
