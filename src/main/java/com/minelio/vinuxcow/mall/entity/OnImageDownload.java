/*
 * Callback that receives a downloaded bitmap with its path and target view.
 */
package com.minelio.vinuxcow.mall.entity;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	void onDownloadSucc(Bitmap bitmap, String imgPath, ImageView imgView);
}
