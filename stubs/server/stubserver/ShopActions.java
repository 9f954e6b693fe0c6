// Part of the server's replacement (stubs/server): the settings, the places, and the shop's home
// (banners, categories, buttons, home sections) with its products.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShopActions {
	// GetTopCategoryList's c_type names a group of categories
	private static final String[] CATEGORY_GROUPS = { "", "shop", "service", "merchant" };

	private final Data data;

	ShopActions(Data data) {
		this.data = data;
	}

	void register(Map<String, HaitaoServer.Action> actions) {
		actions.put("GetSystemSettingList", r -> {
			JSONObject settings = Data.copy(data.settings());
			for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
				String key = keys.next();
				settings.put(key, settings.getString(key).replace("{root}", data.rootUrl));
			}
			return Data.ok().put("data", settings);
		});
		actions.put("GetProvinceList", r -> Data.ok().put("data", Data.array(data.rows("provinces"))));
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
			for (JSONObject category : data.where("categories", "group", CATEGORY_GROUPS[r.getInt("c_type")]))
				if (category.optString("c_cat_sm").equals("0"))
					top.add(category);
			return Data.ok().put("categories", Data.array(top));
		});
		actions.put("GetHomeButtonList", r -> Data.ok().put("data", Data.array(data.rows("home_buttons"))));
		actions.put("GetHomeFilter", this::getHomeFilter);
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
				rows.add(relationJson(relation));
			answer.add(Data.copy(filter).put("relation", Data.array(rows)));
		}
		return Data.ok().put("data", Data.array(answer));
	}

	// disporder 1 : by price, 3 : by sales, else in the section's order
	private void sortRelations(List<JSONObject> relations, int disporder) {
		if (disporder == 1)
			relations.sort(Comparator.comparing(rel -> Float.parseFloat(defaultUnit(rel.optString("hfr_pid")).optString("pu_price", "0"))));
		else if (disporder == 3)
			relations.sort(Comparator.comparing(rel -> -Integer.parseInt(product(rel.optString("hfr_pid")).optString("p_totalbuycount", "0"))));
	}

	private JSONObject relationJson(JSONObject relation) throws JSONException {
		JSONObject json = Data.copy(relation, "hf_id");
		if (relation.getString("hfr_type").equals("1"))
			json.put("product", Data.copy(product(relation.getString("hfr_pid")))
					.put("product_unit", defaultUnit(relation.getString("hfr_pid"))));
		return json;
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
