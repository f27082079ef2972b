/*
 * Backend stand-in (see StubServer): the endpoints of mall browsing: goods, categories, carousel, stock, details, adding to the cart.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seed section "mall": sellers, categories (flat, by parentId), products and the carousel.
 * A product sells in SKUs, one per existing combination of attribute values. A SKU's productPk is
 * "sellerId_productId_catalogId_0" followed by its value ids in descending order ("_"-joined), the
 * form in which the app builds it after a choice. A SKU with "stock" is kept in a warehouse
 * (stock status "0"); one without is always available (stock status "3").
 */
public class MallApi {
	static final String PICTURES = "http://127.0.0.1:" + StubServer.PORT + "/pic/";

	static void register() {
		StubServer.route("getMainList", MallApi::mainList);
		StubServer.route("getShuffling", MallApi::shuffling);
		StubServer.route("getCategory", p -> Store.ok(categoryTree(0, 1)));
		StubServer.route("getStockInfo", MallApi::stockInfo);
		StubServer.route("getDetail", MallApi::detail);
		StubServer.route("addTrolley", MallApi::addTrolley);
		StubServer.route("getProDesInfo", MallApi::proDesInfo);
	}

	static JSONObject mall() {
		return Store.section("mall");
	}

	static JSONArray products() throws JSONException {
		return mall().getJSONArray("products");
	}

	static JSONObject category(int id) throws JSONException {
		return Store.find(mall().getJSONArray("categories"), "id", id + "");
	}

