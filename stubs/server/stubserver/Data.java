// Part of the server's replacement (stubs/server): the data that it keeps in memory, one table of
// rows per kind (users, products, ...), loaded from the seed file at its start. Every value of a
// row is a string, as the app expects. A seed value "{now}", "{now-N}" or "{now+N}" is a time
// relative to the start, in epoch seconds.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Data {
	private final JSONObject mSeed;
	/** The server's own address, which replaces "{root}" in the settings. */
	public final String rootUrl;

	Data(File seed, String rootUrl) throws IOException {
		this.rootUrl = rootUrl;
		try {
			Matcher m = Pattern.compile("\\{now([+-]\\d+)?\\}").matcher(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
			StringBuffer text = new StringBuffer();
			while (m.find())
				m.appendReplacement(text, String.valueOf(Long.parseLong(now()) + (m.group(1) == null ? 0 : Long.parseLong(m.group(1)))));
			mSeed = new JSONObject(m.appendTail(text).toString());
		} catch (JSONException e) {
			throw new IOException("bad seed file " + seed, e);
		}
	}

	public JSONObject settings() {
		return mSeed.optJSONObject("settings");
	}

	public synchronized List<JSONObject> rows(String table) {
		JSONArray array = mSeed.optJSONArray(table);
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++)
			rows.add(array.optJSONObject(i));
		return rows;
	}

	public List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : rows(table))
			if (row.optString(key).equals(value))
				found.add(row);
		return found;
	}

	public JSONObject find(String table, String key, String value) {
		List<JSONObject> found = where(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized void insert(String table, JSONObject row) throws JSONException {
		if (!mSeed.has(table))
			mSeed.put(table, new JSONArray());
		mSeed.getJSONArray(table).put(row);
	}

	public synchronized void delete(String table, JSONObject row) throws JSONException {
		JSONArray array = mSeed.getJSONArray(table);
		for (int i = 0; i < array.length(); i++)
			if (array.get(i) == row) {
				array.remove(i);
				return;
			}
	}

	/** One more than the largest id in the table's column. */
	public String nextId(String table, String key) {
		int max = 0;
		for (JSONObject row : rows(table))
			max = Math.max(max, Integer.parseInt(row.optString(key, "0")));
		return String.valueOf(max + 1);
	}

	/** The user that the request's uid and token sign in, or null. */
	public JSONObject user(Request request) {
		return user(request.get("uid"), request.get("token"));
	}

	public JSONObject user(String uid, String token) {
		JSONObject user = find("users", "uid", uid);
		if (user == null || token.isEmpty() || !token.equals(user.optString("token")))
			return null;
		return user;
	}

	/** The time now, in epoch seconds. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	public static JSONObject copy(JSONObject row, String... without) throws JSONException {
		JSONObject copy = new JSONObject();
		for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
			String key = keys.next();
			copy.put(key, row.get(key));
		}
		for (String key : without)
			copy.remove(key);
		return copy;
	}

	public static JSONArray array(List<JSONObject> rows) {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows)
			array.put(row);
		return array;
	}

	public static JSONObject code(int retCode) {
		try {
			return new JSONObject().put("retCode", retCode);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject ok() {
		return code(200);
	}

	/** The items [first, first + count) of a list. */
	public static <T> List<T> page(List<T> list, int first, int count) {
		int from = Math.min(Math.max(first, 0), list.size());
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(count, 0))));
	}
}
