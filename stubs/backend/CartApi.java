/*
 * Backend stand-in (see StubServer): the endpoints of mall cart, checkout, post offices and the payment service (which answers every payment unpaid).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seed section "cartpay": regions (provinces with cities with counties), post offices (in a county,
 * "delvery" "1" when they deliver to the door, "postageAdd" added to every postage there), postage
 * rules per seller ("*" for every other seller; "offices", when given, the only offices it sends to),
 * saved addresses per userId, the payment gateways per card type and the bound cards per userId.
 * The cart lines are Store.cart; orders go to Store.orders with a deal of Store.newDeal.
 * Payment is a billing service: its answers are {resultCode, msg}; every payment attempt is unpaid.
 */
public class CartApi {
	static final String UNPAID = "支付未完成，银行未扣款，订单仍待付款";

	static void register() {
		StubServer.route("getCartInfo", CartApi::cartInfo);
		StubServer.route("appDelCart", CartApi::delCart);
		StubServer.route("appCartToOrder", CartApi::cartToOrder);
		StubServer.route("findSellerPrice", p -> {
			JSONArray offers = offers(p.get("sellerId"), p.get("postofficeGuid"));
			return offers == null ? Store.statusAnswer(300, "该卖家未提供到此邮局的运费") : Store.ok(offers);
		});
		StubServer.route("appOrderToPay", CartApi::orderToPay);
		StubServer.route("getPostProvince", p -> regions(section().getJSONArray("regions"), "provniceId", "provniceName"));
		StubServer.route("getPostCity", p -> {
			JSONObject prov = Store.find(section().getJSONArray("regions"), "provniceId", p.get("provId"));
			return prov == null ? Store.statusAnswer(404, "没有该省") : regions(prov.getJSONArray("cities"), "cityId", "cityName");
		});
		StubServer.route("getPostDist", p -> {
			JSONObject city = city(p.get("cityId"));
			return city == null ? Store.statusAnswer(404, "没有该市") : regions(city.getJSONArray("counties"), "countyId", "countyName");
		});
		StubServer.route("serchPostoffice", CartApi::searchPostoffice);
		StubServer.route("getPayTypeInfo", CartApi::payTypeInfo);
		StubServer.route("payType", p -> {
			JSONObject deal = deal(p);
			if (deal == null) {
				return pay("0000", "交易不存在");
			}
			JSONObject answer = pay("1000", "成功");
			answer.put("gateways", gateways(null));
			JSONArray bound = boundCards(deal.getString("userId"), null);
			if (bound.length() > 0) {
				answer.put("bindlist", bound);
			}
			return answer;
		});
		StubServer.route("getbanklist", p -> {
			JSONObject deal = deal(p);
			if (deal == null) {
				return pay("0000", "交易不存在");
			}
			JSONObject answer = pay("1000", "成功");
			answer.put("gateways", gateways(p.get("cardType")));
			answer.put("cardlist", boundCards(deal.getString("userId"), p.get("cardType")));
			return answer;
		});
		StubServer.route("bankCardCheck", p -> cardNumberOk(p.get("cardno")) ? pay("1000", "卡号有效")
				: pay("0000", "银行卡号有误，请核对"));
		StubServer.route("getSaveCardFirst", p -> {
			String refusal = deal(p) == null ? "交易不存在"
					: !cardNumberOk(p.get("cardno")) ? "银行卡号有误，请核对"
					: !gatewayOk(p.get("gatewayId"), "1") ? "不支持该银行"
					: text(p, "owner").isEmpty() ? "请填写持卡人姓名"
					: !text(p, "idcard").matches("\\d{17}[\\dXx]") ? "身份证号有误"
					: !text(p, "phone").matches("1\\d{10}") ? "手机号有误" : UNPAID;
			return pay("0000", refusal);
		});
		StubServer.route("getCreditCardFirst", p -> {
			String refusal = deal(p) == null ? "交易不存在"
					: !cardNumberOk(p.get("cardno")) ? "银行卡号有误，请核对"
					: !gatewayOk(p.get("gatewayId"), "2") ? "不支持该银行"
					: !text(p, "validthru").matches("(0[1-9]|1[0-2])\\d\\d") ? "有效期有误"
					: !text(p, "cvv2").matches("\\d{3}") ? "卡背面后三位有误"
					: !text(p, "phone").matches("1\\d{10}") ? "手机号有误" : UNPAID;
			return pay("0000", refusal);
		});
		StubServer.route("payByBalance", p -> {
			JSONObject deal = deal(p);
			if (deal == null) {
				return pay("0000", "交易不存在");
			}
			double balance = Store.userById(deal.getString("userId")).getDouble("balance");
			return pay("0000", balance < deal.getDouble("amount") ? "您的余额不足！" : UNPAID);
		});
		StubServer.route("payByBoundCard", p -> {
			JSONObject deal = deal(p);
			if (deal == null) {
				return pay("0000", "交易不存在");
			}
			JSONArray cards = boundCards(deal.getString("userId"), null);
			return pay("0000", Store.find(cards, "bindId", p.get("bindId")) == null ? "该银行卡未绑定" : UNPAID);
		});
	}

