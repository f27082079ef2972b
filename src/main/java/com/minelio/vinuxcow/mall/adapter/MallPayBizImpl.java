/*
 * Runs each MallPayDao request on its own one-thread pool and blocks until it returns the response
 * body, or "" on failure. Each public method copies its arguments into fields and sets type. The
 * inner MyCallable then reads type to choose the dao call. A method overwrites only the fields it
 * takes, and the rest keep values from earlier calls.
 */
package com.minelio.vinuxcow.mall.adapter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MallPayBizImpl implements MallPayBiz {
	/**
	 * Created once in the constructor and shared by every request on this instance.
	 */
	private MallPayDao 			dao;
	/**
	 * 1 selects getSaveCardFist, 2 selects bankCardCheck and 3 selects getCreditCardFirst in
	 * MyCallable.call.
	 */
	private int 				type; //the type represents different Method.
	private String 				path;
	private String 				dealId; //the order ID
	private String 				cherryId; // the StaffID
	private String 				cardno; //the bank cardno
	private String 				idcardtype;//the type of ID
	private String 				idcard; //the IDcard
	private String 				owner; //the owner of card
	private String 				phone; //the phone of card
	private String 				gatewayId;//the gatewayId
	private String				cvv2;//the 3 number of creditcard
	private String				validthru;//the validthru of creditcard
	
	public MallPayBizImpl(){
		dao = new MallPayDaoImpl();
	}
	
	@Override
	public String getSaveCartFirstResult(String path, String dealId,
			String cherryId, String cardno, String idcardtype, String idcard,
			String owner, String phone, String gatewayId) {
		this.path = path;
		this.dealId = dealId;
		this.cherryId = cherryId;
		this.cardno = cardno;
		this.idcardtype = idcardtype;
		this.idcard = idcard;
		this.owner = owner;
		this.phone = phone;
		this.gatewayId = gatewayId;
		// Set before submit because the callable reads type on the pool thread.
		type = 1;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<String> f1 = pool.submit(new MyCallable());
		// Stays "" if the wait is interrupted or the dao throws. The dao itself also returns "" on
		// an IOException.
		String result = "";
		try {
			result = f1.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// The pool is per call, so it is shut down once get() has returned.
		pool.shutdown();
		return result;
	}

	@Override
	public String bankCardCheck(String path, String cardno) {
		// Only path and cardno are set, and case 2 reads nothing else.
		this.path = path;
		this.cardno = cardno;
		type = 2;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<String> f1 = pool.submit(new MyCallable());
		String result = "";
		try {
			result = f1.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		pool.shutdown();
		return result;
	}
	
	@Override
	public String getCreditCardFirst(String path, String dealId,
			String cherryId, String cardno, String cvv2, String phone,
			String validthru, String gatewayId) {
		this.path = path;
		this.dealId = dealId;
		this.cherryId = cherryId;
		this.cardno = cardno;
		this.cvv2 = cvv2;
		this.validthru = validthru;
		this.phone = phone;
		this.gatewayId = gatewayId;
		// Case 3 reads cvv2 and validthru but not idcardtype, idcard or owner.
		type = 3;
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<String> f1 = pool.submit(new MyCallable());
		String result = "";
		try {
			result = f1.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		pool.shutdown();
		return result;
	}

	class MyCallable implements Callable<String>{
		@Override
		public String call() throws Exception {
			String result = "";
			// Any type other than 1 to 3 returns "" without a request.
			switch (type) {
				case 1:
					result = dao.getSaveCardFist(path, dealId, cherryId, cardno, idcardtype, idcard, owner, phone, gatewayId);
					break;
				case 2:
					result = dao.bankCardCheck(path, cardno);
					break;
				case 3:
					result = dao.getCreditCardFirst(path, dealId, cherryId, cardno, cvv2, phone, validthru, gatewayId);
					break;
			}
			return result;
		}
		
	}
}
