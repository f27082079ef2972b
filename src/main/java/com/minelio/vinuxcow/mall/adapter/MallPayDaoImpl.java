/*
 * Sends each payment request as a form-encoded HTTP POST with Apache Commons HttpClient and
 * returns the response body text. Each method builds a new client, adds its fields as named form
 * parameters, executes the request and releases the connection. The HTTP status code is written
 * only to the log. Callers get the body whatever the status, and get "" when an IOException
 * occurs.
 */
package com.minelio.vinuxcow.mall.adapter;

import android.util.Log;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;

public class MallPayDaoImpl implements MallPayDao {

	@Override
	public String getSaveCardFist(String path, String dealId, String cherryId, String cardno, String idcardtype, String idcard, String owner, String phone, String gatewayId) {
		String resbody = "";
		// The true argument makes the manager close the connection on release, so no connection
		// outlives the method.
		HttpClient client = new HttpClient(new HttpClientParams(), new SimpleHttpConnectionManager(true));
        // UTF-8 content charset makes non-ASCII values, such as the owner's name, encode as UTF-8
        // in the form body.
        client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET, "utf-8");
        PostMethod postMethod = new PostMethod(path);
        postMethod.addParameter("dealId", dealId);
        postMethod.addParameter("cherryId", cherryId);
        postMethod.addParameter("cardno", cardno);
        postMethod.addParameter("idcardtype", idcardtype);
        postMethod.addParameter("idcard", idcard);
        postMethod.addParameter("owner", owner);
        postMethod.addParameter("phone", phone);
        postMethod.addParameter("gatewayId", gatewayId);
        try {
			// executeMethod blocks on the network. MallPayBizImpl calls it on a pool thread, since
			// Android rejects network calls on the main thread.
			int status = client.executeMethod(postMethod);
			// If reading the body throws an IOException, resbody keeps "".
			resbody = postMethod.getResponseBodyAsString();
			Log.v("minelioLogin", status+"添加储蓄卡json " + resbody);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// Runs on success or failure, so the connection is released even when execute or read
			// throws.
			postMethod.releaseConnection();
		}
		return resbody;
	}

	@Override
	public String bankCardCheck(String path, String cardno) {
		String resbody = "";
		HttpClient client = new HttpClient(new HttpClientParams(), new SimpleHttpConnectionManager(true));
        client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET, "utf-8");
        PostMethod postMethod = new PostMethod(path);
        // Only the card number is sent.
        postMethod.addParameter("cardno", cardno);
        try {
			int status = client.executeMethod(postMethod);
			resbody = postMethod.getResponseBodyAsString();
			Log.v("minelioLogin", status+"判断银行卡json " + resbody);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			postMethod.releaseConnection();
		}
		return resbody;
	}

	@Override
	public String getCreditCardFirst(String path, String dealId,
			String cherryId, String cardno, String cvv2, String phone,
			String validthru, String gatewayId) {
		String resbody = "";
		HttpClient client = new HttpClient(new HttpClientParams(), new SimpleHttpConnectionManager(true));
        client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET, "utf-8");
        PostMethod postMethod = new PostMethod(path);
        postMethod.addParameter("dealId", dealId);
        postMethod.addParameter("cherryId", cherryId);
        postMethod.addParameter("cardno", cardno);
        // The credit card request sends cvv2 and validthru instead of the ID fields used by
        // getSaveCardFist.
        postMethod.addParameter("cvv2", cvv2);
        postMethod.addParameter("phone", phone);
        postMethod.addParameter("validthru", validthru);
        postMethod.addParameter("gatewayId", gatewayId);
        try {
			int status = client.executeMethod(postMethod);
			resbody = postMethod.getResponseBodyAsString();
			Log.v("minelioLogin", status+"添加信用卡json " + resbody);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			postMethod.releaseConnection();
		}
		return resbody;
	}

}
