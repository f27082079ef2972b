/*
 * The backend stand-in's state (see StubServer): everything lives in memory, seeded from
 * stubs/seed.json. Endpoints run one at a time (StubServer holds the lock of this class).
 * Shared here: users, the mall carts, the mall orders and the deals (journalCodes) that the
 * pay hub serves for the mall, the kitchen and the top-ups. Each area keeps its own part of
 * the seed in its section.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	public static JSONObject seed;
	/** Mall cart lines by userId, each in the shape of a getCartInfo item plus saleName and sellerId. */
	private static final Map<String, List<JSONObject>> carts = new HashMap<String, List<JSONObject>>();
	/** Mall orders of every user, each in the shape that the user centre lists, plus userId and journalCode. */
	public static final List<JSONObject> orders = new ArrayList<JSONObject>();
	private static final Map<String, JSONObject> deals = new HashMap<String, JSONObject>();
	private static long counter = 1000;

	public static String dir() {
		return System.getProperty("backend.stub.dir", "stubs");
	}

	static synchronized void load() {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get(dir(), "seed.json")), StandardCharsets.UTF_8));
			JSONArray seedOrders = seed.optJSONArray("orders");
			for (int i = 0; seedOrders != null && i < seedOrders.length(); i++) {
				orders.add(seedOrders.getJSONObject(i));
			}
			JSONObject seedCarts = seed.optJSONObject("carts");
			if (seedCarts != null) {
				for (java.util.Iterator<String> it = seedCarts.keys(); it.hasNext();) {
					String userId = it.next();
					JSONArray lines = seedCarts.getJSONArray(userId);
					for (int i = 0; i < lines.length(); i++) {
						cart(userId).add(lines.getJSONObject(i));
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the seed " + dir() + "/seed.json", e);
		}
	}

	/** The seed's section of one area ("mall", "cartpay", "kitchen", "topup", "center", "app"). */
	public static JSONObject section(String name) {
		JSONObject s = seed.optJSONObject(name);
		return s != null ? s : new JSONObject();
	}

	public static JSONObject user(String loginName) throws JSONException {
		return find(seed.getJSONArray("users"), "loginName", loginName);
	}

	public static JSONObject userById(String userId) throws JSONException {
		return find(seed.getJSONArray("users"), "userId", userId);
	}

	/** The object of the array whose field (compared as text) equals value, or null. */
	public static JSONObject find(JSONArray array, String field, String value) throws JSONException {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			if (o.optString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	public static List<JSONObject> cart(String userId) {
		List<JSONObject> lines = carts.get(userId);
		if (lines == null) {
			lines = new ArrayList<JSONObject>();
			carts.put(userId, lines);
		}
		return lines;
	}

	/** A new deal to pay: the pay hub (getPayTypeInfo) serves it by its journalCode. */
	public static String newDeal(String userId, JSONArray orderNos, double amount) throws JSONException {
		String journalCode = nextId("JC");
		JSONObject deal = new JSONObject();
		deal.put("journalCode", journalCode);
		deal.put("userId", userId);
		deal.put("orderNos", orderNos);
		deal.put("amount", amount);
		deal.put("closeTime", System.currentTimeMillis() + 24L * 3600 * 1000);
		deals.put(journalCode, deal);
		return journalCode;
	}

	public static JSONObject deal(String journalCode) {
		return deals.get(journalCode);
	}

	/** Page page (from 1) of pageSize rows; empty before the first row or past the last. */
	public static List<JSONObject> page(List<JSONObject> all, int page, int pageSize) {
		int from = (page - 1) * pageSize;
		return from < 0 || from >= all.size() ? new ArrayList<JSONObject>()
				: all.subList(from, Math.min(all.size(), from + pageSize));
	}

	public static String nextId(String prefix) {
		return prefix + (++counter);
	}

	/** The common answer {"status":200,"message":"成功","result":result}. */
	public static JSONObject ok(Object result) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("status", 200);
		o.put("message", "成功");
		o.put("result", result);
		return o;
	}

	/** An answer of status and message alone, {"status":status,"message":message}: a refusal, or a success with nothing to return. */
	public static JSONObject statusAnswer(int status, String message) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("status", status);
		o.put("message", message);
		return o;
	}
}
