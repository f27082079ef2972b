/*
 * Sends a signed form POST and returns the response body as a string. execute copies each map
 * entry into the request and into a key=value& string, then appends sys_type. It hashes that
 * string plus & and sign with md5Digest, which turns the MD5 bytes into uppercase hex through
 * byte2HexStr. The result goes out as the sign parameter, and any failure or non-200 status yields
 * null.
 */
package com.minelio.vinuxcow.mall.entity;

import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.lang.StringUtils;

public class HttpClientUtils {
	public static final String sign = "YOUR_APP_KEY";//系统生成的appkey
	public static final String sys_type = "vinuxoldmember";//系统来源
	
	
	 
	@SuppressWarnings({"deprecation", "unchecked"})
	public static String execute(Map<String,String> params,String url) {
		try { 
			PostMethod httpMethod = new PostMethod(url);
			Set<Entry<String,String>> sets =  params.entrySet();
			Iterator<?> iteratorObj = sets.iterator();
			String paramStr = ""; 
			 NameValuePair param = null;
			// The signed string follows the map's iteration order, the same order the parameters
			// are added in. Values go into it unencoded, and a null value shows up as the text
			// null.
			while(iteratorObj.hasNext()){
				Entry<String,String> entry = (Entry<String,String>)iteratorObj.next();
				
				param = new NameValuePair();
				
		        param.setName(entry.getKey());
		        
		        param.setValue(entry.getValue());
		        
		        httpMethod .addParameter(param);
		        
		        paramStr+= entry.getKey() + "="+ entry.getValue() + "&";
			}
			
			
			// sys_type is not taken from params, so it ends the signed string and is added to the
			// request separately below; with params {a=1}, the hashed text is
			// a=1&sys_type=vinuxoldmember& followed by sign.
			paramStr  += "sys_type="+sys_type;
			
			// 签名：参数串加appkey后取MD5
			String signparam = HttpClientUtils.md5Digest(paramStr+"&"+HttpClientUtils.sign);
			
			httpMethod .addParameter("sys_type",HttpClientUtils.sys_type);
			httpMethod.addParameter("sign",signparam);
			
			
			 
			HttpClient  httpClient = new HttpClient();
			
			httpMethod.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, new Integer(30000));
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
			httpMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		    
			String apiUrl = httpMethod.getURI().getURI();
			if (StringUtils.isNotEmpty(apiUrl) && apiUrl.startsWith("https")){
				// Registers an https handler on port 443 globally, replacing any earlier one for
				// every HttpClient in the process.
				Protocol myhttps = new Protocol("https", new SSLProtocolSocketFactory(), 443);
				Protocol.registerProtocol("https", myhttps);
			}
			
			int statusCode = httpClient.executeMethod(httpMethod);
	        if(statusCode == HttpStatus.SC_OK){
		       return httpMethod.getResponseBodyAsString();
		    }else{
		       Log.v("test",httpMethod.getStatusLine().toString());
		       Log.v("test",httpMethod.getResponseBodyAsString());
		    }
		    
		} catch (HttpException e) {
			Log.v("test",e.getMessage());
		} catch (IOException e) {
			Log.v("test",e.getMessage());
		}catch(Throwable e){
			Log.v("test",e.getMessage());
		}

		 // Reached on a non-200 status or any caught Throwable, so callers must handle null.
		 return null;
	}
	
	public static String  md5Digest(String src) throws Exception{
		
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		
		byte[] digest = md5.digest(src.getBytes("UTF-8"));
		
		return byte2HexStr(digest);
	}
	
	/**
	 * 字节转十六进制字符串
	 */
	 public static String byte2HexStr(byte[] bytes)  
	 {  
	     StringBuilder sb = new StringBuilder();  
	     for(int i = 0; i < bytes.length; i ++)  
	     {  
	         // Masking with 0xFF makes negative bytes positive, so -1 gives 255, which is ff. A
	         // byte of 10 gives a, which is padded and uppercased to 0A.
	         String temp = Integer.toHexString(bytes[i] & 0xFF);  
	         if(temp.length() == 1)  
	         {  
	             //得到一位的进行补0操作  
	             sb.append("0");  
	         }  
	         sb.append(temp.toUpperCase());  
	     }  
	     return sb.toString();  
	 }
	
	
}