	static JSONObject section() {
		return Store.section("cartpay");
	}

	static String text(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v.trim();
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	// ---------------------------------------------------------------- cart and checkout

	/** The lines grouped by seller, in the order of the lines. */
	static Map<String, List<JSONObject>> bySeller(List<JSONObject> lines) throws JSONException {
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject line : lines) {
			String seller = line.getString("sellerId");
			if (!groups.containsKey(seller)) {
				groups.put(seller, new ArrayList<JSONObject>());
			}
			groups.get(seller).add(line);
		}
		return groups;
	}

	/** getCartInfo / appCartToOrder: [{saleName, saleId, ordersItemBoList:[…]}]. */
	static JSONArray sellers(List<JSONObject> lines) throws JSONException {
		JSONArray result = new JSONArray();
		for (List<JSONObject> group : bySeller(lines).values()) {
			JSONObject seller = new JSONObject();
			seller.put("saleName", group.get(0).getString("saleName"));
			seller.put("saleId", group.get(0).getString("sellerId"));
			JSONArray items = new JSONArray();
			for (JSONObject line : group) {
				JSONObject item = new JSONObject();
				for (String key : new String[] { "cartId", "title", "nowPrice", "number", "imageUrl", "goodsUrl", "goodsInfo" }) {
					item.put(key, line.get(key));
				}
				items.put(item);
			}
			seller.put("ordersItemBoList", items);
			result.put(seller);
		}
		return result;
	}

	static Object cartInfo(Map<String, String> p) throws JSONException {
		if (Store.userById(p.get("userId")) == null) {
			return Store.statusAnswer(404, "用户不存在");
		}
		return Store.ok(sellers(Store.cart(p.get("userId"))));
	}

	static Object delCart(Map<String, String> p) throws JSONException {
		List<JSONObject> cart = Store.cart(String.valueOf(p.get("userId")));
		for (JSONObject line : cart) {
			if (line.getString("cartId").equals(p.get("cartId"))) {
				cart.remove(line);
				return Store.ok("");
			}
		}
		return Store.statusAnswer(300, "该商品已不在购物车中");
	}

	/** The user's lines named by cartIds ("a,b,c"), or null when one of them is not in the cart. */
	static List<JSONObject> chosen(String userId, String cartIds) throws JSONException {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		if (cartIds == null || cartIds.isEmpty()) {
			return null;
		}
		for (String cartId : cartIds.split(",")) {
			JSONObject found = null;
			for (JSONObject line : Store.cart(String.valueOf(userId))) {
				if (line.getString("cartId").equals(cartId.trim())) {
					found = line;
				}
			}
			if (found == null) {
				return null;
			}
			lines.add(found);
		}
		return lines;
	}

