/*
 * Holds a user's identity and session strings plus a numeric user id as a mutable bean, along with
 * one static instance that any code can read through getClient once some caller has stored it with
 * setClient.
 */
package com.minelio.vinuxcow.mall.entity;

public class Client {
	
	private String mediaId;
	private String loginName;
	private String certificationMobile;
	private long userId;
	private String userName;
	private String sessionId;
	/**
	 * Shared across the process; it stays null until setClient is called, and each call replaces
	 * the previous instance.
	 */
	public static Client client;
	
	public String getMediaId() {
		return mediaId;
	}
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getCertificationMobile() {
		return certificationMobile;
	}
	public void setCertificationMobile(String certificationMobile) {
		this.certificationMobile = certificationMobile;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	 
	public static Client getClient() {
		return client;
	}
	public static void setClient(Client client) {
		Client.client = client;
	}
	
}
