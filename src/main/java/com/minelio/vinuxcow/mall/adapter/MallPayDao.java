/*
 * Declares the three HTTP calls behind MallPayBiz. Each call posts card fields to a path and
 * returns the response body.
 */
package com.minelio.vinuxcow.mall.adapter;

public interface MallPayDao {
	public String getSaveCardFist(String path, String dealId, String cherryId, String cardno, String idcardtype, String idcard, String owner, String phone, String gatewayId);
	public String bankCardCheck(String path, String cardno);
	public String getCreditCardFirst(String path, String dealId, String cherryId, String cardno, String cvv2, String phone, String validthru, String gatewayId);
}
