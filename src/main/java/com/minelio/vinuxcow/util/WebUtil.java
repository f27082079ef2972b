/*
 * Update helpers. They check connectivity, ask the server whether the installed version name is
 * current, and download the new package to a fixed file name while reporting byte progress to a
 * ProgressDialog. checkNewVerson and getFileFromServer do blocking network I/O on the calling
 * thread.
 */
package com.minelio.vinuxcow.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class WebUtil {
	public static final String APK_NAME = "MinelioPostUpdate.apk";

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network means no connection.
		return info != null && info.isConnected();
	}

	/**
	 * 本地版本是否为服务器上的最新版本；出错时按最新处理
	 */
	public static boolean checkNewVerson(String url, String versionName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("versionName", versionName);
		String resbody = HttpClientUtils.execute(params, url);
		try {
			JSONObject json = new JSONObject(resbody);
			// A status other than 200 counts as up to date, so no update is offered.
			if (json.getInt("status") != 200) {
				return true;
			}
			// Compares by text equality, not by order: any name that differs from the server's,
			// older or newer, counts as not current.
			return versionName.equals(json.getJSONObject("result").getString("versionName"));
		} catch (Exception e) {
			// A null reply, bad JSON or a missing key all land here and count as up to date.
			return true;
		}
	}

	/**
	 * 下载新版本，有SD卡时存到SD卡（返回"SDStorage"），否则存到应用目录（返回"InnerStorage"）；失败时返回null
	 */
	public static String getFileFromServer(String path, ProgressDialog pd, Context context) {
		try {
			return download(path, pd, context);
		} catch (Exception e) {
			return null;
		}
	}

	private static String download(String path, ProgressDialog pd, Context context) throws Exception {
		boolean sd = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// The fixed name means each download overwrites the previous file.
		File file = new File(sd ? Environment.getExternalStorageDirectory() : context.getFilesDir(), APK_NAME);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(30000);
		// Sent as POST with no request body.
		conn.setRequestMethod("POST");
		// getContentLength returns -1 when the server sends no length, and the dialog's maximum is
		// then -1.
		pd.setMax(conn.getContentLength());
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int total = 0;
		for (int len; (len = in.read(buffer)) != -1;) {
			out.write(buffer, 0, len);
			total += len;
			// Progress counts bytes received so far, in the same unit as the maximum.
			pd.setProgress(total);
		}
		out.close();
		in.close();
		// The tag tells the caller which directory now holds APK_NAME.
		return sd ? "SDStorage" : "InnerStorage";
	}
}
