/*
 * Turns each mall server call into a form post. Each public method lists its field names and
 * values, post packs them into an ordered map, and HttpClientUtils.execute sends that map to the
 * given url and returns the reply text unparsed. trolleyCommit alone skips post and hands its
 * arguments to MallTrolleyBizImpl. No state is kept between calls, so the methods can be called in
 * any order.
 */
package com.minelio.vinuxcow.mall.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;

import com.minelio.vinuxcow.mall.adapter.MallTrolleyBizImpl;

/**
 * 商城接口：每个方法提交表单（参数名即方法的参数名），返回服务器的应答，失败时返回null
 */
public class MallUtil {

	/**
	 * nameValues alternates name, value, name, value; an odd count throws
	 * ArrayIndexOutOfBoundsException at nameValues[i + 1]. A null value still sends its field, as
	 * an empty string: post(u, "mediaId", null) sends mediaId="". LinkedHashMap keeps the fields
	 * in the order listed, and a repeated name replaces the earlier value but keeps its first
	 * position.
	 */
	private static String post(String url, String... nameValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]);
		}
		return HttpClientUtils.execute(params, url);
	}

	public static String logIn2(String url, String loginName, String password, String flag) {
		return post(url, "loginName", loginName, "password", password, "flag", flag);
	}

	public static String getMediaName(String url, String mediaId) {
		return post(url, "mediaId", mediaId);
	}

	/**
	 * Takes mediaId before url, the reverse of getMediaName; both are Strings, so swapped
	 * arguments still compile.
	 */
	public static String getCatalogInfo(String mediaId, String url) {
		return post(url, "mediaId", mediaId);
	}

	public static String getGoodsList(Context context, String url, String mediaId, String page, String pageSize,
			JSONObject catalogIdSel, JSONObject sortFiled, JSONObject keyWordSel) {
		// The three JSONObject arguments are sent as their JSON text and must not be null, since
		// toString is called on each.
		return post(url, "mediaId", mediaId, "page", page, "pageSize", pageSize, "catalogIdSel",
				catalogIdSel.toString(), "sortFiled", sortFiled.toString(), "keyWordSel", keyWordSel.toString());
	}

	/**
	 * Same mediaId-then-url order as getCatalogInfo.
	 */
	public static String getShuffling(String mediaId, String url) {
		return post(url, "mediaId", mediaId);
	}

	public static String getStockInfo(String url, String mediaId, String productPk) {
		return post(url, "mediaId", mediaId, "productPk", productPk);
	}

	public static String getDetail(String url, String mediaId, String productId, String productPk) {
		return post(url, "mediaId", mediaId, "productId", productId, "productPk", productPk);
	}

	public static String pushCart(String url, String mediaId, String productId, String productPk, int num,
			String wareHouseId, String source, long userId) {
		// num and userId become decimal strings through + "", for example 3 becomes "3".
		return post(url, "mediaId", mediaId, "productId", productId, "productPk", productPk, "num", num + "",
				"wareHouseId", wareHouseId, "source", source, "userId", userId + "");
	}

	public static String getProDesInfo(String url, String mediaId, String productPk) {
		return post(url, "mediaId", mediaId, "productPk", productPk);
	}

	public static String getCartInfo(String url, long userId, String userName) {
		return post(url, "userId", userId + "", "userName", userName);
	}

	public static String deleteItem(String url, long userId, String userName, String cartId) {
		return post(url, "userId", userId + "", "userName", userName, "cartId", cartId);
	}

	public static String cartToOrder(String url, long userId, String userName, String mediaId, String cartIds) {
		return post(url, "userId", userId + "", "userName", userName, "mediaId", mediaId, "cartIds", cartIds);
	}

	public static String findSellerPrice(String url, String postofficeGuid, String sellerId) {
		return post(url, "postofficeGuid", postofficeGuid, "sellerId", sellerId);
	}

	/** 提交订单，交给MallTrolleyBizImpl */
	public static String trolleyCommit(String url, String cartIds, String userId, String userName,
			String userAccount, String certificationMobile, String comId, String invoice_type,
			String invoice_title, String invoice_content, String invoice_invoiceType, String address,
			String sendTime, String allpeisong) {
		// Creates a new MallTrolleyBizImpl on each call, so nothing is carried over from earlier
		// orders.
		return new MallTrolleyBizImpl().trolleyCommit(url, cartIds, userId, userName, userAccount,
				certificationMobile, comId, invoice_type, invoice_title, invoice_content, invoice_invoiceType,
				address, sendTime, allpeisong);
	}

	public static String getProvince(String url) {
		// With no name-value pairs the form is posted with no fields.
		return post(url);
	}

	public static String getCity(String url, String provId) {
		return post(url, "provId", provId);
	}

	public static String getDist(String url, String cityId) {
		return post(url, "cityId", cityId);
	}

	public static String getPost(String url, String provId, String cityId, String countyId, String keyword) {
		return post(url, "provId", provId, "cityId", cityId, "countyId", countyId, "keyword", keyword);
	}

	public static String getPayTypeInfo(String url, String journalCode) {
		return post(url, "journalCode", journalCode);
	}

	public static String getPayTypeInfos(String url, String dealId, String cherryId) {
		return post(url, "dealId", dealId, "cherryId", cherryId);
	}

	public static String getbanklist(String url, String cardType, String dealId, String cherryId) {
		return post(url, "cardType", cardType, "dealId", dealId, "cherryId", cherryId);
	}
}
