/*
 * Declares the same trolley commit signature as MallTrolleyBiz: path plus cart, buyer, invoice,
 * address and delivery strings, returning a string.
 */
package com.minelio.vinuxcow.mall.adapter;

public interface MallTrolleyDao {
	public String trolleyCommit(String path, String cartIds, String userId, String userName, String userAccount, String certificationMobile, String comId, String invoice_type, String invoice_title, String invoice_content, String invoice_invoiceType, String address, String sendTime, String allpeisong);
}
