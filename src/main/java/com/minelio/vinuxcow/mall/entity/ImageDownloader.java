/*
 * Fetches an image through the shared Universal Image Loader instance and hands the finished
 * bitmap, together with the requested url and target view, to the caller's OnImageDownload
 * callback.
 */
package com.minelio.vinuxcow.mall.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 在后台取图片（有缓存），取到后在界面线程回调
 */
public class ImageDownloader {

	public void imageDownload(final String url, final ImageView imageView, String subDir, Context context,
			final OnImageDownload download) {
		// Caching in memory and on disk lets a repeated url be served without another network
		// fetch.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// ImageLoader.getInstance() needs a configuration set up by init before loadImage can run.
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only success is reported: failed or cancelled loads fall to the empty methods of
				// SimpleImageLoadingListener, so the callback never runs for them.
				download.onDownloadSucc(loadedImage, url, imageView);
			}
		});
	}
}
