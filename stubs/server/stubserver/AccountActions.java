// Part of the server's replacement (stubs/server): the users, their sessions and profiles, and
// the SMS codes (table checkcodes) that it prints to stdout in place of an SMS gateway.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountActions {
	private static final SecureRandom RANDOM = new SecureRandom();
	private final Data data;

	AccountActions(Data data) {
		this.data = data;
	}

	void register(Map<String, HaitaoServer.Action> actions) {
		actions.put("GetUserInfo", this::getUserInfo);
		actions.put("Signin", this::signin);
		actions.put("Signup", this::signup);
		actions.put("GetCheckCode", this::getCheckCode);
		actions.put("FindPassword", r -> {
			JSONObject user = data.find("users", "u_phone", r.get("phonenum"));
			int check = checkCode(r, "2");
			if (check != 200 || user == null)
				return Data.code(user == null ? 501 : check);
			String password = digits(6);
			user.put("password", password);
			System.out.println("[sms] " + r.get("phonenum") + ": 新密码 " + password);
			return Data.ok();
		});
		actions.put("ModifyPassword", r -> {
			JSONObject me = data.user(r);
			if (me == null || r.get("password").isEmpty())
				return Data.code(504);
			if (!r.get("oldpassword").equals(me.optString("password")))
				return Data.code(513);
			me.put("password", r.get("password"));
			return Data.ok();
		});
		actions.put("SetUserInfo", r -> {
			JSONObject me = data.user(r);
			if (me == null)
				return Data.code(401);
			JSONObject other = data.find("users", "u_name", r.get("name"));
			if (other != null && other != me)
				return Data.code(520);
			if (!r.get("name").trim().isEmpty())
				me.put("u_name", r.get("name").trim());
			me.put("u_nickname", r.get("u_nickname")).put("u_sex", r.get("u_sex")).put("u_description", r.get("u_description"));
			return Data.ok();
		});
		actions.put("BindUser", r -> {
			// the phone or QQ id of no other user
			JSONObject me = data.user(r);
			if (me == null)
				return Data.code(401);
			String key = r.get("bindType").equals("phone") ? "u_phone" : r.get("bindType").equals("qq") ? "qq_id" : "";
			String value = r.get(key.equals("u_phone") ? "phonenum" : "qq_id");
			if (key.isEmpty() || value.isEmpty())
				return Data.code(400);
			JSONObject other = data.find("users", key, value);
			if (other != null && other != me)
				return Data.code(503);
			me.put(key, value);
			return Data.ok();
		});
		actions.put("UploadUserImage", r -> {
			JSONObject me = data.user(r);
			if (me == null)
				return Data.code(401);
			if (r.file("user_avatar") == null)
				return Data.code(400);
			me.put("u_avatar", upload(r, "avatar", me.getString("uid")));
			return Data.ok();
		});
		actions.put("GetUserList", r -> {
			// users by name or nickname, with u_isfavority for the viewer
			JSONObject me = data.user(r);
			String search = r.get("search").trim();
			List<JSONObject> users = new ArrayList<>();
			for (JSONObject user : data.rows("users"))
				if (user.optString("u_name").contains(search) || user.optString("u_nickname").contains(search))
					users.add(user);
			List<JSONObject> answer = new ArrayList<>();
			for (JSONObject user : Data.page(users, r.getInt("first"), r.get("count").isEmpty() ? 100 : r.getInt("count")))
				answer.add(listUserJson(user, me == null ? "" : me.getString("uid")));
			return Data.ok().put("users", Data.array(answer));
		});
	}

	/*
	 * u_loginType "0": by u_name or u_phone and password (515 none, 513 wrong); "login_qq": by
	 * qq_id, or a new user made from the QQ profile. Either gets a new token.
	 */
	private JSONObject signin(Request r) throws JSONException {
		JSONObject user = null;
		if (r.get("u_loginType").equals("login_qq")) {
			if (r.get("qq_id").isEmpty())
				return Data.code(500);
			user = data.find("users", "qq_id", r.get("qq_id"));
			if (user == null) {
				String base = r.get("u_nickname").trim().isEmpty() ? "qq" + r.get("qq_id") : r.get("u_nickname").trim(), name = base;
				for (int i = 2; data.find("users", "u_name", name) != null; i++)
					name = base + i;
				user = newUser(name, "", "", "").put("qq_id", r.get("qq_id")).put("u_nickname", r.get("u_nickname")).put("u_sex", r.get("u_sex"));
				if (!r.get("u_avatar").isEmpty())
					user.put("u_avatar", r.get("u_avatar"));	// QQ's own, absolute
			}
		} else {
			for (JSONObject row : data.rows("users"))
				if (user == null && !r.get("username").isEmpty()
						&& (row.optString("u_name").equals(r.get("username")) || row.optString("u_phone").equals(r.get("username"))))
					user = row;
			if (user == null)
				return Data.code(515);
			if (user.optString("password").isEmpty() || !user.optString("password").equals(r.get("password")))
				return Data.code(513);
		}
		return session(user, r);
	}

	// a new token (the old one stops working) and the device
	private JSONObject session(JSONObject user, Request r) throws JSONException {
		user.put("token", UUID.randomUUID().toString().replace("-", ""));
		if (!r.get("devicecid").isEmpty())
			user.put("deviceid", r.get("devicecid"));
		return Data.ok().put("uid", user.getString("uid")).put("token", user.getString("token"));
	}

	/*
	 * the code that GetCheckCode gave the phone (511 older than 10 minutes, 512 another), then
	 * 503 the phone is taken, 502 the name (the phone) is taken
	 */
	private JSONObject signup(Request r) throws JSONException {
		String phone = r.get("phonenum").trim();
		int check = checkCode(r, "1");
		if (check != 200)
			return Data.code(check);
		if (phone.isEmpty() || data.find("users", "u_phone", phone) != null)
			return Data.code(503);
		if (data.find("users", "u_name", phone) != null)
			return Data.code(502);
		if (r.get("password").isEmpty())
			return Data.code(500);
		return session(newUser(phone, phone, r.get("password"), r.get("tuiguangma").trim()), r);
	}

	private JSONObject newUser(String name, String phone, String password, String friendCode) throws JSONException {
		String code;
		do
			code = "HT" + digits(6);
		while (data.find("users", "u_owncode", code) != null);
		JSONObject user = new JSONObject().put("uid", data.nextId("users", "uid")).put("u_name", name).put("password", password)
				.put("token", "").put("u_phone", phone).put("u_nickname", name).put("u_sex", "").put("u_description", "")
				.put("u_avatar", "/Public/images/admin.png").put("u_point", "0").put("uaid", "0")
				.put("u_owncode", code).put("u_friendcode", friendCode);
		for (String key : new String[] { "qq_id", "weixin_id", "weibo_id", "deviceid", "devicetoken" })
			user.put(key, "");
		data.insert("users", user);
		return user;
	}

	/*
	 * checktype 1 (register): 503 when the phone has a user; 0 (sign in): 501 when it has none;
	 * 2 (find password, and bind a phone, which may be new): a code for any phone, FindPassword
	 * answers 501 for one without a user. The code replaces the phone's earlier one of that type.
	 */
	private JSONObject getCheckCode(Request r) throws JSONException {
		String phone = r.get("phonenum").trim(), type = r.get("checktype");
		boolean registered = data.find("users", "u_phone", phone) != null;
		if (phone.isEmpty() || !registered && type.equals("0"))
			return Data.code(501);
		if (registered && type.equals("1"))
			return Data.code(503);
		for (JSONObject row : data.where("checkcodes", "phone", phone))
			if (row.optString("type").equals(type))
				data.delete("checkcodes", row);
		String code = digits(6);
		data.insert("checkcodes", new JSONObject().put("phone", phone).put("type", type).put("code", code).put("time", Data.now()));
		System.out.println("[sms] " + phone + ": 验证码 " + code);
		return Data.ok().put("checkcode", code);
	}

	// 200 and the code used up, 512 no such code, 511 older than 10 minutes
	private int checkCode(Request r, String type) throws JSONException {
		for (JSONObject row : data.where("checkcodes", "phone", r.get("phonenum").trim()))
			if (row.optString("type").equals(type) && row.optString("code").equals(r.get("checkcode").trim())) {
				if (Long.parseLong(Data.now()) - Long.parseLong(row.getString("time")) > 600)
					return 511;
				data.delete("checkcodes", row);
				return 200;
			}
		return 512;
	}

	private static String digits(int n) {
		StringBuilder digits = new StringBuilder();
		while (digits.length() < n)
			digits.append(RANDOM.nextInt(10));
		return digits.toString();
	}

	/** Saves the request's file user_avatar as a new Uploads/<folder>/<uid>_<n>.jpg, and answers its path. */
	synchronized String upload(Request r, String folder, String uid) throws IOException {
		File dir = new File(r.uploads, "Uploads/" + folder);
		dir.mkdirs();
		int n = 1;
		while (new File(dir, uid + "_" + n + ".jpg").exists())
			n++;
		Files.write(new File(dir, uid + "_" + n + ".jpg").toPath(), r.file("user_avatar"));
		return "/Uploads/" + folder + "/" + uid + "_" + n + ".jpg";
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
		JSONObject friend = user.optString("u_friendcode").isEmpty() ? null : data.find("users", "u_owncode", user.optString("u_friendcode"));
		return Data.ok().put("user", userJson(user, own).put("friend_name", friend == null ? "" : friend.optString("u_name")))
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
