// Part of the server's replacement (stubs/server): the notes (branches of b_type 1 photos, 2
// magazines, 3 videos): their detail, writing, likes and comments as lists, and the follows,
// favourites and news feed as the flat rows that the app reads.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class NoteActions {
	private final Data data;
	private final AccountActions accounts;
	private final BranchActions branches;
	private final ProductActions products;

	NoteActions(Data data, AccountActions accounts, BranchActions branches, ProductActions products) {
		this.data = data;
		this.accounts = accounts;
		this.branches = branches;
		this.products = products;
	}

	void register(Map<String, HaitaoServer.Action> actions) {
		actions.put("GetBranchDetailAll", this::getBranchDetailAll);
		actions.put("AddBranch", this::addBranch);
		actions.put("UploadBranchImage", r -> {
			JSONObject me = data.user(r);
			if (me == null)
				return Data.code(401);
			if (r.file("user_avatar") == null)
				return Data.code(400);
			return Data.ok().put("img_avatar", accounts.upload(r, "branch", me.getString("uid")));
		});
		actions.put("IsBranchRecommend", r -> {
			JSONObject me = data.user(r);
			if (me == null)
				return Data.code(401);
			boolean liked = branches.like(me.getString("uid"), r.get("bid")) != null;
			return Data.ok().put("data", new JSONObject().put("uid", liked ? me.getString("uid") : ""));
		});
		actions.put("GetRecommendList", r -> {
			// the uid's comments on branches, newest first
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject comment : newest(data.where("recommends", "uid", r.get("uid")))) {
				JSONObject branch = data.find("branches", "bid", comment.optString("bid"));
				if (branch != null && comment.optString("br_like").equals("0"))
					rows.add(branchRow(branch, r.get("uid")).put("br_commendtext", comment.optString("br_commendtext"))
							.put("inserttime", comment.getString("inserttime")).put("updatetime", comment.getString("updatetime")));
			}
			return Data.ok().put("data", Data.array(rows));
		});
		actions.put("GetGuanzhuList", this::getGuanzhuList);
		actions.put("GetNewFeeds", this::getNewFeeds);
	}

	/*
	 * the branch with its likers (recommend), comments (comment, newest first) and the other
	 * branches of its category (related); a view raises b_view
	 */
	private JSONObject getBranchDetailAll(Request r) throws JSONException {
		JSONObject branch = data.find("branches", "bid", r.get("bid"));
		if (branch == null)
			return Data.code(404);
		branch.put("b_view", String.valueOf(Integer.parseInt(branch.optString("b_view", "0")) + 1));
		List<JSONObject> likes = new ArrayList<>(), comments = new ArrayList<>(), related = new ArrayList<>();
		for (JSONObject row : newest(data.where("recommends", "bid", branch.getString("bid"))))
			(row.optString("br_like").equals("1") ? likes : comments).add(branches.withUser(row));
		for (JSONObject other : data.where("branches", "cid", branch.optString("cid")))
			if (other != branch)
				related.add(branches.branchJson(other, r.get("uid")));
		return Data.ok().put("data", branches.branchJson(branch, r.get("uid")).put("recommend", Data.array(likes))
				.put("comment", Data.array(comments)).put("related", Data.array(related)));
	}

	/* a photo note by the session's user, as the editor sends it */
	private JSONObject addBranch(Request r) throws JSONException {
		JSONObject me = data.user(r);
		if (me == null)
			return Data.code(401);
		if (data.find("categories", "cid", r.get("cid")) == null || r.get("b_name").trim().isEmpty())
			return Data.code(400);
		JSONObject branch = new JSONObject().put("bid", data.nextId("branches", "bid")).put("cid", r.get("cid"))
				.put("uid", me.getString("uid")).put("b_type", r.get("b_type").isEmpty() ? "1" : r.get("b_type"))
				.put("b_name", r.get("b_name").trim())
				.put("b_smallimage", r.get("b_smallimage").isEmpty() ? r.get("b_largeimage") : r.get("b_smallimage"))
				.put("b_largeimage", r.get("b_largeimage")).put("b_largeimage2", r.get("b_largeimage2"))
				.put("b_largeimage3", r.get("b_largeimage3")).put("b_videourl", "").put("html", "")
				.put("b_detail_text", r.get("b_detailtext")).put("b_like", "0").put("b_dislike", "0").put("b_view", "0")
				.put("updatetime", Data.now());
		for (int i = 1; i <= 10; i++)
			branch.put("keyword" + i, r.get("keyword" + i));
		data.insert("branches", branch);
		return Data.ok().put("bid", branch.getString("bid"));
	}

	/*
	 * type 1 favourite products, 2 favourite branches of b_type btype ("" or "0": any), 3 follows:
	 * those by uid, or with uid "0" those of gz_friendid (his followers). The uid whose rows
	 * they are must be signed in by the token. Newest first, paged by first and count.
	 */
	private JSONObject getGuanzhuList(Request r) throws JSONException {
		boolean followers = r.get("uid").equals("0");
		JSONObject me = data.user(followers ? r.get("gz_friendid") : r.get("uid"), r.get("token"));
		if (me == null)
			return Data.code(401);
		String uid = me.getString("uid"), type = r.get("type"), btype = r.get("btype");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : data.where("guanzhu", "gz_type", type)) {
			JSONObject branch = data.find("branches", "bid", row.optString("gz_bid"));
			if (row.optString(followers ? "gz_friendid" : "gz_uid").equals(uid) && (type.equals("1") ? data.find("products", "pid", row.optString("gz_pid")) != null
					: !type.equals("2") || branch != null && (btype.isEmpty() || btype.equals("0") || branch.optString("b_type").equals(btype))))
				rows.add(row);
		}
		rows.sort(Comparator.comparing(row -> -Integer.parseInt(row.optString("gz_id"))));
		List<JSONObject> answer = new ArrayList<>();
		for (JSONObject row : Data.page(rows, r.getInt("first"), r.get("count").isEmpty() ? 100 : r.getInt("count")))
			answer.add(guanzhuRow(row));
		return Data.ok().put("data", Data.array(answer));
	}

	/*
	 * for the session's user: fensies, his new followers of the last 30 days; likes and
	 * recommends, the likes and comments of others on his branches; newest first
	 */
	private JSONObject getNewFeeds(Request r) throws JSONException {
		JSONObject me = data.user(r);
		if (me == null)
			return Data.code(401);
		String uid = me.getString("uid");
		List<JSONObject> fensies = new ArrayList<>(), likes = new ArrayList<>(), comments = new ArrayList<>();
		for (JSONObject row : data.where("guanzhu", "gz_friendid", uid))
			if (row.optString("gz_type").equals("3") && Long.parseLong(row.optString("gz_time", "0")) >= Long.parseLong(Data.now()) - 30 * 86400)
				fensies.add(row);
		fensies.sort(Comparator.comparing(row -> -Long.parseLong(row.optString("gz_time", "0"))));
		for (int i = 0; i < fensies.size(); i++)
			fensies.set(i, guanzhuRow(fensies.get(i)));
		for (JSONObject row : newest(data.rows("recommends"))) {
			JSONObject branch = data.find("branches", "bid", row.optString("bid"));
			if (branch == null || !branch.optString("uid").equals(uid) || row.optString("uid").equals(uid))
				continue;
			JSONObject feed = branchRow(branch, uid), writer = branches.withUser(row);
			for (String key : new String[] { "uid", "u_name", "u_avatar", "br_commendtext", "inserttime" })
				feed.put(key, writer.optString(key));
			(row.optString("br_like").equals("1") ? likes : comments).add(feed);
		}
		return Data.ok().put("fensies", Data.array(fensies)).put("likes", Data.array(likes)).put("recommends", Data.array(comments));
	}

	/** A follow or favourite with its product (type 1), branch (2) or the users (3), flat. */
	private JSONObject guanzhuRow(JSONObject row) throws JSONException {
		JSONObject json = new JSONObject();
		if (row.optString("gz_type").equals("1")) {
			json = products.productJson(data.find("products", "pid", row.optString("gz_pid")));
			json.put("p_totalbycount", json.optString("p_totalbuycount"));	// sic: the app reads this name
		} else if (row.optString("gz_type").equals("2"))
			json = branchRow(data.find("branches", "bid", row.optString("gz_bid")), row.optString("gz_uid"));
		else {
			JSONObject follower = data.find("users", "uid", row.optString("gz_uid")), followed = data.find("users", "uid", row.optString("gz_friendid"));
			for (String key : new String[] { "weixin_id", "qq_id", "weibo_id", "u_name", "u_phone", "u_avatar", "deviceid", "u_point", "u_description" })
				json.put(key, follower == null ? "" : follower.optString(key));
			for (String key : new String[] { "u_name", "u_description", "u_avatar" })
				json.put("f_" + key, followed == null ? "" : followed.optString(key));
			json.put("f_uid", row.optString("gz_friendid"));
		}
		for (String key : new String[] { "gz_id", "gz_type", "gz_uid", "gz_friendid", "gz_pid", "gz_bid", "gz_time" })
			json.put(key, row.optString(key));
		return json;
	}

	/** A branch as a flat row: its keys, b_keyword1..10, its time as inserttime and b_inserttime, its author's b_u_name and b_u_avatar, br_like for the viewer. */
	private JSONObject branchRow(JSONObject branch, String viewer) throws JSONException {
		JSONObject json = Data.copy(branch).put("b_videourl", branches.videoUrl(branch)), author = branches.userJson(branch.optString("uid"));
		for (int i = 1; i <= 10; i++)
			json.put("b_keyword" + i, branch.optString("keyword" + i));
		return json.put("inserttime", branch.optString("updatetime")).put("b_inserttime", branch.optString("updatetime"))
				.put("b_u_name", author.optString("u_name")).put("b_u_avatar", author.optString("u_avatar"))
				.put("br_like", branches.like(viewer, branch.optString("bid")) == null ? "0" : "1");
	}

	private static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort(Comparator.comparing(row -> -Long.parseLong(row.optString("inserttime", "0"))));
		return rows;
	}
}
