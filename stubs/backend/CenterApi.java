/*
 * Backend stand-in (see StubServer): the endpoints of the user centre's mall orders.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mall orders of a user by state (Store.orders: the seed's "orders" and those made at checkout).
 * States: to pay payStatus=0 and serviceStatus=0; to send buyerComplexStatus=5; to receive status=5
 * (sent); to comment buyerComplexStatus=8 (received). Cancelling sets serviceStatus 1 (买家取消),
 * confirming receipt sets status 6 (交易完成) and buyerComplexStatus 8.
 */
public class CenterApi {
	static void register() {
		ageSeedOrders();
		StubServer.route("usercenter", p -> list(p));
		StubServer.route("usercenterpay", p -> pay(p.get("orderNoCodes")));
		StubServer.route("usercentercancel", p -> {
			JSONObject order = order(p.get("ordersNo"), p.get("userId"));
			if (order == null || !payable(order)) {
				return Store.statusAnswer(400, "该订单不能取消");
			}
			order.put("serviceStatus", 1);
			order.put("buyerComplexStatus", 2);
			return Store.statusAnswer(200, "订单已取消");
		});
		StubServer.route("usercenterconfirm", p -> {
			JSONObject order = order(p.get("orderNo"), p.get("userId"));
			if (order == null || order.getInt("status") != 5 || order.getInt("serviceStatus") != 0) {
				return Store.statusAnswer(400, "该订单不能确认收货");
			}
			order.put("status", 6);
			order.put("buyerComplexStatus", 8);
			return Store.statusAnswer(200, "已确认收货");
		});
	}

	/**
	 * The seed's orders are written at the clock center.seedClock; they are moved to the stand-in's
	 * start, so that their pay time is counted from now.
	 */
	private static void ageSeedOrders() {
		long shift = System.currentTimeMillis() - Store.section("center").optLong("seedClock", System.currentTimeMillis());
		JSONArray seedOrders = Store.seed.optJSONArray("orders");
		for (int i = 0; seedOrders != null && i < seedOrders.length(); i++) {
			JSONObject order = seedOrders.optJSONObject(i);
			try {
				order.put("createTime", order.getLong("createTime") + shift);
				order.put("createDate", order.getLong("createDate") + shift);
			} catch (Exception e) {
				throw new IllegalStateException("seed order " + order, e);
			}
		}
	}

	/** One page of the user's orders that match status {"value":"field=v&field=v"}, newest first. */
	static Object list(Map<String, String> p) throws Exception {
		if (Store.userById(p.get("userId")) == null) {
			return Store.statusAnswer(404, "用户不存在");
		}
		String[] terms = new JSONObject(p.get("status")).getString("value").split("&");
		JSONObject pageInfo = new JSONObject(p.get("pageInfo"));
		int page = Math.max(1, pageInfo.getInt("currenPage"));
		int pageSize = pageInfo.getInt("pageSize");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : Store.orders) {
			if (order.optString("userId").equals(p.get("userId")) && matches(order, terms)) {
				found.add(order);
			}
		}
		found.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
		JSONObject result = new JSONObject();
		result.put("totalCount", found.size());
		result.put("nowTime", System.currentTimeMillis());
		result.put("list", new JSONArray(Store.page(found, page, pageSize)));
		return Store.ok(result);
	}

	private static boolean matches(JSONObject order, String[] terms) {
		for (String term : terms) {
			String[] kv = term.split("=", 2);
			// the app spells serviceStatus "servicStatus" in its filter
			String field = kv[0].equals("servicStatus") ? "serviceStatus" : kv[0];
			if (!order.has(field) || !order.optString(field).equals(kv.length > 1 ? kv[1] : "")) {
				return false;
			}
		}
		return true;
	}

	/** Hands out the journalCode of the orders (comma-separated), making the deal on the first time. */
	static Object pay(String orderNoCodes) throws Exception {
		List<JSONObject> toPay = new ArrayList<JSONObject>();
		JSONArray orderNos = new JSONArray();
		double amount = 0;
		for (String no : String.valueOf(orderNoCodes).split(",")) {
			JSONObject order = order(no, null);
			if (order == null) {
				return Store.statusAnswer(404, "订单不存在");
			}
			if (!payable(order)) {
				return Store.statusAnswer(400, "订单" + no + "不能付款");
			}
			if (System.currentTimeMillis() > order.getLong("createTime") + order.getLong("payEndTime") * 60 * 1000) {
				return Store.statusAnswer(400, "订单" + no + "已过期");
			}
			toPay.add(order);
			orderNos.put(no);
			amount += order.getDouble("total");
		}
		String journalCode = toPay.size() == 1 ? toPay.get(0).optString("journalCode") : "";
		if (journalCode.isEmpty()) {
			journalCode = Store.newDeal(toPay.get(0).getString("userId"), orderNos, amount);
			for (JSONObject order : toPay) {
				order.put("journalCode", journalCode);
			}
		}
		JSONObject result = new JSONObject();
		result.put("journalCode", journalCode);
		// the app reads result as text and parses it
		return Store.ok(result.toString());
	}

	private static boolean payable(JSONObject order) {
		return order.optInt("payStatus") == 0 && order.optInt("serviceStatus") == 0;
	}

	/** The order with that number (of that user, unless userId is null), or null. */
	private static JSONObject order(String ordersNo, String userId) {
		for (JSONObject order : Store.orders) {
			if (order.optString("ordersNo").equals(ordersNo) && (userId == null || order.optString("userId").equals(userId))) {
				return order;
			}
		}
		return null;
	}
}
