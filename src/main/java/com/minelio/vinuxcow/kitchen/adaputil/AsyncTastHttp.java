/*
 * Posts one form map to a fixed URL off the main thread. The reply string is handed to a Handler
 * as msg.obj from onPostExecute, which runs on the main thread.
 */
package com.minelio.vinuxcow.kitchen.adaputil;

import java.util.HashMap;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.minelio.vinuxcow.util.HttpClientUtils;

/**
 * 提交表单，把服务器的应答（失败时为null）作为msg.obj交给handler
 */
public class AsyncTastHttp extends AsyncTask<HashMap<String, String>, Void, String> {
	private Handler handler;
	private String url;

	public AsyncTastHttp(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		// Only the first map is sent, so execute should be given exactly one.
		return HttpClientUtils.execute(params[0], url);
	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = new Message();
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