	static Object cartToOrder(Map<String, String> p) throws JSONException {
		String userId = p.get("userId");
		if (Store.userById(userId) == null) {
			return Store.statusAnswer(404, "用户不存在");
		}
		List<JSONObject> lines = chosen(userId, p.get("cartIds"));
		if (lines == null) {
			return Store.statusAnswer(300, "所选商品已不在购物车中");
		}
		JSONObject result = new JSONObject();
		result.put("cartGoodsBoList", sellers(lines));
		JSONObject addresses = section().optJSONObject("addresses");
		JSONArray mine = addresses == null ? null : addresses.optJSONArray(userId);
		result.put("userAddressList", mine == null ? new JSONArray() : mine);
		return Store.ok(result);
	}

	/** The postage options of a seller at a post office, or null when it sends nothing there. */
	static JSONArray offers(String sellerId, String communityId) throws JSONException {
		JSONObject office = Store.find(section().getJSONArray("postoffices"), "communityId", communityId);
		JSONArray rules = section().getJSONArray("postage");
		JSONObject rule = Store.find(rules, "sellerId", sellerId);
		if (rule == null) {
			rule = Store.find(rules, "sellerId", "*");
		}
		if (office == null || rule == null) {
			return null;
		}
		JSONArray offices = rule.optJSONArray("offices");
		if (offices != null && !offices.toString().contains("\"" + communityId + "\"")) {
			return null;
		}
		JSONArray result = new JSONArray();
		JSONArray options = rule.getJSONArray("options");
		for (int i = 0; i < options.length(); i++) {
			JSONObject offer = new JSONObject();
			offer.put("expressName", options.getJSONObject(i).getString("expressName"));
			offer.put("expressPrice", money(options.getJSONObject(i).getDouble("expressPrice") + office.optDouble("postageAdd", 0)));
			result.put(offer);
		}
		return result;
	}

