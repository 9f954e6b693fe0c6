// Part of the server's replacement (stubs/server): the users, their sessions and profiles.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AccountActions {
	private final Data data;

	AccountActions(Data data) {
		this.data = data;
	}

	void register(Map<String, HaitaoServer.Action> actions) {
		actions.put("GetUserInfo", this::getUserInfo);
	}

	/*
	 * anyone's profile; with the user's own token it also carries the token
	 */
	private JSONObject getUserInfo(Request r) throws JSONException {
		JSONObject user = data.find("users", "uid", r.get("uid"));
		if (user == null)
			return Data.code(515);
		boolean own = !r.get("token").isEmpty();
		if (own && data.user(r) == null)
			return Data.code(401);
		String uid = user.getString("uid");
		return Data.ok().put("user", userJson(user, own))
				.put("fensi_cnt", count("guanzhu", row -> follows(row, null, uid)))
				.put("guanzhu_cnt", count("guanzhu", row -> follows(row, uid, null)))
				.put("biji_cnt", count("branches", row -> row.optString("uid").equals(uid)))
				.put("pinglun_cnt", count("recommends", row -> row.optString("uid").equals(uid) && row.optString("br_like").equals("0")
						&& !row.optString("bid", "0").equals("0")))
				.put("shouzang_cnt", count("guanzhu", row -> !row.optString("gz_type").equals("3") && row.optString("gz_uid").equals(uid)))
				.put("ready_order_cnt", orders(uid, "0"))
				.put("process_order_cnt", orders(uid, "1", "2", "3", "4"))
				.put("complete_order_cnt", orders(uid, "5"))
				.put("refund_order_cnt", orders(uid, "9", "10"));
	}

	/** A user as the app reads it: no password, and the token only for the user's own eyes. */
	JSONObject userJson(JSONObject user, boolean own) throws JSONException {
		JSONObject json = Data.copy(user, "password");
		if (!own)
			json.put("token", "");
		return json;
	}

	/** A user in a list (search, users): with his counts and whether the viewer uid follows him. */
	JSONObject listUserJson(JSONObject user, String viewer) throws JSONException {
		String uid = user.getString("uid");
		return userJson(user, false).put("u_isfavority", count("guanzhu", row -> follows(row, viewer, uid)).equals("0") ? "0" : "1")
				.put("fensi_cnt", count("guanzhu", row -> follows(row, null, uid)))
				.put("biji_cnt", count("branches", row -> row.optString("uid").equals(uid)));
	}

	// whether a guanzhu row is a follow by uid (null: anyone) of friend (null: anyone)
	private static boolean follows(JSONObject row, String uid, String friend) {
		return row.optString("gz_type").equals("3") && (uid == null || row.optString("gz_uid").equals(uid))
				&& (friend == null || row.optString("gz_friendid").equals(friend));
	}

	private interface Filter {
		boolean accept(JSONObject row);
	}

	private String count(String table, Filter filter) {
		int count = 0;
		for (JSONObject row : data.rows(table))
			if (filter.accept(row))
				count++;
		return String.valueOf(count);
	}

	private String orders(String uid, String... statuses) {
		List<String> wanted = Arrays.asList(statuses);
		return count("orders", row -> row.optString("uid").equals(uid) && wanted.contains(row.optString("orderstatus")));
	}
}
