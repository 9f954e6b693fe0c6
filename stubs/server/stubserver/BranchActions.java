// Part of the server's replacement (stubs/server): the branches (merchants, services and notes),
// their likes and comments (table recommends) and the follows and favourites (table guanzhu).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BranchActions {
	private final Data data;
	private final AccountActions accounts;

	BranchActions(Data data, AccountActions accounts) {
		this.data = data;
		this.accounts = accounts;
	}

	void register(Map<String, HaitaoServer.Action> actions) {
		actions.put("GetBranchList", this::getBranchList);
		actions.put("IsRecommend", this::isRecommend);
		actions.put("SetRecommend", this::setRecommend);
		actions.put("IsGuanzhued", r -> {
			if (data.user(r) == null)
				return Data.code(401);
			JSONObject row = guanzhu(r);
			return row == null ? Data.code(404) : Data.ok().put("data", Data.copy(row));
		});
		actions.put("SetGuanzhu", this::setGuanzhu);
		actions.put("CloseGuanzhu", r -> {
			if (data.user(r) == null)
				return Data.code(401);
			JSONObject row = guanzhu(r);
			if (row == null)
				return Data.code(404);
			data.delete("guanzhu", row);
			return Data.ok().put("data", Data.copy(row));
		});
	}

	/*
	 * uid: the viewer; user_uid: the author ("" or "0" = any); cid 0 = any, a top category its
	 * whole group; search in b_name; disporder 2 newest, 4 most viewed, 6 most liked, else by bid
	 */
	private JSONObject getBranchList(Request r) throws JSONException {
		String author = r.get("user_uid");
		List<JSONObject> branches = new ArrayList<>();
		for (JSONObject branch : data.rows("branches"))
			if ((author.isEmpty() || author.equals("0") || branch.optString("uid").equals(author))
					&& ShopActions.inCategory(data, branch.optString("cid"), r.get("cid")) && matches(branch, r.get("search")))
				branches.add(branch);
		branches.sort(order(r.getInt("disporder")));
		List<JSONObject> answer = new ArrayList<>();
		for (JSONObject branch : Data.page(branches, r.getInt("first"), r.get("count").isEmpty() ? 100 : r.getInt("count")))
			answer.add(branchJson(branch, r.get("uid")));
		return Data.ok().put("data", Data.array(answer));
	}

	static boolean matches(JSONObject branch, String search) {
		return branch.optString("b_name").contains(search.trim());
	}

	static Comparator<JSONObject> order(int disporder) {
		String key = disporder == 2 ? "updatetime" : disporder == 4 ? "b_view" : disporder == 6 ? "b_like" : "bid";
		Comparator<JSONObject> order = Comparator.comparing(branch -> Long.parseLong(branch.optString(key, "0")));
		return key.equals("bid") ? order : order.reversed();
	}

	/** A branch as the app reads it: with its author and, for the viewer uid, whether he liked it. */
	JSONObject branchJson(JSONObject branch, String viewer) throws JSONException {
		JSONObject json = Data.copy(branch).put("user", userJson(branch.optString("uid"))).put("b_videourl", videoUrl(branch));
		if (like(viewer, branch.optString("bid")) != null)
			json.put("me_recommend", new JSONObject().put("br_like", "1"));
		return json;
	}

	/** A video's address: absolute, on this server when its stored path starts with "/". */
	String videoUrl(JSONObject branch) {
		String url = branch.optString("b_videourl");
		return url.startsWith("/") ? data.rootUrl + url : url;
	}

	/** A row of recommends (a like, comment or review) with its writer's u_name and u_avatar. */
	JSONObject withUser(JSONObject row) throws JSONException {
		JSONObject user = data.find("users", "uid", row.optString("uid"));
		return Data.copy(row).put("u_name", user == null ? "" : user.optString("u_name"))
				.put("u_avatar", user == null ? "" : user.optString("u_avatar"));
	}

	/** The author of a branch; uid "0" (or a lost user) is the shop's editor of the settings. */
	JSONObject userJson(String uid) throws JSONException {
		JSONObject user = data.find("users", "uid", uid);
		if (user != null && !uid.equals("0"))
			return accounts.userJson(user, false);
		JSONObject settings = data.settings();
		JSONObject admin = new JSONObject().put("uid", "0").put("u_name", settings.optString("admin_name"))
				.put("u_nickname", settings.optString("admin_name")).put("u_avatar", settings.optString("admin_image"))
				.put("u_description", "");
		for (String key : new String[] { "weixin_id", "qq_id", "weibo_id", "token", "u_phone", "deviceid", "devicetoken" })
			admin.put(key, "");
		return admin.put("u_point", "0").put("uaid", "0");
	}

	/** The uid's like of the branch, or null. */
	JSONObject like(String uid, String bid) {
		for (JSONObject row : data.where("recommends", "bid", bid))
			if (row.optString("uid").equals(uid) && row.optString("br_like").equals("1"))
				return row;
		return null;
	}

	private JSONObject isRecommend(Request r) throws JSONException {
		if (data.user(r) == null)
			return Data.code(401);
		JSONObject like = like(r.get("uid"), r.get("bid"));
		if (like == null)
			return Data.ok().put("isrecommend", "false");
		return Data.ok().put("isrecommend", "true").put("mark", like.getString("br_mark"))
				.put("mark_tuijian", like.getString("br_mark_tuijian")).put("mark_miaoshu", like.getString("br_mark_miaoshu"))
				.put("comment", like.optString("br_commendtext"));
	}

	/*
	 * like "1": the uid's one like of the branch (505 for a second), which raises its b_like;
	 * like "0": a comment. Marks that are "" count as 0.
	 */
	private JSONObject setRecommend(Request r) throws JSONException {
		JSONObject me = data.user(r);
		if (me == null)
			return Data.code(401);
		JSONObject branch = data.find("branches", "bid", r.get("bid"));
		if (branch == null)
			return Data.code(404);
		boolean like = r.get("like").equals("1");
		if (like && like(me.getString("uid"), r.get("bid")) != null)
			return Data.code(505);
		String now = Data.now();
		JSONObject row = new JSONObject().put("brid", data.nextId("recommends", "brid")).put("uid", me.getString("uid"))
				.put("bid", r.get("bid")).put("pid", "0").put("oid", "0").put("br_like", like ? "1" : "0")
				.put("br_mark", mark(r, "mark")).put("br_mark_tuijian", mark(r, "mark_tuijian"))
				.put("br_mark_miaoshu", mark(r, "mark_miaoshu")).put("br_commendtext", like ? "" : r.get("comment"))
				.put("inserttime", now).put("updatetime", now);
		data.insert("recommends", row);
		if (like)
			branch.put("b_like", String.valueOf(Integer.parseInt(branch.optString("b_like", "0")) + 1));
		return Data.ok().put("mark", row.getString("br_mark")).put("count_like", branch.optString("b_like", "0"))
				.put("count_dislike", branch.optString("b_dislike", "0"));
	}

	private static String mark(Request r, String key) {
		String mark = r.get(key).isEmpty() ? "0" : r.get(key);
		Double.parseDouble(mark);	// a mark must be a number
		return mark;
	}

	/*
	 * Follows and favourites share one table: gz_type 1 a product (gz_pid), 2 a branch (gz_bid),
	 * 3 a user (gz_friendid); the ids that a kind doesn't use are "0".
	 */
	private JSONObject setGuanzhu(Request r) throws JSONException {
		JSONObject me = data.user(r);
		if (me == null)
			return Data.code(401);
		JSONObject row = guanzhu(r);
		if (row != null)
			return Data.ok().put("data", Data.copy(row));
		String type = r.get("gz_type");
		boolean exists = type.equals("1") ? data.find("products", "pid", id(r, "gz_pid")) != null
				: type.equals("2") ? data.find("branches", "bid", id(r, "gz_bid")) != null
				: type.equals("3") && data.find("users", "uid", id(r, "gz_friendid")) != null
						&& !id(r, "gz_friendid").equals(me.getString("uid"));
		if (!exists)
			return Data.code(404);
		row = new JSONObject().put("gz_id", data.nextId("guanzhu", "gz_id")).put("gz_type", type)
				.put("gz_uid", me.getString("uid")).put("gz_friendid", id(r, "gz_friendid")).put("gz_pid", id(r, "gz_pid"))
				.put("gz_bid", id(r, "gz_bid")).put("gz_time", String.valueOf(System.currentTimeMillis() / 1000));
		data.insert("guanzhu", row);
		return Data.ok().put("data", Data.copy(row));
	}

	/** The request's follow or favourite row, or null. */
	private JSONObject guanzhu(Request r) {
		for (JSONObject row : data.where("guanzhu", "gz_uid", r.get("uid")))
			if (row.optString("gz_type").equals(r.get("gz_type")) && row.optString("gz_friendid").equals(id(r, "gz_friendid"))
					&& row.optString("gz_pid").equals(id(r, "gz_pid")) && row.optString("gz_bid").equals(id(r, "gz_bid")))
				return row;
		return null;
	}

	private static String id(Request r, String key) {
		return r.get(key).isEmpty() ? "0" : r.get(key);
	}
}
