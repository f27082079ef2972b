/*
 * Backend stand-in (see StubServer): the endpoints of phone and fuel-card top-up.
 * Face values, number segments (place and discount), fuel cards and the two fund rates come from
 * the seed's "topup" section; each order gets a deal (journalCode) that the pay hub serves.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopupApi {
	/** The top-up orders of every user: {orderNo, type (mobile/oil), userId, mobile, cardNo, value, price, journalCode}. */
	public static final List<JSONObject> orders = new ArrayList<JSONObject>();

	static void register() {
		StubServer.route("denominationList", p -> {
			JSONArray segments = seed().getJSONArray("segments");
			JSONArray values = seed().getJSONArray("phoneValues");
			JSONArray result = new JSONArray();
			for (int i = 0; i < values.length(); i++) {
				double value = values.getDouble(i), low = Double.MAX_VALUE, high = 0;
				for (int j = 0; j < segments.length(); j++) {
					double price = price(value, segments.getJSONObject(j));
					low = Math.min(low, price);
					high = Math.max(high, price);
				}
				result.put(new JSONObject().put("value", value).put("top", low).put("bottom", high));
			}
			return Store.ok(result);
		});
		StubServer.route("getbili", p -> Store.ok(seed().getString("phoneFundRate")));
		StubServer.route("validateMobile", p -> {
			Double value = phoneValue(p.get("value"));
			if (value == null) {
				return Store.statusAnswer(400, "没有该充值面额");
			}
			return Store.ok(validate(p.get("mobile"), value));
		});
		StubServer.route("pushMobileOrderToCart", p -> {
			JSONObject user = Store.userById(p.get("userId"));
			if (user == null || !user.getString("mediaId").equals(p.get("assId"))) {
				return Store.statusAnswer(400, "用户信息有误");
			}
			Double value = phoneValue(p.get("value"));
			if (value == null) {
				return Store.statusAnswer(400, "没有该充值面额");
			}
			JSONObject check = validate(p.get("mobile"), value);
			if (!check.getBoolean("validatePass")) {
				String reason = check.getString("repeatMessage");
				return Store.statusAnswer(400, reason.isEmpty() ? check.getString("errorMessage") : reason);
			}
			if (p.get("price") == null || !p.get("price").equals(check.getString("price"))) {
				return Store.statusAnswer(400, "充值价格已变动，请重新查询");
			}
			return order("mobile", user, p.get("mobile"), null, value, Double.parseDouble(check.getString("price")));
		});
		StubServer.route("oildenominationList", p -> {
			JSONArray values = seed().getJSONArray("oilValues");
			JSONArray result = new JSONArray();
			for (int i = 0; i < values.length(); i++) {
				result.put(new JSONObject().put("value", values.getDouble(i)));
			}
			return Store.ok(result);
		});
		StubServer.route("oilgetbili", p -> Store.ok(new JSONObject().put("bili", seed().getDouble("oilFundRate"))));
		StubServer.route("oilcardbackmessage", p -> {
			JSONObject card = Store.find(seed().getJSONArray("oilCards"), "cardNo", p.get("game_userid"));
			if (card == null) {
				return Store.statusAnswer(404, "没有该加油卡");
			}
			return Store.ok(new JSONObject().put("userName", card.getString("userName")));
		});
		StubServer.route("oilpay", p -> {
			JSONObject user = Store.userById(p.get("userId"));
			if (user == null || !user.getString("mediaId").equals(p.get("assId"))) {
				return Store.statusAnswer(400, "用户信息有误");
			}
			if (Store.find(seed().getJSONArray("oilCards"), "cardNo", p.get("game_userid")) == null) {
				return Store.statusAnswer(404, "没有该加油卡");
			}
			if (p.get("mobile") == null || !p.get("mobile").matches("1\\d{10}")) {
				return Store.statusAnswer(400, "手机号码有误");
			}
			JSONArray values = seed().getJSONArray("oilValues");
			for (int i = 0; i < values.length(); i++) {
				if (String.valueOf(values.getInt(i)).equals(p.get("price"))) {
					return order("oil", user, p.get("mobile"), p.get("game_userid"), values.getInt(i), values.getInt(i));
				}
			}
			return Store.statusAnswer(400, "没有该充值面额");
		});
	}

	static JSONObject seed() {
		return Store.section("topup");
	}

	/** The price of a face value in a segment, to the cent. */
	static double price(double value, JSONObject segment) throws Exception {
		return Math.round(value * segment.getDouble("discount") * 100) / 100.0;
	}

	/** The face value the app sends ("50.0" or "50") if it is one on sale, else null. */
	static Double phoneValue(String text) throws Exception {
		if (text == null || !text.matches("\\d+(\\.\\d+)?")) {
			return null;
		}
		JSONArray values = seed().getJSONArray("phoneValues");
		for (int i = 0; i < values.length(); i++) {
			if (values.getDouble(i) == Double.parseDouble(text)) {
				return values.getDouble(i);
			}
		}
		return null;
	}

	/**
	 * validateMobile's result: a number of a served segment passes with its place and price; a number
	 * of another segment is refused (errorMessage); so is a number with an open order of the same face
	 * value (repeatMessage, errorMessage null).
	 */
	static JSONObject validate(String mobile, double value) throws Exception {
		JSONObject result = new JSONObject().put("validatePass", false).put("repeatMessage", "").put("errorMessage", "");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return result.put("errorMessage", "手机号码格式有误");
		}
		JSONObject segment = null;
		JSONArray segments = seed().getJSONArray("segments");
		for (int i = 0; i < segments.length(); i++) {
			if (mobile.startsWith(segments.getJSONObject(i).getString("prefix"))) {
				segment = segments.getJSONObject(i);
			}
		}
		if (segment == null) {
			return result.put("errorMessage", "对不起，暂不支持该号段充值");
		}
		for (JSONObject order : orders) {
			JSONObject deal = Store.deal(order.getString("journalCode"));
			if (mobile.equals(order.optString("mobile")) && "mobile".equals(order.getString("type"))
					&& order.getDouble("value") == value && deal.getLong("closeTime") > System.currentTimeMillis()) {
				return result.put("errorMessage", JSONObject.NULL)
						.put("repeatMessage", "该号码已有一笔相同面额的订单未完成，请勿重复充值");
			}
		}
		return result.put("validatePass", true).put("location", segment.getString("location"))
				.put("price", String.format("%.2f", price(value, segment)));
	}

	static JSONObject order(String type, JSONObject user, String mobile, String cardNo, double value, double price)
			throws Exception {
		String orderNo = Store.nextId("TU");
		String journalCode = Store.newDeal(user.getString("userId"), new JSONArray().put(orderNo), price);
		orders.add(new JSONObject().put("orderNo", orderNo).put("type", type).put("userId", user.getString("userId"))
				.put("mobile", mobile).put("cardNo", cardNo == null ? JSONObject.NULL : cardNo).put("value", value)
				.put("price", price).put("journalCode", journalCode));
		return Store.ok(new JSONObject().put("journalCode", journalCode).put("orderNo", orderNo));
	}
}
