/*
 * Runs once when the app process starts. It configures the crash-reporting SDK, stores itself in
 * the static app field, and initializes the Universal Image Loader singleton with default
 * settings. That initialization must happen before any ImageLoader.getInstance() display call.
 */
package com.minelio.vinuxcow;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.baidu.batsdk.BatSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jakewharton.disklrucache.DiskLruCache;

public class MinelioCowApplication extends Application {
	public static MinelioCowApplication app;
	public int mWidth;
	public int mHeight;
	private boolean isDownload;
	//下载相关
	public boolean isFirstStart; // 标记主页面是否第一次启动
	/**
	 * 4 MiB and 32 MiB, expressed in bytes.
	 */
	private static final int MEM_MAX_SIZE = 1024 * 1024 * 4;
	private static final int DISK_MAX_SIZE = 1024 * 1024 * 32;
	public LruCache<String, Bitmap> mMemoryCache = null;
	public DiskLruCache mDiskCacke = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		BatSDK.init(this, "YOUR_BATSDK_APP_KEY");
		BatSDK.setCollectScreenshot(false);// 是否收集屏幕快照
		BatSDK.setDebugMode(false);// 是否是调试模式，false表示正式模式
		BatSDK.setSendPrivacyInformation(true);// 是否上传用户隐私信息
		BatSDK.setUploadCrashOnlyWifi(false);// false表示不管WIFI环境还是3G环境都上传，true表示仅在WIFI环境下才上传
		BatSDK.setUploadLimitOfSameCrashInOneday(-1);// 一天内同一个设备崩溃数据上传多少条限制，设置为-1表示没有限制
		app = this;
		isDownload = false;
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(app);  
        ImageLoader.getInstance().init(configuration);
	}
}
