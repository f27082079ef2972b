/*
 * Backend stand-in (see StubServer): the endpoints of the community kitchen: kitchens, cooks, menus, the kitchen cart and orders.
 * State: the seed's "kitchen" section, kept in memory and changed in place: communities (with their
 * area and community-house address), cooks (one per loginId, in a community), dishes (stock, sales
 * state, the weekdays they are served), carts ("userId/mediaId" -> one cook, one day, lines),
 * lastAddress (userId -> contact and address), orders (newest first). A cook's menu covers the next
 * four work days (Monday to Friday, from today). An order built from a cart gets a deal
 * (Store.newDeal) whose journalCode the pay hub serves.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenApi {
	static final String PIC = "http://127.0.0.1:" + StubServer.PORT + "/pic/";
	static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	static final String[] SERVICES = { "送餐上门", "上门取餐", "樱桃屋就餐", "送厨上门", "上门就餐" };

	static void register() {
		StubServer.route("kitchenList", p -> {
			String area = p.containsKey("queryArea") ? p.get("queryArea").trim() : "";
			JSONArray all = kitchen().getJSONArray("communities");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (cooksOf(c.getString("mediaId")).isEmpty()) {
					continue;
				}
				if (area.isEmpty() || c.getString("area").contains(area) || c.getString("meidaName").contains(area)
						|| c.getString("address").contains(area)) {
					JSONObject row = new JSONObject();
					row.put("mediaId", c.getString("mediaId"));
					row.put("meidaName", c.getString("meidaName"));
					row.put("address", c.getString("address"));
					found.add(row);
				}
			}
			JSONObject result = new JSONObject();
			result.put("totalCount", found.size());
			result.put("list", page(found, p));
			return Store.ok(result);
		});
		StubServer.route("getCookListByMediaId", p -> {
			JSONObject community = community(p.get("mediaId"));
			if (community == null) {
				return Store.statusAnswer(404, "没有该社区");
			}
			List<JSONObject> cooks = new ArrayList<JSONObject>();
			for (JSONObject cook : cooksOf(p.get("mediaId"))) {
				cooks.add(cookView(cook));
			}
			JSONObject cookList = new JSONObject();
			cookList.put("totalCount", cooks.size());
			cookList.put("list", page(cooks, p));
			JSONObject result = new JSONObject();
			result.put("communityAddress", community.getString("meidaName"));
			result.put("cookList", cookList);
			return Store.ok(result);
		});
		StubServer.route("getSearchInfo", p -> {
			String keyword = p.containsKey("keyword") ? p.get("keyword").trim() : "";
			if (keyword.isEmpty()) {
				return Store.statusAnswer(400, "请输入关键字");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject cook : cooksOf(p.get("mediaId"))) {
				if (cook.getString("kitchenName").contains(keyword) || cook.getString("adeptStyle").contains(keyword)
						|| cook.getString("address").contains(keyword)) {
					found.add(cookView(cook));
				}
			}
			JSONObject result = new JSONObject();
			result.put("totalCount", found.size());
			result.put("list", page(found, p));
			return Store.ok(result);
		});
		StubServer.route("getCookByMediaIdAndLoginId", p -> {
			JSONObject cook = cook(p.get("mediaId"), p.get("loginId"));
			return cook == null ? Store.statusAnswer(404, "没有该厨师") : Store.ok(cookView(cook));
		});
		StubServer.route("getFoodList4Days", p -> {
			JSONObject cook = cook(p.get("mediaId"), p.get("loginId"));
			if (cook == null) {
				return Store.statusAnswer(404, "没有该厨师");
			}
			List<String[]> days = workDays();
			String[] day = days.get(0);
			if (p.containsKey("queryWeek")) {
				day = null;
				for (String[] d : days) {
					if (d[1].equals(p.get("queryWeek"))) {
						day = d;
					}
				}
				if (day == null) {
					return Store.statusAnswer(400, "只能预订最近四个工作日的菜品");
				}
			}
			JSONArray workDate = new JSONArray();
			for (String[] d : days) {
				workDate.put(new JSONObject().put("day", d[0]).put("week", d[1]));
			}
			JSONArray foodList = new JSONArray();
			for (JSONObject dish : dishesOf(cook)) {
				if (servedOn(dish, day[0])) {
					foodList.put(dishView(dish, cook));
				}
			}
			JSONObject result = new JSONObject();
			result.put("workDate", workDate);
			result.put("foodList", foodList);
			return Store.ok(result);
		});
		StubServer.route("checkCookIsSame", p -> {
			JSONObject cook = cook(p.get("mediaId"), p.get("cookId"));
			String refusal = cook == null ? "没有该厨师" : mayBuy(p.get("loginId"), cook, p.get("reservedTime"));
			if (refusal != null) {
				return Store.statusAnswer(403, refusal);
			}
			JSONObject cart = cart(p);
			if (cart != null && !cart.getString("cookId").equals(cook.getString("loginId"))) {
				return Store.statusAnswer(409, "购物车中已有其他厨师的菜品，请先清空购物车");
			}
			if (cart != null && !cart.getString("addTime").equals(p.get("reservedTime"))) {
				return Store.statusAnswer(409, "购物车中已有" + cart.getString("addTime") + "的菜品，一次只能预订一天");
			}
			return Store.ok("success");
		});
		StubServer.route("setCartFood", p -> {
			JSONObject cook = cook(p.get("mediaId"), p.get("cookId"));
			JSONObject dish = Store.find(kitchen().getJSONArray("dishes"), "foodSku", p.get("foodSku"));
			if (cook == null || dish == null || !dish.getString("cookId").equals(cook.getString("loginId"))) {
				return Store.statusAnswer(404, "没有该菜品");
			}
			String day = "0".equals(p.get("isReserved")) ? workDays().get(0)[0] : p.get("reservedTime");
			String refusal = mayBuy(p.get("loginId"), cook, day);
			if (refusal != null) {
				return Store.statusAnswer(403, refusal);
			}
			if (dish.getInt("salesStatus") != 0) {
				return Store.statusAnswer(403, "该商品已下架");
			}
			if (!servedOn(dish, day)) {
				return Store.statusAnswer(403, "该菜品当天不供应");
			}
			JSONObject cart = cart(p);
			if (cart == null || !cart.getString("cookId").equals(cook.getString("loginId"))
					|| !cart.getString("addTime").equals(day)) {
				// 一个购物车只放一位厨师一天的菜：换厨师或换日子就清掉原来的菜
				cart = new JSONObject().put("cookId", cook.getString("loginId")).put("addTime", day)
						.put("isReserved", p.get("isReserved")).put("lines", new JSONArray());
			}
			JSONArray lines = cart.getJSONArray("lines");
			JSONObject line = Store.find(lines, "foodSku", dish.getString("foodSku"));
			int nums = (line == null ? 0 : line.getInt("buyNums")) + ("-1".equals(p.get("count")) ? -1 : 1);
			if (line == null && nums < 0) {
				return Store.statusAnswer(404, "购物车中没有该菜品");
			}
			if (nums > dish.getInt("foodStock")) {
				return Store.statusAnswer(409, "库存不足");
			}
			if (dish.optInt("maxNums") > 0 && nums > dish.getInt("maxNums")) {
				return Store.statusAnswer(409, "每单限购" + dish.getInt("maxNums") + "份");
			}
			if (line == null) {
				line = new JSONObject().put("foodSku", dish.getString("foodSku"));
				lines.put(line);
			}
			line.put("buyNums", nums);
			if (nums == 0) {
				remove(lines, line);
			}
			putCart(p, lines.length() == 0 ? null : cart);
			return Store.ok("success");
		});
		StubServer.route("getSessionCart", p -> {
			JSONObject cart = cart(p);
			if (cart == null) {
				return Store.ok(JSONObject.NULL);
			}
			JSONObject cook = cook(p.get("mediaId"), cart.getString("cookId"));
			JSONArray foods = new JSONArray();
			JSONArray lines = cart.getJSONArray("lines");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject dish = dish(lines.getJSONObject(i));
				foods.put(new JSONObject().put("foodId", dish.getInt("id")).put("foodSku", dish.getString("foodSku"))
						.put("foodName", dish.getString("dishName")).put("price", dish.getDouble("price"))
						.put("foodPhoto", PIC + "food/" + dish.getInt("id") + ".png")
						.put("foodStock", dish.getInt("foodStock")).put("buyNums", lines.getJSONObject(i).getInt("buyNums")));
			}
			JSONObject result = new JSONObject();
			result.put("cookId", cook.getLong("loginId"));
			result.put("kitchenName", cook.getString("kitchenName"));
			result.put("address", cook.getString("address"));
			result.put("cookPhoto", PIC + "cook/" + cook.getString("loginId") + ".png");
			result.put("vinuxcareScale", detail(cook, "vinuxcareScale"));
			result.put("addTime", cart.getString("addTime"));
			result.put("foodBoList", foods);
			return Store.ok(result);
		});
		StubServer.route("delFoodByFoodSku", p -> {
			JSONObject cart = cart(p);
			JSONObject line = cart == null ? null : Store.find(cart.getJSONArray("lines"), "foodSku", p.get("foodSku"));
			if (line == null) {
				return Store.statusAnswer(404, "购物车中没有该菜品");
			}
			remove(cart.getJSONArray("lines"), line);
			putCart(p, cart.getJSONArray("lines").length() == 0 ? null : cart);
			return Store.ok("success");
		});
		StubServer.route("clearCart", p -> {
			putCart(p, null);
			return Store.ok("success");
		});
		StubServer.route("confirmSelection", p -> {
			JSONObject cart = cart(p);
			if (cart == null) {
				return Store.statusAnswer(404, "购物车中没有菜品");
			}
			JSONArray shortage = shortage(cart);
			return Store.ok(shortage.length() == 0 ? JSONObject.NULL : shortage);
		});
		StubServer.route("getLastAddress", p -> {
			Object last = kitchen().getJSONObject("lastAddress").opt(String.valueOf(p.get("loginId")));
			return Store.ok(last == null ? JSONObject.NULL : last);
		});
		StubServer.route("getHouseAddress", p -> {
			JSONObject community = community(p.get("mediaId"));
			return community == null ? Store.statusAnswer(404, "该社区没有樱桃屋") : Store.ok(community.getString("houseAddress"));
		});
		StubServer.route("getCookInfoMap", p -> {
			JSONObject cook = cook(p.get("mediaId"), p.get("loginId"));
			if (cook == null) {
				return Store.statusAnswer(404, "没有该厨师");
			}
			String day = "0".equals(p.get("foodType")) ? workDays().get(0)[0] : p.get("reserveTime");
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String now = new SimpleDateFormat("HH:mm").format(new Date());
			JSONArray slots = new JSONArray();
			JSONArray all = new JSONArray(detail(cook, "slots"));
			for (int i = 0; i < all.length(); i++) {
				// 当天只剩还没开始的时段
				if (!day.equals(today) || all.getString(i).compareTo(now) > 0) {
					slots.put(all.getString(i));
				}
			}
			return Store.ok(new JSONObject().put("deliveryTime", slots).put("reserveDate", day));
		});
		StubServer.route("saveShipping", p -> {
			JSONObject cart = cart(p);
			if (cart == null) {
				return Store.statusAnswer(404, "购物车中没有菜品");
			}
			JSONObject cook = cook(p.get("mediaId"), cart.getString("cookId"));
			if (!("," + detail(cook, "serviceType") + ",").contains("," + p.get("type") + ",")) {
				return Store.statusAnswer(400, "厨师不提供该送取餐方式");
			}
			for (String field : new String[] { "linkman", "mobile", "address", "shippingTime" }) {
				if (p.get(field) == null || p.get(field).trim().isEmpty()) {
					return Store.statusAnswer(400, "请填写完整的送取餐信息");
				}
			}
			if (!p.get("mobile").trim().matches("1\\d{10}")) {
				return Store.statusAnswer(400, "手机号码格式不正确");
			}
			JSONObject shipping = new JSONObject();
			for (String field : new String[] { "type", "linkman", "mobile", "address", "message", "shippingTime" }) {
				shipping.put(field, p.containsKey(field) ? p.get(field) : "");
			}
			cart.put("shipping", shipping);
			JSONObject last = kitchen().getJSONObject("lastAddress");
			JSONObject old = last.optJSONObject(p.get("loginId"));
			last.put(p.get("loginId"), new JSONObject().put("linkman", p.get("linkman")).put("mobile", p.get("mobile"))
					.put("address", "0".equals(p.get("type")) || old == null ? p.get("address") : old.getString("address")));
			return Store.ok("success");
		});
		StubServer.route("buildCartInfo", p -> {
			JSONObject cart = cart(p);
			if (cart == null) {
				return Store.statusAnswer(404, "购物车中没有菜品");
			}
			if (!cart.has("shipping")) {
				return Store.statusAnswer(400, "请先填写送取餐信息");
			}
			if (shortage(cart).length() > 0) {
				return Store.statusAnswer(409, "库存不足,请修改菜品数量后重试");
			}
			JSONArray lines = cart.getJSONArray("lines");
			JSONArray items = new JSONArray();
			for (int i = 0; i < lines.length(); i++) {
				JSONObject dish = dish(lines.getJSONObject(i));
				int nums = lines.getJSONObject(i).getInt("buyNums");
				dish.put("foodStock", dish.getInt("foodStock") - nums);
				items.put(new JSONArray().put(dish.getInt("id")).put(nums));
			}
			JSONObject order = new JSONObject();
			order.put("ordersNo", Store.nextId("K"));
			order.put("userId", p.get("loginId"));
			order.put("mediaId", p.get("mediaId"));
			order.put("cookId", cart.getString("cookId"));
			order.put("items", items);
			order.put("status", 1);
			order.put("payStatus", 0);
			order.put("serviceStatus", 0);
			order.put("createTime", System.currentTimeMillis());
			order.put("shipping", cart.getJSONObject("shipping"));
			fill(order);
			JSONObject cook = cook(p.get("mediaId"), cart.getString("cookId"));
			cook.put("salesCount", cook.optInt("salesCount") + count(lines));
			order.put("journalCode", Store.newDeal(p.get("loginId"), new JSONArray().put(order.getString("ordersNo")),
					order.getDouble("total")));
			kitchen().getJSONArray("orders").put(order);
			putCart(p, null);
			return Store.ok(new JSONObject().put("journalCode", order.getString("journalCode")).put("ordersNo",
					order.getString("ordersNo")));
		});
		StubServer.route("getOrderList", p -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject order : orders()) {
				if (!order.getString("userId").equals(p.get("loginId"))) {
					continue;
				}
				if (order.getInt("payStatus") == 0 && order.getInt("serviceStatus") == 0
						&& System.currentTimeMillis() > order.getLong("payEndTime")) {
					order.put("serviceStatus", 13);// 超时未付款，订单过期
				}
				boolean running = order.getInt("serviceStatus") == 0 && order.getInt("status") < 6;
				boolean past = order.getInt("serviceStatus") != 0;
				boolean done = order.getInt("serviceStatus") == 0 && order.getInt("status") == 6;
				String type = p.get("type");
				if ("0".equals(type) && running || "1".equals(type) && past || "2".equals(type) && done) {
					found.add(order);
				}
			}
			found.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
			JSONObject result = new JSONObject();
			result.put("totalCount", found.size());
			result.put("list", page(found, p));
			return Store.ok(result);
		});
		StubServer.route("getOrderDetail", p -> {
			JSONObject order = order(p.get("ordersNo"));
			return order == null ? Store.statusAnswer(404, "没有该订单") : Store.ok(new JSONObject().put("order", order));
		});
		StubServer.route("getPayInfo", p -> {
			JSONObject order = order(p.get("ordersNo"));
			if (order == null) {
				return Store.statusAnswer(404, "没有该订单");
			}
			if (order.getInt("payStatus") != 0) {
				return Store.statusAnswer(400, "订单已支付");
			}
			if (order.getInt("serviceStatus") != 0 || System.currentTimeMillis() > order.getLong("payEndTime")) {
				return Store.statusAnswer(400, "订单已过期");
			}
			if (Store.deal(order.optString("journalCode")) == null) {
				order.put("journalCode", Store.newDeal(order.getString("userId"),
						new JSONArray().put(order.getString("ordersNo")), order.getDouble("total")));
			}
			return Store.ok(new JSONObject().put("journalCode", order.getString("journalCode")));
		});
		StubServer.route("getUserInfo", p -> {
			JSONObject user = Store.userById(p.get("loginId"));
			if (user == null) {
				return Store.statusAnswer(404, "没有该用户");
			}
			JSONObject result = new JSONObject();
			String nickname = user.getString("nickname");
			result.put("nickname", nickname.isEmpty() ? user.getString("userName") : nickname);
			result.put("fundScale", kitchen().getString("fundScale"));
			result.put("headPhoto", PIC + user.getString("avatar"));
			return Store.ok(result);
		});
	}

	static JSONObject kitchen() {
		return Store.section("kitchen");
	}

	/** The next four work days from today: {yyyy-MM-dd, 周X}. */
	static List<String[]> workDays() {
		List<String[]> days = new ArrayList<String[]>();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		while (days.size() < 4) {
			int week = c.get(Calendar.DAY_OF_WEEK);
			if (week != Calendar.SATURDAY && week != Calendar.SUNDAY) {
				days.add(new String[] { format.format(c.getTime()), WEEKS[week - 1] });
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	static boolean servedOn(JSONObject dish, String day) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
		return ("," + dish.getString("weeks") + ",").contains("," + (c.get(Calendar.DAY_OF_WEEK) - 1) + ",");
	}

	/** Why this buyer may not buy from this cook on this day, or null. */
	static String mayBuy(String loginId, JSONObject cook, String day) throws JSONException {
		if (cook.getString("loginId").equals(loginId)) {
			return "厨师不可以购买自己的菜品";
		}
		if (cook.getInt("operateStatus") != 0) {
			return "厨房休息中";
		}
		for (String[] d : workDays()) {
			if (d[0].equals(day)) {
				return null;
			}
		}
		return "只能预订最近四个工作日的菜品";
	}

	static JSONObject community(String mediaId) throws JSONException {
		return Store.find(kitchen().getJSONArray("communities"), "mediaId", mediaId);
	}

	static List<JSONObject> cooksOf(String mediaId) throws JSONException {
		List<JSONObject> cooks = new ArrayList<JSONObject>();
		JSONArray all = kitchen().getJSONArray("cooks");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("mediaId").equals(mediaId)) {
				cooks.add(all.getJSONObject(i));
			}
		}
		return cooks;
	}

	static JSONObject cook(String mediaId, String loginId) throws JSONException {
		JSONObject cook = Store.find(kitchen().getJSONArray("cooks"), "loginId", loginId);
		return cook != null && cook.getString("mediaId").equals(mediaId) ? cook : null;
	}

	/** A detail of the cook, or the seed's default for every cook. */
	static String detail(JSONObject cook, String name) throws JSONException {
		Object value = cook.has(name) ? cook.get(name) : kitchen().getJSONObject("cookDefaults").get(name);
		return value.toString();
	}

	static JSONObject cookView(JSONObject cook) throws JSONException {
		JSONObject view = new JSONObject();
		String id = cook.getString("loginId");
		view.put("loginId", cook.getLong("loginId"));
		for (String field : new String[] { "kitchenName", "address", "adeptStyle" }) {
			view.put(field, cook.getString(field));
		}
		view.put("operateStatus", cook.getInt("operateStatus"));
		view.put("salesCount", cook.optInt("salesCount"));
		for (String field : new String[] { "workTime", "deliveryTime", "serviceType" }) {
			view.put(field, detail(cook, field));
		}
		view.put("cookPhoto", PIC + "cook/" + id + ".png");
		view.put("kitchenPhoto", PIC + "kitchen/" + id + ".png");
		view.put("healthPhoto", PIC + "health/" + id + ".png");
		view.put("tablePhoto", PIC + "table/" + id + ".png");
		return view;
	}

	static List<JSONObject> dishesOf(JSONObject cook) throws JSONException {
		List<JSONObject> dishes = new ArrayList<JSONObject>();
		JSONArray all = kitchen().getJSONArray("dishes");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("cookId").equals(cook.getString("loginId"))) {
				dishes.add(all.getJSONObject(i));
			}
		}
		return dishes;
	}

	static JSONObject dish(JSONObject line) throws JSONException {
		return Store.find(kitchen().getJSONArray("dishes"), "foodSku", line.getString("foodSku"));
	}

	static JSONObject dishView(JSONObject dish, JSONObject cook) throws JSONException {
		JSONObject view = new JSONObject();
		view.put("id", dish.getInt("id"));
		view.put("foodSku", dish.getString("foodSku"));
		view.put("dishName", dish.getString("dishName"));
		view.put("price", dish.getDouble("price"));
		view.put("foodPhoto", PIC + "food/" + dish.getInt("id") + ".png");
		view.put("vinuxcareScale", detail(cook, "vinuxcareScale"));
		view.put("foodStock", dish.getInt("foodStock"));
		view.put("maxNums", dish.optInt("maxNums"));
		view.put("salesStatus", dish.getInt("salesStatus"));
		return view;
	}

	static JSONObject cart(Map<String, String> p) throws JSONException {
		return kitchen().getJSONObject("carts").optJSONObject(p.get("loginId") + "/" + p.get("mediaId"));
	}

	static void putCart(Map<String, String> p, JSONObject cart) throws JSONException {
		String key = p.get("loginId") + "/" + p.get("mediaId");
		if (cart == null) {
			kitchen().getJSONObject("carts").remove(key);
		} else {
			kitchen().getJSONObject("carts").put(key, cart);
		}
	}

	/** The cart lines that cannot be had: taken off sale or more than the stock. */
	static JSONArray shortage(JSONObject cart) throws JSONException {
		JSONArray shortage = new JSONArray();
		JSONArray lines = cart.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject dish = dish(lines.getJSONObject(i));
			int nums = lines.getJSONObject(i).getInt("buyNums");
			if (dish.getInt("salesStatus") != 0 || nums > dish.getInt("foodStock")) {
				shortage.put(new JSONObject().put("foodSku", dish.getString("foodSku"))
						.put("foodName", dish.getString("dishName")).put("buyNums", nums)
						.put("foodStock", dish.getInt("foodStock")));
			}
		}
		return shortage;
	}

	static int count(JSONArray lines) throws JSONException {
		int count = 0;
		for (int i = 0; i < lines.length(); i++) {
			count += lines.getJSONObject(i).getInt("buyNums");
		}
		return count;
	}

	static void remove(JSONArray array, JSONObject element) {
		for (int i = 0; i < array.length(); i++) {
			if (array.opt(i) == element) {
				array.remove(i);
				return;
			}
		}
	}

	/** Every order, each filled out in the shape the order screens read (seed orders on first use). */
	static List<JSONObject> orders() throws Exception {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		JSONArray all = kitchen().getJSONArray("orders");
		for (int i = 0; i < all.length(); i++) {
			JSONObject order = all.getJSONObject(i);
			if (!order.has("total")) {
				fill(order);
			}
			orders.add(order);
		}
		return orders;
	}

	static JSONObject order(String ordersNo) throws Exception {
		for (JSONObject order : orders()) {
			if (order.getString("ordersNo").equals(ordersNo)) {
				return order;
			}
		}
		return null;
	}

	/**
	 * Prices an order from its items [[foodId, number], ...] and gives it the fields the screens
	 * read. A seed order gives daysAgo instead of createTime, and takes the buyer's last address.
	 */
	static void fill(JSONObject order) throws Exception {
		if (!order.has("createTime")) {
			order.put("createTime", System.currentTimeMillis() - order.optLong("daysAgo") * 24L * 3600 * 1000);
		}
		JSONObject cook = Store.find(kitchen().getJSONArray("cooks"), "loginId", order.getString("cookId"));
		JSONArray items = order.getJSONArray("items");
		JSONArray itemList = new JSONArray();
		double total = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject dish = Store.find(kitchen().getJSONArray("dishes"), "id", items.getJSONArray(i).getString(0));
			int number = items.getJSONArray(i).getInt(1);
			total += dish.getDouble("price") * number;
			itemList.put(new JSONObject().put("title", dish.getString("dishName")).put("price", dish.getDouble("price"))
					.put("number", number).put("imageUrl", PIC + "food/" + dish.getInt("id") + ".png"));
		}
		JSONObject shipping = order.optJSONObject("shipping");
		if (shipping == null) {
			JSONObject last = kitchen().getJSONObject("lastAddress").getJSONObject(order.getString("userId"));
			shipping = new JSONObject().put("type", "0").put("address", last.getString("address"))
					.put("shippingTime", "今日即食  11:30-12:00").put("message", "");
		}
		JSONObject other = new JSONObject();
		other.put("送取餐要求", SERVICES[Integer.parseInt(shipping.getString("type"))]);
		other.put("送取餐时间", shipping.getString("shippingTime"));
		if (!shipping.optString("message").isEmpty()) {
			other.put("给厨师留言", shipping.getString("message"));
		}
		order.put("saleName", cook.getString("kitchenName"));
		order.put("otherUrl", PIC + "cook/" + cook.getString("loginId") + ".png");
		order.put("total", Math.round(total * 100) / 100.0);
		order.put("ordersItemList", itemList);
		order.put("ordersAddress", new JSONObject().put("detailsAddress", shipping.getString("address")).put("other", other));
		order.put("payEndTime", order.getLong("createTime") + 24L * 3600 * 1000);
	}

	static JSONArray page(List<JSONObject> all, Map<String, String> p) {
		int pageNo = Math.max(1, Integer.parseInt(p.get("pageNo")));
		return new JSONArray(Store.page(all, pageNo, Integer.parseInt(p.get("pageSize"))));
	}
}
