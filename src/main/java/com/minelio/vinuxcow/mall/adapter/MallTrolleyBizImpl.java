/*
 * Submits a cart checkout through MallTrolleyDao and waits for the response body. trolleyCommit
 * stores its fourteen arguments in fields and sets type to 0. It then runs MyCallable on a new
 * one-thread pool, which passes the fields on to the dao's trolleyCommit.
 */
package com.minelio.vinuxcow.mall.adapter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MallTrolleyBizImpl implements MallTrolleyBiz {
	private MallTrolleyDao dao;

	private String userName;
	private String userAccount;
	private String certificationMobile;
	private String path;
	private String cartIds;
	private String userId;
	private String comId;
	private String invoice_type;
	private String invoice_title;
	private String invoice_content;
	private String invoice_invoiceType;
	private String address;
	private String sendTime;
	private String allpeisong;
	
	/**
	 * 0 is the only value handled in MyCallable.call.
	 */
	private int type;
	
	public MallTrolleyBizImpl(){
		dao = new MallTrolleyDaoImpl();
	}
	
	@Override
	public String trolleyCommit(String path, String cartIds, String userId,
			String userName, String userAccount, String certificationMobile,
			String comId, String invoice_type, String invoice_title,
			String invoice_content, String invoice_invoiceType, String address,
			String sendTime, String allpeisong) {
		this.path = path;
		this.cartIds = cartIds;
		this.userId = userId;
		this.userName = userName;
		this.userAccount = userAccount;
		this.certificationMobile = certificationMobile;
		this.comId = comId;
		this.invoice_type = invoice_type;
		this.invoice_title = invoice_title;
		this.invoice_content = invoice_content;
		this.invoice_invoiceType = invoice_invoiceType;
		this.address = address;
		this.sendTime = sendTime;
		this.allpeisong = allpeisong;
		// Set before submit because the callable reads type on the pool thread.
		type = 0;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<String> f1 = pool.submit(new MyCallable());
		// Stays "" if the wait is interrupted or the dao throws.
		String result = "";
		try {
			result = f1.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// The pool is per call, so it is shut down after get() returns.
		pool.shutdown();
		return result;
	}

	class MyCallable implements Callable<String>{
		@Override
		public String call() throws Exception {
			String result = "";
			// Any type other than 0 returns "" without a request.
			switch (type) {
				case 0:
					result = dao.trolleyCommit(path, cartIds, userId, userName, userAccount, certificationMobile, comId, invoice_type, invoice_title,
							invoice_content, invoice_invoiceType, address, sendTime, allpeisong);
					break;
			}
			return result;
		}
		
	}
}