	/** appOrderToPay: one order per seller from the chosen lines, with its postage; the lines leave the cart. */
	static Object orderToPay(Map<String, String> p) throws JSONException {
		String userId = p.get("userId");
		if (Store.userById(userId) == null) {
			return Store.statusAnswer(300, "用户不存在，请重新登录");
		}
		List<JSONObject> lines = chosen(userId, p.get("cartIds"));
		if (lines == null) {
			return Store.statusAnswer(300, "所选商品已不在购物车中");
		}
		JSONObject address;
		JSONArray peisong;
		try {
			address = new JSONObject(text(p, "address"));
			peisong = new JSONArray(text(p, "allpeisong"));
		} catch (JSONException e) {
			return Store.statusAnswer(300, "订单信息不完整");
		}
		String officeId = address.optString("expressId");
		JSONObject office = Store.find(section().getJSONArray("postoffices"), "communityId", officeId);
		if (office == null) {
			return Store.statusAnswer(300, "请您先选择配送地址");
		}
		if (address.optString("userName").isEmpty() || address.optString("userPhone").isEmpty()) {
			return Store.statusAnswer(300, "请填写收货人姓名和电话");
		}
		boolean invoice = "1".equals(p.get("invoice_type"));
		if (invoice && text(p, "invoice_title").isEmpty()) {
			return Store.statusAnswer(300, "请您输入发票抬头");
		}
		long now = System.currentTimeMillis();
		List<JSONObject> made = new ArrayList<JSONObject>();
		JSONArray orderNos = new JSONArray();
		double amount = 0;
		for (Map.Entry<String, List<JSONObject>> group : bySeller(lines).entrySet()) {
			// the postage chosen for this seller ("sellerId_0_mediaId") must be one it offers at that office
			JSONObject chosen = null;
			for (int i = 0; i < peisong.length(); i++) {
				if (peisong.getJSONObject(i).optString("saleId").startsWith(group.getKey() + "_")) {
					chosen = peisong.getJSONObject(i);
				}
			}
			JSONArray offers = offers(group.getKey(), officeId);
			JSONObject offer = chosen == null || offers == null ? null : Store.find(offers, "expressName", chosen.optString("kdName"));
			if (offer == null || Math.abs(offer.getDouble("expressPrice") - chosen.optDouble("psfy", -1)) > 0.001) {
				return Store.statusAnswer(300, "运费信息有误，请重新选择");
			}
			double postage = offer.getDouble("expressPrice");
			double goods = 0;
			JSONArray items = new JSONArray();
			for (JSONObject line : group.getValue()) {
				goods += line.getDouble("nowPrice") * line.getInt("number");
				JSONObject item = new JSONObject();
				for (String key : new String[] { "title", "nowPrice", "number", "imageUrl" }) {
					item.put(key, line.get(key));
				}
				item.put("goodsInfo", new JSONObject(line.getString("goodsInfo")));
				items.put(item);
			}
			JSONObject order = new JSONObject();
			order.put("ordersNo", Store.nextId("MO"));
			order.put("userId", userId);
			order.put("saleName", group.getValue().get(0).getString("saleName"));
			order.put("orderFrom", "2");
			order.put("total", Double.parseDouble(money(goods + postage)));
			order.put("expressMoney", money(postage));
			order.put("status", 0);
			order.put("serviceStatus", 0);
			order.put("payStatus", 0);
			order.put("buyerComplexStatus", 0);
			order.put("createTime", now);
			order.put("createDate", now);
			order.put("payEndTime", 24 * 60);
			order.put("ordersItemList", items);
			order.put("expressName", chosen.optString("kdName"));
			order.put("postoffice", officeId);
			order.put("receiver", address.optString("userName"));
			order.put("receiverPhone", address.optString("userPhone"));
			order.put("sendHome", "1".equals(office.optString("delvery")) && "送货上门".equals(address.optString("sendHomes"))
					? "送货上门" : "邮局自提");
			order.put("sendTime", text(p, "sendTime"));
			order.put("invoiceTitle", invoice ? text(p, "invoice_title") : "");
			made.add(order);
			orderNos.put(order.getString("ordersNo"));
			amount += goods + postage;
		}
		String journalCode = Store.newDeal(userId, orderNos, Double.parseDouble(money(amount)));
		for (JSONObject order : made) {
			order.put("journalCode", journalCode);
			Store.orders.add(order);
		}
		Store.cart(userId).removeAll(lines);
		JSONObject result = new JSONObject();
		result.put("journalCode", journalCode);
		return Store.ok(result);
	}

	// ---------------------------------------------------------------- post offices

