/*
 * Posts the final cart checkout as a form-encoded HTTP POST with Apache Commons HttpClient and
 * returns the response body. Each argument becomes a form parameter of the same name. The status
 * code is only logged, and an IOException yields "".
 */
package com.minelio.vinuxcow.mall.adapter;

import android.util.Log;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;

public class MallTrolleyDaoImpl implements MallTrolleyDao {

	@Override
	public String trolleyCommit(String path, String cartIds, String userId,
			String userName, String userAccount, String certificationMobile,
			String comId, String invoice_type, String invoice_title,
			String invoice_content, String invoice_invoiceType, String address,
			String sendTime, String allpeisong) {
		String resbody = "";
		// Uses the default constructor and connection manager, unlike the pay requests, which
		// close connections on release.
		HttpClient client = new HttpClient();
        // UTF-8 charset encodes non-ASCII values, such as the address or invoice title, as UTF-8
        // in the form body.
        client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET, "utf-8");
        PostMethod postMethod = new PostMethod(path);
        postMethod.addParameter("cartIds", cartIds);
        postMethod.addParameter("userId", userId);
        postMethod.addParameter("userName", userName);
        postMethod.addParameter("userAccount", userAccount);
        postMethod.addParameter("certificationMobile", certificationMobile);
        postMethod.addParameter("comId", comId);
        postMethod.addParameter("invoice_type", invoice_type);
        postMethod.addParameter("invoice_title", invoice_title);
        postMethod.addParameter("invoice_content", invoice_content);
        postMethod.addParameter("invoice_invoiceType", invoice_invoiceType);
        postMethod.addParameter("address", address);
        postMethod.addParameter("sendTime", sendTime);
        postMethod.addParameter("allpeisong", allpeisong);
        try {
			// This blocks on the network and is run on a pool thread by MallTrolleyBizImpl.
			int status = client.executeMethod(postMethod);
			resbody = postMethod.getResponseBodyAsString();
			Log.v("minelioLogin", status+"购物车最后一步json " + resbody);
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs whether execute or read succeeds or throws, so the connection is always
			// released.
			postMethod.releaseConnection();
		}
		return resbody;
	}

}