	/** The nodes under parentId, each with its children (level 3 has none). */
	static JSONArray categoryTree(int parentId, int lev) throws JSONException {
		JSONArray all = mall().getJSONArray("categories");
		JSONArray nodes = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getInt("parentId") != parentId) {
				continue;
			}
			JSONObject node = new JSONObject();
			node.put("id", c.getInt("id"));
			node.put("parentId", parentId);
			node.put("catalogName", c.getString("catalogName"));
			node.put("status", 1);
			node.put("lev", lev);
			node.put("catalogType", 1);
			if (lev < 3) {
				node.put("children", categoryTree(c.getInt("id"), lev + 1));
			}
			nodes.put(node);
		}
		return nodes;
	}

	/** The category of a product and its ancestors. */
	static List<JSONObject> categoryChain(int catalogId) throws JSONException {
		List<JSONObject> chain = new ArrayList<JSONObject>();
		for (JSONObject c = category(catalogId); c != null; c = category(c.getInt("parentId"))) {
			chain.add(c);
		}
		return chain;
	}

	static String basePk(JSONObject product) throws JSONException {
		return product.getInt("sellerId") + "_" + product.getString("productId") + "_" + product.getInt("catalogId") + "_0";
	}

	static String pk(JSONObject product, JSONObject sku) throws JSONException {
		List<Integer> ids = valueIds(sku);
		Collections.sort(ids, Collections.reverseOrder());
		StringBuilder pk = new StringBuilder(basePk(product));
		for (int id : ids) {
			pk.append('_').append(id);
		}
		return pk.toString();
	}

	static List<Integer> valueIds(JSONObject sku) throws JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray values = sku.getJSONArray("values");
		for (int i = 0; i < values.length(); i++) {
			ids.add(values.getInt(i));
		}
		return ids;
	}

	static JSONObject product(String productId) throws JSONException {
		return Store.find(products(), "productId", productId);
	}

	/** The product named by the second part of a productPk. */
	static JSONObject productOfPk(String productPk) throws JSONException {
		String[] parts = productPk == null ? new String[0] : productPk.split("_");
		return parts.length < 4 ? null : product(parts[1]);
	}

	/** The SKU whose value ids are the ones after the fourth part of productPk, or null. */
	static JSONObject sku(JSONObject product, String productPk) throws JSONException {
		String[] parts = productPk.split("_");
		if (parts.length < 4) {
			return null;
		}
		List<Integer> wanted = new ArrayList<Integer>();
		for (int i = 4; i < parts.length; i++) {
			try {
				wanted.add(Integer.parseInt(parts[i]));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		Collections.sort(wanted);
		JSONArray skus = product.getJSONArray("skus");
		for (int i = 0; i < skus.length(); i++) {
			List<Integer> ids = valueIds(skus.getJSONObject(i));
			Collections.sort(ids);
			if (ids.equals(wanted)) {
				return skus.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject firstSku(JSONObject product) throws JSONException {
		return product.getJSONArray("skus").getJSONObject(0);
	}

	static double salePrice(JSONObject sku) throws JSONException {
		return sku.getDouble("salePrice");
	}

	static double marketPrice(JSONObject product, JSONObject sku) throws JSONException {
		return sku.optDouble("marketPrice", product.getDouble("marketPrice"));
	}

	/** The names of a SKU's values, attribute by attribute: attrName -> value name. */
	static JSONObject valueNames(JSONObject product, JSONObject sku) throws JSONException {
		JSONObject names = new JSONObject();
		JSONArray attrs = product.optJSONArray("attrs");
		List<Integer> ids = valueIds(sku);
		for (int i = 0; attrs != null && i < attrs.length(); i++) {
			JSONArray values = attrs.getJSONObject(i).getJSONArray("values");
			for (int j = 0; j < values.length(); j++) {
				if (ids.contains(values.getJSONObject(j).getInt("id"))) {
					names.put(attrs.getJSONObject(i).getString("attrName"), values.getJSONObject(j).getString("name"));
				}
			}
		}
		return names;
	}

	/** The product's title, followed by the chosen values when it has attributes. */
	static String title(JSONObject product, JSONObject sku) throws JSONException {
		StringBuilder title = new StringBuilder(product.getString("title"));
		JSONObject names = valueNames(product, sku);
		for (java.util.Iterator<String> it = names.keys(); it.hasNext();) {
			title.append(' ').append(names.getString(it.next()));
		}
		return title.toString();
	}

	/**
	 * Goods on sale: catalogIdSel.value keeps the category and everything below it, keyWordSel.value
	 * matches the title or the name of the category or one above it; sortFiled orders by sales,
	 * saleTime, salePrice or fund, asc or desc; page (from 1) and pageSize cut the page.
	 */
	static Object mainList(Map<String, String> p) throws Exception {
		String catalogId = new JSONObject(p.get("catalogIdSel")).optString("value");
		String keyWord = new JSONObject(p.get("keyWordSel")).optString("value").trim();
		JSONObject sort = new JSONObject(p.get("sortFiled"));
		final String field = sort.optString("sortField", "sales");
		final boolean desc = !"asc".equals(sort.optString("order"));
		int page = Integer.parseInt(p.get("page"));
		int pageSize = Integer.parseInt(p.get("pageSize"));

		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = products();
		for (int i = 0; i < all.length(); i++) {
			JSONObject product = all.getJSONObject(i);
			List<JSONObject> chain = categoryChain(product.getInt("catalogId"));
			boolean inCatalog = "".equals(catalogId);
			boolean matches = "".equals(keyWord) || product.getString("title").contains(keyWord);
			for (JSONObject c : chain) {
				inCatalog |= c.getString("id").equals(catalogId);
				matches |= c.getString("catalogName").contains(keyWord);
			}
			if (inCatalog && matches) {
				found.add(product);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				try {
					int c = "saleTime".equals(field) ? a.getString("saleTime").compareTo(b.getString("saleTime"))
							: Double.compare(sortValue(a, field), sortValue(b, field));
					if (c == 0) {
						c = a.getString("productId").compareTo(b.getString("productId"));
					}
					return desc ? -c : c;
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});

		JSONArray list = new JSONArray();
		for (JSONObject product : Store.page(found, page, pageSize)) {
			JSONObject sku = firstSku(product);
			JSONObject item = new JSONObject();
			item.put("productId", product.getString("productId"));
			item.put("productPk", pk(product, sku));
			item.put("title", product.getString("title"));
			item.put("minelioCare", product.getDouble("fund"));
			item.put("price", salePrice(sku));
			item.put("markerPrice", marketPrice(product, sku));
			item.put("imgUrl", PICTURES + product.getJSONArray("pics").getString(0));
			list.put(item);
		}
		JSONObject result = new JSONObject();
		result.put("products", list);
		result.put("total", found.size());
		return Store.ok(result);
	}

	static double sortValue(JSONObject product, String field) throws JSONException {
		if ("salePrice".equals(field)) {
			return salePrice(firstSku(product));
		}
		return product.getDouble("fund".equals(field) ? "fund" : "sales");
	}

	/** The carousel of a community; a page tied to a product names it and its first SKU. */
	static Object shuffling(Map<String, String> p) throws Exception {
		JSONArray pages = mall().getJSONArray("shuffling");
		JSONArray list = new JSONArray();
		for (int i = 0; i < pages.length(); i++) {
			JSONObject page = pages.getJSONObject(i);
			if (!page.getString("mediaId").equals(p.get("mediaId"))) {
				continue;
			}
			JSONObject product = product(page.optString("productId"));
			JSONObject item = new JSONObject();
			item.put("imgPath", PICTURES + page.getString("imgPath"));
			item.put("mediaId", page.getString("mediaId"));
			item.put("tempType", page.optString("tempType", "1"));
			item.put("detailUrl", page.optString("detailUrl"));
			item.put("productId", product == null ? "" : product.getString("productId"));
			item.put("productPk", product == null ? "" : pk(product, firstSku(product)));
			item.put("sellerId", product == null ? "" : product.getInt("sellerId") + "");
			list.put(item);
		}
		JSONObject result = new JSONObject();
		result.put("dataList", list);
		return Store.ok(result);
	}

	static Object stockInfo(Map<String, String> p) throws Exception {
		JSONObject product = productOfPk(p.get("productPk"));
		JSONObject sku = product == null ? null : sku(product, p.get("productPk"));
		if (sku == null) {
			return Store.statusAnswer(404, "没有该商品");
		}
		JSONObject data = new JSONObject();
		JSONArray stores = new JSONArray();
		if (sku.has("stock")) {
			JSONObject store = new JSONObject();
			store.put("stockNum", sku.getInt("stock") + "");
			store.put("wareHouseId", "W" + product.getInt("sellerId"));
			stores.put(store);
			data.put("status", "0");
		} else {
			data.put("status", "3");
		}
		data.put("data", stores);
		JSONObject result = new JSONObject();
		result.put("onSale", product.optInt("onSale", 0));
		result.put("data", data);
		return Store.ok(result);
	}

	/** A product as the SKU of productPk: a combination of values with no SKU answers 500. */
	static Object detail(Map<String, String> p) throws Exception {
		JSONObject product = product(p.get("productId"));
		if (product == null) {
			return Store.statusAnswer(404, "没有该商品");
		}
		JSONObject sku = sku(product, p.get("productPk"));
		if (sku == null) {
			return Store.statusAnswer(500, "暂无该属性组合的商品");
		}
		JSONObject seller = Store.find(mall().getJSONArray("sellers"), "sellerId", product.getInt("sellerId") + "");
		JSONObject result = new JSONObject();
		result.put("title", title(product, sku));
		result.put("code", product.getString("code"));
		result.put("sellerId", product.getInt("sellerId"));
		result.put("fund", product.getDouble("fund"));
		JSONObject sellerInfo = new JSONObject();
		sellerInfo.put("sellerName", seller.getString("sellerName"));
		sellerInfo.put("sellerNickName", seller.getString("sellerNickName"));
		result.put("sellerInfo", sellerInfo);
		JSONObject prices = new JSONObject();
		prices.put("marketPrice", marketPrice(product, sku));
		prices.put("salePrice", salePrice(sku));
		result.put("proPriceList", prices);
		JSONArray pics = new JSONArray();
		JSONArray paths = product.getJSONArray("pics");
		for (int i = 0; i < paths.length(); i++) {
			pics.put(new JSONObject().put("thumb1", paths.getString(i)));
		}
		result.put("proPicList", pics);
		JSONArray attrInfo = new JSONArray();
		JSONArray attrs = product.optJSONArray("attrs");
		List<Integer> chosen = valueIds(sku);
		for (int i = 0; attrs != null && i < attrs.length(); i++) {
			JSONObject attr = attrs.getJSONObject(i);
			JSONArray values = attr.getJSONArray("values");
			JSONObject info = new JSONObject();
			info.put("attrId", attr.getInt("attrId"));
			info.put("attrName", attr.getString("attrName"));
			info.put("attrValueInfo", values);
			for (int j = 0; j < values.length(); j++) {
				if (chosen.contains(values.getJSONObject(j).getInt("id"))) {
					info.put("checked", values.getJSONObject(j).getInt("id"));
				}
			}
			attrInfo.put(info);
		}
		result.put("attrInfo", attrInfo);
		return Store.ok(result);
	}

	/**
	 * Adds num of the SKU to the user's cart (one line per SKU). More than the warehouse holds, with
	 * what the cart has already, is refused with result.status false.
	 */
	static Object addTrolley(Map<String, String> p) throws Exception {
		String userId = p.get("userId");
		JSONObject product = product(p.get("productId"));
		JSONObject sku = product == null ? null : sku(product, p.get("productPk"));
		int num = Integer.parseInt(p.get("num"));
		if (Store.userById(userId) == null || sku == null || num < 1) {
			return Store.statusAnswer(500, "加入购物车失败");
		}
		String productPk = pk(product, sku);
		List<JSONObject> cart = Store.cart(userId);
		JSONObject line = null;
		for (JSONObject l : cart) {
			if (l.optString("productPk").equals(productPk)) {
				line = l;
			}
		}
		int had = line == null ? 0 : line.getInt("number");
		boolean added = !sku.has("stock") || had + num <= sku.getInt("stock");
		if (added && line == null) {
			JSONObject seller = Store.find(mall().getJSONArray("sellers"), "sellerId", product.getInt("sellerId") + "");
			line = new JSONObject();
			line.put("cartId", Store.nextId("C"));
			line.put("userId", userId);
			line.put("saleName", seller.getString("sellerName"));
			line.put("sellerId", product.getInt("sellerId") + "");
			line.put("title", title(product, sku));
			line.put("nowPrice", salePrice(sku));
			line.put("number", 0);
			line.put("imageUrl", PICTURES + product.getJSONArray("pics").getString(0));
			line.put("goodsUrl", "/mall/detail?mediaId=" + p.get("mediaId") + "&productId=" + product.getString("productId")
					+ "&productPk=" + productPk);
			line.put("goodsInfo", valueNames(product, sku).toString());
			line.put("productId", product.getString("productId"));
			line.put("productPk", productPk);
			cart.add(line);
		}
		if (added) {
			line.put("number", had + num);
		}
		double toPay = 0;
		for (JSONObject l : cart) {
			toPay += l.getDouble("nowPrice") * l.getInt("number");
		}
		JSONObject result = new JSONObject();
		result.put("status", added);
		result.put("toPay", String.format(java.util.Locale.US, "%.2f", toPay));
		return Store.ok(result);
	}

	/** The HTML description of a product and its parameter rows. */
	static Object proDesInfo(Map<String, String> p) throws Exception {
		JSONObject product = productOfPk(p.get("productPk"));
		if (product == null) {
			return Store.statusAnswer(404, "没有该商品");
		}
		JSONArray attrList = new JSONArray();
		JSONArray params = product.getJSONArray("params");
		for (int i = 0; i < params.length(); i++) {
			attrList.put(new JSONObject().put("attr", params.getJSONArray(i)));
		}
		JSONObject result = new JSONObject();
		result.put("desc", product.getString("desc"));
		result.put("attrList", attrList);
		return Store.ok(result);
	}
}
