/*
 * Sums the item quantities in a user's cart and returns the total. getCount copies its arguments
 * into fields, runs MyCallable on a new one-thread pool and blocks on the result. The fields are
 * the only channel between getCount and the callable.
 */
package com.minelio.vinuxcow.mall.adapter;

import android.content.Context;
import android.util.Log;

import com.minelio.vinuxcow.R;
import com.minelio.vinuxcow.mall.entity.MallUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartDaoImpl implements MallCartDao {
	private long userId;
	private String userName;
	private Context context;
	
	// get the number of cart
	@Override
	public int getCount(Context context, long userId, String userName) {
		// These must be assigned before submit, because MyCallable reads the fields, not
		// parameters, when it runs on the pool thread.
		this.userId = userId;
		this.userName = userName;
		this.context = context;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<Integer> f1 = pool.submit(new MyCallable());
		// Stays 0 if the wait is interrupted or call() throws, so a failed request and an empty
		// cart both return 0.
		int x = 0;
		try {
			x = f1.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Shutting down after get() lets the pool's single thread exit, since every call makes a
		// new pool.
		pool.shutdown();
		return x;
	}
	
	class MyCallable implements Callable<Integer>{
		@Override
		public Integer call() throws Exception {
			// The request URL comes from a string resource, and the response body is parsed as
			// JSON below.
			String resbody = MallUtil.getCartInfo(context.getString(R.string.getCartInfo), userId, userName);
			int count = 0;
			int status = 0;
			String message = null;
			JSONObject obj;
			// If the body is not valid JSON or lacks status or message, status stays 0 and the
			// else branch returns a count of 0.
			try {
				obj = new JSONObject(resbody);
				status = obj.getInt("status");
				message = obj.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only status 200 is summed. For example, result
			// [{ordersItemBoList:[{number:2},{number:3}]},{ordersItemBoList:[{number:1}]}] gives
			// 2+3+1 = 6. A JSONException here leaves call() and reaches getCount as an
			// ExecutionException.
			if(200 == status){
				Log.v("test", "查询购物车状态："+message);
				obj = new JSONObject(resbody);
				JSONArray result = obj.getJSONArray("result");
				int len = result.length();
				for(int i=0; i<len; i++){
					JSONObject job = result.getJSONObject(i);
					JSONArray ordersItemList = job.getJSONArray("ordersItemBoList");
					int len_list = ordersItemList.length();
					for(int j=0; j<len_list; j++){
						JSONObject jnos = ordersItemList.getJSONObject(j);
						int num = jnos.getInt("number");
						count += num;
					}
				}
			}else {
				Log.v("test", "查询购物车状态："+message);
			}
			return count;
		}
		
	}
	
	class MyThread implements Runnable{
		@Override
		public void run() {
			String path = "http://mobile.cart.example/open/api/app/appFindCart.vhtml";
			MallUtil.getCartInfo(path, userId, userName);
		}
		
	}
}
