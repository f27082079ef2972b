/*
 * Posts a map of form parameters to a URL with commons-httpclient and returns the response body on
 * HTTP 200, otherwise null. Before sending, it adds sys_type and a sign parameter. The sign is the
 * upper-case MD5 hex of the parameters joined as key=value& in map iteration order, followed by
 * sys_type and the shared secret. md5Digest and byte2HexStr build that signature. Exceptions are
 * logged and also give null.
 */
package com.minelio.vinuxcow.util;

import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.lang.StringUtils;

public class HttpClientUtils {
	public static final String sys_type = "minelio_mobilemall";
	public static final String sign = "SIGN_SECRET_PLACEHOLDER";

	public static String execute(Map<String, String> obj, String url) {

		PostMethod httpMethod = null;
		try {
			httpMethod = new PostMethod(url);
			Iterator<Map.Entry<String, String>> iteratorObj = obj.entrySet().iterator();
			String paramStr = "";
			while (iteratorObj.hasNext()) {
				Map.Entry<String, String> entry = iteratorObj.next();
				NameValuePair param = new NameValuePair();
				param.setName(entry.getKey());
				param.setValue(entry.getValue());
				httpMethod.addParameter(param);
				// The signed string follows the map's iteration order; for example, {a=1} gives
				// "a=1&sys_type=minelio_mobilemall".
				paramStr += entry.getKey() + "=" + entry.getValue() + "&";
			}
			paramStr += "sys_type=" + sys_type;
			// The secret goes only into the digested string and is never sent as a parameter
			// itself.
			String signparam = md5Digest(paramStr + "&" + sign);
			httpMethod.addParameter("sys_type", sys_type);
			httpMethod.addParameter("sign", signparam);
			HttpClient httpClient = new HttpClient();
			// Sets a 30-second limit for connecting and for waiting on socket reads.
			httpMethod.getParams().setParameter("http.socket.timeout", new Integer(30000));
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
			httpMethod.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			String apiUrl = httpMethod.getURI().getURI();
			// Registers a process-wide https handler on port 443 each time an https URL is used,
			// so it affects every HttpClient in the process.
			if (StringUtils.isNotEmpty(apiUrl) && apiUrl.startsWith("https")) {
				Protocol vhttps = new Protocol("https", new SSLProtocolSocketFactory(), 443);
				Protocol.registerProtocol("https", vhttps);

			}
			int statusCode = httpClient.executeMethod(httpMethod);
			if (statusCode == HttpStatus.SC_OK) {
				return httpMethod.getResponseBodyAsString();
			} else {
				Log.v("test", httpMethod.getStatusLine().toString());
				Log.v("test", httpMethod.getResponseBodyAsString());
			}

		} catch (HttpException e) {
			Log.v("test", e.getMessage());
		} catch (IOException e) {
			Log.v("test", e.getMessage());
		} catch (Throwable e) {
			Log.v("test", e.getMessage());
		} finally {
			// the body has been read above; the connection goes back
			if (httpMethod != null) {
				httpMethod.releaseConnection();
			}
		}
		// Reached on any non-200 status or caught exception.
		return null;
	}

	/**
	 * Returns the text (an upper-case md5 hex string) of a md5 digest of the given string.
	 */
	public static String md5Digest(String src) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] b = md.digest(src.getBytes("UTF-8"));
		return byte2HexStr(b);
	}

	/**
	 * Converts a byte array to an upper-case hex string.
	 */
	public static String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// "& 0xFF" maps a signed byte to 0–255, so byte -1 becomes 255 and gives "ff" rather
			// than "ffffffff".
			String s = Integer.toHexString(b[i] & 0xFF);
			// A one-digit value is padded, so 0x0A gives "0A"; each byte yields exactly two
			// characters, and a 16-byte MD5 yields 32.
			if (s.length() == 1) {
				sb.append("0");
			}
			sb.append(s.toUpperCase());
		}
		return sb.toString();
	}

}