	static JSONObject regions(JSONArray list, String idKey, String nameKey) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject r = new JSONObject();
			r.put(idKey, list.getJSONObject(i).getString(idKey));
			r.put(nameKey, list.getJSONObject(i).getString(nameKey));
			result.put(r);
		}
		return Store.ok(result);
	}

	static JSONObject city(String cityId) throws JSONException {
		JSONArray provinces = section().getJSONArray("regions");
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject city = Store.find(provinces.getJSONObject(i).getJSONArray("cities"), "cityId", cityId);
			if (city != null) {
				return city;
			}
		}
		return null;
	}

	/** Whether a county lies in the given province / city / county (an empty id matches all). */
	static boolean inRegion(String countyId, String provId, String cityId, String wanted) throws JSONException {
		JSONArray provinces = section().getJSONArray("regions");
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject prov = provinces.getJSONObject(i);
			JSONArray cities = prov.getJSONArray("cities");
			for (int j = 0; j < cities.length(); j++) {
				JSONObject city = cities.getJSONObject(j);
				if (Store.find(city.getJSONArray("counties"), "countyId", countyId) != null) {
					return (provId.isEmpty() || provId.equals(prov.getString("provniceId")))
							&& (cityId.isEmpty() || cityId.equals(city.getString("cityId")))
							&& (wanted.isEmpty() || wanted.equals(countyId));
				}
			}
		}
		return false;
	}

	static Object searchPostoffice(Map<String, String> p) throws JSONException {
		String keyword = text(p, "keyword");
		JSONArray offices = section().getJSONArray("postoffices");
		JSONArray result = new JSONArray();
		for (int i = 0; i < offices.length(); i++) {
			JSONObject office = offices.getJSONObject(i);
			if (inRegion(office.getString("countyId"), text(p, "provId"), text(p, "cityId"), text(p, "countyId"))
					&& (office.getString("postofficeName").contains(keyword) || office.getString("address").contains(keyword))) {
				JSONObject o = new JSONObject();
				for (String key : new String[] { "communityId", "postofficeName", "address", "delvery" }) {
					o.put(key, office.getString(key));
				}
				result.put(o);
			}
		}
		return result.length() == 0 ? Store.statusAnswer(300, "没有查到邮局") : Store.ok(result);
	}

	// ---------------------------------------------------------------- the payment service

	static JSONObject pay(String resultCode, String msg) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("resultCode", resultCode);
		o.put("msg", msg);
		return o;
	}

	/** The deal named by dealId (its journalCode) when it belongs to cherryId (the userId), or null. */
	static JSONObject deal(Map<String, String> p) throws JSONException {
		JSONObject deal = p.get("dealId") == null ? null : Store.deal(p.get("dealId"));
		return deal != null && deal.getString("userId").equals(p.get("cherryId")) ? deal : null;
	}

	/** getPayTypeInfo: the deal of a journalCode with its order numbers, amount, the balance and its closing time. */
	static Object payTypeInfo(Map<String, String> p) throws JSONException {
		JSONObject deal = p.get("journalCode") == null ? null : Store.deal(p.get("journalCode"));
		if (deal == null) {
			return pay("1001", "未查到该交易，请稍后再试");
		}
		JSONObject answer = pay("1000", "成功");
		answer.put("dealId", deal.getString("journalCode"));
		answer.put("cherryId", deal.getString("userId"));
		answer.put("amount", money(deal.getDouble("amount")));
		answer.put("availableAmount", money(Store.userById(deal.getString("userId")).optDouble("balance", 0)));
		answer.put("dealTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(deal.getLong("closeTime"))));
		JSONArray codes = new JSONArray();
		JSONArray orderNos = deal.getJSONArray("orderNos");
		for (int i = 0; i < orderNos.length(); i++) {
			codes.put(String.valueOf(orderNos.get(i)));
		}
		answer.put("orderCodeList", codes);
		return answer;
	}

	/** The gateways {id, name} of a card type ("1" savings, "2" credit; null for all). */
	static JSONArray gateways(String cardType) throws JSONException {
		JSONArray all = section().getJSONArray("gateways");
		JSONArray result = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (cardType == null || cardType.equals(g.getString("cardType"))) {
				JSONObject o = new JSONObject();
				o.put("id", g.getInt("id"));
				o.put("name", g.getString("name"));
				result.put(o);
			}
		}
		return result;
	}

	static boolean gatewayOk(String gatewayId, String cardType) throws JSONException {
		JSONObject g = Store.find(section().getJSONArray("gateways"), "id", gatewayId);
		return g != null && cardType.equals(g.getString("cardType"));
	}

	/** The user's bound cards (of one card type, or all for null). */
	static JSONArray boundCards(String userId, String cardType) throws JSONException {
		JSONObject all = section().optJSONObject("boundCards");
		JSONArray mine = all == null ? null : all.optJSONArray(userId);
		JSONArray result = new JSONArray();
		for (int i = 0; mine != null && i < mine.length(); i++) {
			if (cardType == null || cardType.equals(mine.getJSONObject(i).getString("cardType"))) {
				result.put(mine.getJSONObject(i));
			}
		}
		return result;
	}

	/** 16 to 19 digits with a right Luhn check digit. */
	static boolean cardNumberOk(String cardno) {
		if (cardno == null || !cardno.matches("\\d{16,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < cardno.length(); i++) {
			int d = cardno.charAt(cardno.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}
}
