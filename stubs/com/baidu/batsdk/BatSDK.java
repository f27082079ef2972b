/*
 * Plain stand-in for the crash-report service's SDK (com.baidu.batsdk), which is not served here.
 * It takes the settings that MinelioCowApplication makes and reports nothing.
 */
package com.baidu.batsdk;

import android.content.Context;

public class BatSDK {
	public static void init(Context ctx, String appKey) {
	}

	public static void setCollectScreenshot(boolean collect) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setSendPrivacyInformation(boolean send) {
	}

	public static void setUploadCrashOnlyWifi(boolean onlyWifi) {
	}

	public static void setUploadLimitOfSameCrashInOneday(int limit) {
	}
}
