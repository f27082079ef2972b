/*
 * Turns a payment reply into user feedback for the pay screens in this package. Only resultCode
 * 1000 counts as success, which ends the flow via ActivityUtil.
 */
package com.minelio.vinuxcow.mall.activity.pay;

import android.app.Activity;

import com.minelio.vinuxcow.util.ActivityUtil;
import com.minelio.vinuxcow.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务的应答（resultCode、msg）：1000 为支付成功，关闭整个支付流程；其余提示原因
 */
class MallPayResult {

	static void show(Activity activity, String resbody) {
		// A null or empty reply means no answer arrived, so it is reported as a network problem.
		if (resbody == null || "".equals(resbody)) {
			ToastUtil.showToast(activity, "支付失败，请检查网络设置");
			return;
		}
		try {
			JSONObject obj = new JSONObject(resbody);
			if ("1000".equals(obj.optString("resultCode"))) {
				ToastUtil.showToast(activity, "支付成功");
				// Hands off to the same ActivityUtil singleton the pay screens join in onCreate.
				ActivityUtil.getInstance().exit();
			} else {
				// optString yields an empty string when msg is absent, so the toast then shows
				// only the prefix.
				ToastUtil.showToast(activity, "对不起，" + obj.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToast(activity, "支付失败，请稍后重试");
		}
	}
}
