// Part of the server's replacement (stubs/server): the settings, the places, and the shop's home
// (banners, categories, buttons, home sections) with its products and branches; also the notes'
// categories (group "biji") and home sections.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShopActions {
	// GetTopCategoryList's c_type names a group of categories
	private static final String[] CATEGORY_GROUPS = { "", "shop", "service", "merchant" };

	private final Data data;
	private final BranchActions branches;

	ShopActions(Data data, BranchActions branches) {
		this.data = data;
		this.branches = branches;
	}

	void register(Map<String, HaitaoServer.Action> actions) {
		actions.put("GetSystemSettingList", r -> Data.ok().put("data", settings()));
		actions.put("GetSystemSetting", r -> settings().has(r.get("key"))
				? Data.ok().put("value", settings().getString(r.get("key"))) : Data.code(404));
		actions.put("GetProvinceList", r -> Data.ok().put("data", Data.array(data.rows("provinces"))));
		actions.put("GetDistrictList", r -> Data.ok().put("data", Data.array(data.rows("districts"))));
		actions.put("GetCityList", r -> Data.ok().put("data", Data.array(r.getInt("pro_id") == 0
				? data.rows("cities") : data.where("cities", "pro_id", r.get("pro_id")))));
		actions.put("GetBannerList", r -> {
			// the slides first, then the advert
			List<JSONObject> banners = data.where("banners", "sb_type", r.get("sb_type"));
			banners.sort(Comparator.comparing(b -> b.optString("sb_topbanner").equals("0") ? 0 : 1));
			return Data.ok().put("data", Data.array(banners));
		});
		actions.put("GetTopCategoryList", r -> {
			List<JSONObject> top = new ArrayList<>();
			for (JSONObject category : data.where("categories", "group", group(r.getInt("c_type"))))
				if (category.optString("c_cat_sm").equals("0"))
					top.add(category);
			return Data.ok().put("categories", Data.array(top));
		});
		actions.put("GetSmallCategoryList", r -> {
			// the c_cat_lg's rows of c_type's group, or of the notes with that c_type; its top row ("全部") first
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject category : data.where("categories", "c_cat_lg", r.get("c_cat_lg")))
				if (category.optString("group").equals(group(r.getInt("c_type")))
						|| category.optString("group").equals("biji") && category.optString("c_type").equals(r.get("c_type")))
					rows.add(category);
			rows.sort(Comparator.comparing(c -> c.optString("c_cat_sm").equals("0") ? 0 : 1));
			return Data.ok().put("categories", Data.array(rows));
		});
		actions.put("GetLargeCategoryList", r -> {
			// the notes' top categories, whose c_type 2, 3 or 4 (photos, magazines, videos) is their hf_type
			List<JSONObject> top = new ArrayList<>();
			for (JSONObject category : data.where("categories", "group", "biji"))
				if (category.optString("c_cat_sm").equals("0") && Arrays.asList("2", "3", "4").contains(category.optString("c_type")))
					top.add(category);
			return Data.ok().put("categories", Data.array(top));
		});
		actions.put("GetBranchCategoryList", r -> {
			// every notes category, each top row followed by its c_cat_lg's other rows
			List<JSONObject> rows = data.where("categories", "group", "biji");
			List<String> order = new ArrayList<>();
			for (JSONObject category : rows)
				if (!order.contains(category.optString("c_cat_lg")))
					order.add(category.optString("c_cat_lg"));
			rows.sort(Comparator.comparing((JSONObject c) -> order.indexOf(c.optString("c_cat_lg")))
					.thenComparing(c -> c.optString("c_cat_sm").equals("0") ? 0 : 1));
			return Data.ok().put("categories", Data.array(rows));
		});
		actions.put("GetCategory", r -> {
			JSONObject category = data.find("categories", "cid", r.get("cid"));
			return category == null ? Data.code(404) : Data.ok().put("categories", new JSONArray().put(category));
		});
		actions.put("GetHomeButtonList", r -> Data.ok().put("data", Data.array(data.rows("home_buttons"))));
		actions.put("GetHomeFilter", this::getHomeFilter);
	}

	/** The settings, "{root}" replaced by the server's address. */
	private JSONObject settings() throws JSONException {
		JSONObject settings = Data.copy(data.settings());
		for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
			String key = keys.next();
			settings.put(key, settings.getString(key).replace("{root}", data.rootUrl));
		}
		return settings;
	}

	/*
	 * hf_id "" or "0": every section of hf_type with its first hf_limit relations;
	 * otherwise that one section with its relations [hf_start, hf_start + hf_limit)
	 */
	private JSONObject getHomeFilter(Request r) throws JSONException {
		boolean one = r.getInt("hf_id") > 0;
		List<JSONObject> filters = one ? data.where("home_filters", "hf_id", r.get("hf_id"))
				: data.where("home_filters", "hf_type", r.get("hf_type"));
		int limit = r.get("hf_limit").isEmpty() ? 6 : r.getInt("hf_limit");
		List<JSONObject> answer = new ArrayList<>();
		for (JSONObject filter : filters) {
			List<JSONObject> relations = data.where("home_filter_relations", "hf_id", filter.getString("hf_id"));
			sortRelations(relations, r.getInt("disporder"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject relation : Data.page(relations, one ? r.getInt("hf_start") : 0, limit))
				rows.add(relationJson(relation, r.get("uid")));
			answer.add(Data.copy(filter).put("relation", Data.array(rows)));
		}
		return Data.ok().put("data", Data.array(answer));
	}

	// disporder 1 : by price, 3 : by sales, 2, 4, 6 : branches as GetBranchList sorts them, else in the section's order
	private void sortRelations(List<JSONObject> relations, int disporder) {
		if (disporder == 1)
			relations.sort(Comparator.comparing(rel -> Float.parseFloat(defaultUnit(rel.optString("hfr_pid")).optString("pu_price", "0"))));
		else if (disporder == 3)
			relations.sort(Comparator.comparing(rel -> -Integer.parseInt(product(rel.optString("hfr_pid")).optString("p_totalbuycount", "0"))));
		else if (disporder == 2 || disporder == 4 || disporder == 6)
			relations.sort(Comparator.comparing(rel -> branch(rel.optString("hfr_bid")), BranchActions.order(disporder)));
	}

	// hfr_type 1 carries its product with the default unit, 2, 3 and 4 their branch
	private JSONObject relationJson(JSONObject relation, String viewer) throws JSONException {
		JSONObject json = Data.copy(relation, "hf_id");
		JSONObject branch = branch(relation.getString("hfr_bid"));
		if (relation.getString("hfr_type").equals("1"))
			json.put("product", Data.copy(product(relation.getString("hfr_pid")))
					.put("product_unit", defaultUnit(relation.getString("hfr_pid"))));
		else if (branch.has("bid"))
			json.put("branch", branches.branchJson(branch, viewer));
		return json;
	}

	static String group(int cType) {
		return cType >= 0 && cType < CATEGORY_GROUPS.length ? CATEGORY_GROUPS[cType] : "none";
	}

	/** Whether two categories share their group and c_cat_lg. */
	static boolean sameGroup(Data data, String cid, String other) {
		JSONObject a = data.find("categories", "cid", cid), b = data.find("categories", "cid", other);
		return a != null && b != null && a.optString("group").equals(b.optString("group"))
				&& a.optString("c_cat_lg").equals(b.optString("c_cat_lg"));
	}

	/** Whether a row of category rowCid lies in category cid: 0 is all, a top one (c_cat_sm "0") its whole c_cat_lg. */
	static boolean inCategory(Data data, String rowCid, String cid) {
		if (cid.isEmpty() || cid.equals("0") || cid.equals(rowCid))
			return true;
		JSONObject category = data.find("categories", "cid", cid);
		return category != null && category.optString("c_cat_sm").equals("0") && sameGroup(data, cid, rowCid);
	}

	private JSONObject branch(String bid) {
		JSONObject branch = data.find("branches", "bid", bid);
		return branch == null ? new JSONObject() : branch;
	}

	JSONObject product(String pid) {
		JSONObject product = data.find("products", "pid", pid);
		return product == null ? new JSONObject() : product;
	}

	/** The product's default unit, or its first. */
	JSONObject defaultUnit(String pid) {
		List<JSONObject> units = data.where("product_units", "pid", pid);
		for (JSONObject unit : units)
			if (unit.optString("pu_isdefault").equals("1"))
				return unit;
		return units.isEmpty() ? new JSONObject() : units.get(0);
	}
}
