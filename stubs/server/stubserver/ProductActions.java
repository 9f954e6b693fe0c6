// Part of the server's replacement (stubs/server): the shop's products (lists, and details with
// their units, reviews and related products) and the search with its hot keys.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ProductActions {
	private final Data data;
	private final ShopActions shop;
	private final BranchActions branches;
	private final AccountActions accounts;

	ProductActions(Data data, ShopActions shop, BranchActions branches, AccountActions accounts) {
		this.data = data;
		this.shop = shop;
		this.branches = branches;
		this.accounts = accounts;
	}

	void register(Map<String, HaitaoServer.Action> actions) {
		actions.put("GetProductList", this::getProductList);
		actions.put("GetProduct", r -> {
			JSONObject product = data.find("products", "pid", r.get("pid"));
			return product == null ? Data.code(404) : Data.ok().put("product", productJson(product));
		});
		actions.put("GetProductDetailAll", this::getProductDetailAll);
		actions.put("GetSearchHotkeyList", r -> {
			// the most searched first
			List<JSONObject> hotkeys = data.rows("hotkeys");
			hotkeys.sort(Comparator.comparing(hotkey -> -Integer.parseInt(hotkey.optString("count", "0"))));
			return Data.ok().put("data", Data.array(hotkeys));
		});
		actions.put("GetSearch", this::getSearch);
		actions.put("GetBasketProduct", r -> {
			// one product per known puid, with that unit's puid and pu_* at the top level
			List<JSONObject> answer = new ArrayList<>();
			for (String puid : r.list("puids")) {
				JSONObject unit = data.find("product_units", "puid", puid);
				JSONObject product = unit == null ? null : data.find("products", "pid", unit.optString("pid"));
				if (product != null)
					answer.add(productJson(product, unit));
			}
			return Data.ok().put("data", Data.array(answer));
		});
	}

	/*
	 * cid 0 = all, a top category its whole group; type 1 cash, 2 points products (0 = both);
	 * search in p_name; disporder 1 by price, 3 by sales, else by pid
	 */
	private JSONObject getProductList(Request r) throws JSONException {
		List<JSONObject> products = new ArrayList<>();
		for (JSONObject product : data.rows("products"))
			if (ShopActions.inCategory(data, product.optString("cid"), r.get("cid"))
					&& (r.getInt("type") == 0 || product.optString("p_type").equals(r.get("type")))
					&& product.optString("p_name").contains(r.get("search").trim()))
				products.add(product);
		int disporder = r.getInt("disporder");
		if (disporder == 1)
			products.sort(Comparator.comparing(p -> Float.parseFloat(shop.defaultUnit(p.optString("pid")).optString("pu_price", "0"))));
		else if (disporder == 3)
			products.sort(Comparator.comparing(p -> -Integer.parseInt(p.optString("p_totalbuycount", "0"))));
		else
			products.sort(Comparator.comparing(p -> Integer.parseInt(p.optString("pid"))));
		List<JSONObject> answer = new ArrayList<>();
		for (JSONObject product : Data.page(products, r.getInt("first"), r.get("count").isEmpty() ? 100 : r.getInt("count")))
			answer.add(productJson(product));
		return Data.ok().put("data", Data.array(answer));
	}

	/*
	 * all the product's units; its reviews (rows of recommends with its pid), newest first; the
	 * other products of its category group, without their units
	 */
	private JSONObject getProductDetailAll(Request r) throws JSONException {
		JSONObject product = data.find("products", "pid", r.get("pid"));
		if (product == null)
			return Data.code(404);
		String pid = product.getString("pid");
		List<JSONObject> reviews = new ArrayList<>();
		for (JSONObject row : data.where("recommends", "pid", pid))
			reviews.add(branches.withUser(row));
		reviews.sort(Comparator.comparing(review -> -Long.parseLong(review.optString("updatetime", "0"))));
		List<JSONObject> related = new ArrayList<>();
		for (JSONObject other : data.rows("products"))
			if (!other.optString("pid").equals(pid) && ShopActions.sameGroup(data, other.optString("cid"), product.optString("cid")))
				related.add(productJson(other));
		return Data.ok().put("product_unit", Data.array(data.where("product_units", "pid", pid)))
				.put("product_recommend", Data.array(reviews)).put("product_related", Data.array(related));
	}

	/*
	 * the users (by name or nickname), branches (by b_name) and products (by p_name) that match;
	 * a search for a hot key raises its count
	 */
	private JSONObject getSearch(Request r) throws JSONException {
		String search = r.get("search").trim();
		JSONObject me = data.user(r);
		String viewer = me == null ? "" : me.getString("uid");
		List<JSONObject> users = new ArrayList<>(), found = new ArrayList<>(), products = new ArrayList<>();
		for (JSONObject user : data.rows("users"))
			if (user.optString("u_name").contains(search) || user.optString("u_nickname").contains(search))
				users.add(accounts.listUserJson(user, viewer));
		for (JSONObject branch : data.rows("branches"))
			if (BranchActions.matches(branch, search))
				found.add(branches.branchJson(branch, viewer));
		for (JSONObject product : data.rows("products"))
			if (product.optString("p_name").contains(search))
				products.add(productJson(product));
		JSONObject hotkey = data.find("hotkeys", "searchword", search);
		if (hotkey != null)
			hotkey.put("count", String.valueOf(Integer.parseInt(hotkey.optString("count", "0")) + 1));
		return Data.ok().put("users", Data.array(users)).put("branches", Data.array(found)).put("products", Data.array(products));
	}

	/** A product as lists show it: with its default unit's puid and pu_* at the top level. */
	JSONObject productJson(JSONObject product) throws JSONException {
		return productJson(product, shop.defaultUnit(product.getString("pid")));
	}

	JSONObject productJson(JSONObject product, JSONObject unit) throws JSONException {
		JSONObject json = Data.copy(product);
		for (String key : new String[] { "puid", "pu_price", "pu_point", "pu_name", "pu_description" })
			json.put(key, unit.optString(key));
		return json;
	}
}
