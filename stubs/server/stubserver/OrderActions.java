// Part of the server's replacement (stubs/server): the orders (tables orders and order_details),
// their payment by points or on delivery, returns, reviews and tracking (table kuaidi), the
// points' ledger (transactions), the shipping addresses and the self-pickup stores.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderActions {
	/** JifenDaohuoPay's paytype (and CreateOrder's ttype) for paying on delivery, and by points. */
	public static final String ON_DELIVERY = "4", POINTS = "5";
	private static final int MAX_ADDRESSES = 5;
	private final Data data;

	OrderActions(Data data) {
		this.data = data;
	}

	/** An action for the session's user (401 without one). */
	private interface UserAction {
		JSONObject run(Request r, JSONObject me) throws Exception;
	}

	private HaitaoServer.Action signed(UserAction action) {
		return r -> {
			JSONObject me = data.user(r);
			return me == null ? Data.code(401) : action.run(r, me);
		};
	}

	void register(Map<String, HaitaoServer.Action> actions) {
		actions.put("GetShippingAddressList", signed((r, me) -> Data.ok().put("data", Data.array(data.where("addresses", "uid", me.getString("uid"))))));
		actions.put("CreateShippingAddress", signed((r, me) -> {
			// the user's first address is his default
			List<JSONObject> addresses = data.where("addresses", "uid", me.getString("uid"));
			if (addresses.size() >= MAX_ADDRESSES)
				return Data.code(506);
			if (!placeFits(r))
				return Data.code(521);
			JSONObject address = new JSONObject().put("uaid", data.nextId("addresses", "uaid")).put("uid", me.getString("uid"));
			data.insert("addresses", setAddress(address, r).put("isdefault", addresses.isEmpty() ? "1" : "0"));
			if (addresses.isEmpty())
				me.put("uaid", address.getString("uaid"));
			return Data.ok().put("uaid", address.getString("uaid"));
		}));
		actions.put("ModifyShippingAddress", signed((r, me) -> {
			JSONObject address = address(r, me);
			if (address == null)
				return Data.code(404);
			if (!placeFits(r))
				return Data.code(521);
			setAddress(address, r);
			return Data.ok();
		}));
		actions.put("SetDefaultShippingAddress", signed((r, me) -> {
			if (address(r, me) == null)
				return Data.code(404);
			for (JSONObject address : data.where("addresses", "uid", me.getString("uid")))
				address.put("isdefault", address.getString("uaid").equals(r.get("uaid")) ? "1" : "0");
			me.put("uaid", r.get("uaid"));
			return Data.ok();
		}));
		actions.put("DeleteShippingAddress", signed((r, me) -> {
			JSONObject address = address(r, me);
			if (address == null)
				return Data.code(404);
			data.delete("addresses", address);
			if (me.optString("uaid").equals(address.getString("uaid")))
				me.put("uaid", "0");
			return Data.ok();
		}));
		actions.put("GetDefaultShippingAddress", signed((r, me) -> {
			for (JSONObject address : data.where("addresses", "uid", me.getString("uid")))
				if (address.optString("isdefault").equals("1"))
					return Data.ok().put("address", Data.copy(address));
			return Data.code(404);
		}));
		actions.put("GetStoreList", r -> Data.ok().put("data", Data.array(data.rows("stores"))));
		actions.put("CreateOrder", signed(this::createOrder));
		actions.put("UpdateOrderComment", signed((r, me) -> {
			JSONObject order = order(me, "oid", r.get("oid"));
			if (order == null)
				return Data.code(516);
			order.put("comment", r.get("comment"));
			return Data.ok().put("ordertag", order.getString("ordertag"));
		}));
		actions.put("GetOrderList", signed((r, me) -> {
			// the user's orders in the statuses (none: all), newest first
			List<String> statuses = r.list("statuses");
			List<JSONObject> orders = new ArrayList<>();
			for (JSONObject order : data.where("orders", "uid", me.getString("uid")))
				if (statuses.isEmpty() || statuses.contains(order.optString("orderstatus")))
					orders.add(order);
			orders.sort(Comparator.comparing((JSONObject o) -> -Long.parseLong(o.optString("ordertime", "0")))
					.thenComparing(o -> -Integer.parseInt(o.optString("oid"))));
			List<JSONObject> answer = new ArrayList<>();
			for (JSONObject order : Data.page(orders, r.getInt("first"), r.get("count").isEmpty() ? 100 : r.getInt("count")))
				answer.add(orderJson(order));
			return Data.ok().put("data", Data.array(answer));
		}));
		actions.put("GetOrderDetail", signed((r, me) -> {
			JSONObject order = r.get("ordertag").isEmpty() ? order(me, "oid", r.get("oid")) : order(me, "ordertag", r.get("ordertag"));
			return order == null ? Data.code(516) : Data.ok().put("order", orderJson(order));
		}));
		actions.put("ReturnOrder", signed(this::returnOrder));
		actions.put("UpdateOrderStatus", signed(this::updateOrderStatus));
		actions.put("JifenDaohuoPay", signed(this::pay));
		actions.put("SetRecommendList", signed(this::setRecommendList));
		actions.put("GetRecommend", signed((r, me) -> {
			// the order's review: SetRecommendList's entry with pid "0"
			for (JSONObject review : data.where("recommends", "oid", r.get("oid")))
				if (review.optString("pid").equals("0") && review.optString("bid").equals("0") && review.optString("uid").equals(me.getString("uid")))
					return Data.ok().put("mark", review.getString("br_mark")).put("mark_tuijian", review.getString("br_mark_tuijian"))
							.put("mark_miaoshu", review.getString("br_mark_miaoshu")).put("comment", review.optString("br_commendtext"))
							.put("count_like", "0").put("count_dislike", "0");
			return Data.code(404);
		}));
		actions.put("GetTransactionList", signed((r, me) -> {
			// the user's points ledger of the types (none: all), newest first
			List<String> types = r.list("types");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : data.where("transactions", "uid", me.getString("uid")))
				if (types.isEmpty() || types.contains(row.optString("ttype")))
					rows.add(Data.copy(row).put("u_name", me.optString("u_name")));
			rows.sort(Comparator.comparing((JSONObject t) -> -Long.parseLong(t.optString("t_time", "0")))
					.thenComparing(t -> -Integer.parseInt(t.optString("tid"))));
			return Data.ok().put("data", Data.array(Data.page(rows, r.getInt("first"), r.get("count").isEmpty() ? 100 : r.getInt("count"))));
		}));
		actions.put("GetKuaidiCompany", signed((r, me) -> {
			// the order's carrier and tracking number, and its steps (table kuaidi), newest first
			JSONObject order = order(me, "ordertag", r.get("ordertag"));
			if (order == null)
				return Data.code(516);
			List<JSONObject> steps = data.where("kuaidi", "ordertag", order.getString("ordertag"));
			steps.sort(Comparator.comparing((JSONObject step) -> step.optString("date")).reversed());
			JSONArray status = new JSONArray();
			for (JSONObject step : steps)
				status.put(new JSONObject().put("date", step.optString("date")).put("status_name", step.optString("status_name")));
			return Data.ok().put("data", new JSONObject().put("company_name", order.optString("ship_corp"))
					.put("kuaidi_tag", order.optString("ship_id")).put("order_tag", order.getString("ordertag"))
					.put("receiver_address", (order.optString("district") + " " + order.optString("address")).trim()).put("status", status));
		}));
	}

	// a province and a city of it
	private boolean placeFits(Request r) {
		JSONObject city = data.find("cities", "city_id", r.get("city_id"));
		return city != null && city.optString("pro_id").equals(r.get("pro_id")) && data.find("provinces", "pro_id", r.get("pro_id")) != null;
	}

	private static JSONObject setAddress(JSONObject address, Request r) throws JSONException {
		for (String key : new String[] { "handphone", "pro_id", "city_id", "address", "realname", "proof_number" })
			address.put(key, r.get(key));
		return address;
	}

	// the user's address uaid, or null
	private JSONObject address(Request r, JSONObject me) {
		JSONObject address = data.find("addresses", "uaid", r.get("uaid"));
		return address != null && address.optString("uid").equals(me.optString("uid")) ? address : null;
	}

	// the user's order whose key is value, or null
	private JSONObject order(JSONObject me, String key, String value) {
		for (JSONObject order : data.where("orders", key, value))
			if (order.optString("uid").equals(me.optString("uid")))
				return order;
		return null;
	}

	private JSONObject orderJson(JSONObject order) throws JSONException {
		return Data.copy(order).put("orderdetail", Data.array(data.where("order_details", "oid", order.getString("oid"))));
	}

	/*
	 * products[i][puid, pu_count]: 507 with the pids of the unknown units and of those whose stock
	 * (pu_in_amount - pu_out_amount) is below the count; else an unpaid order of the units as the
	 * server has them (price = sum of pu_price x pu_count), which takes them from the stock
	 */
	private JSONObject createOrder(Request r, JSONObject me) throws JSONException {
		List<Map<String, String>> lines = r.maps("products");
		List<String> pids = new ArrayList<>();
		for (Map<String, String> line : lines) {
			JSONObject unit = data.find("product_units", "puid", String.valueOf(line.get("puid")));
			if (unit == null || data.find("products", "pid", unit.optString("pid")) == null || count(line) <= 0 || stock(unit) < count(line))
				pids.add(unit == null ? String.valueOf(line.get("pid")) : unit.getString("pid"));
		}
		if (!pids.isEmpty())
			return Data.code(507).put("pids", new JSONArray(pids));
		boolean pickup = r.get("sendtype").equals("1");
		if (lines.isEmpty() || pickup && data.find("stores", "stoid", r.get("stoid")) == null)
			return Data.code(400);
		String oid = data.nextId("orders", "oid"), now = Data.now();
		String tag = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", Integer.parseInt(oid));
		JSONObject order = new JSONObject().put("oid", oid).put("uid", me.getString("uid")).put("adminid", "0").put("ordertag", tag)
				.put("phone", r.get("receiverphone")).put("handphone", r.get("handphone")).put("district", r.get("district"))
				.put("address", r.get("address")).put("realname", r.get("realname").isEmpty() ? r.get("receivername") : r.get("realname"))
				.put("receivername", r.get("receivername")).put("receiverphone", r.get("receiverphone")).put("comment", r.get("comment"))
				.put("tid", "0").put("resttype", number(r.get("ttype"), "0")).put("mark_price", "0").put("mark_rate", "0")
				.put("shipprice", pickup ? "0" : data.settings().optString("kuaidi_price", "0")).put("orderstatus", "0").put("reason", "")
				.put("ordertime", now).put("sendtype", pickup ? "1" : "0").put("stoid", pickup ? r.get("stoid") : "0")
				.put("reservetype", r.get("reservetype").equals("1") ? "1" : "0").put("reservetime", number(r.get("reservetime"), now))
				.put("committime", now).put("isrecommended", "0").put("ship_corp", "").put("ship_id", "");
		for (String key : new String[] { "processtime", "shiptime", "completetime", "returnreqtime", "returntime" })
			order.put(key, "0");
		double price = 0;
		for (Map<String, String> line : lines) {
			JSONObject unit = data.find("product_units", "puid", line.get("puid"));
			JSONObject product = data.find("products", "pid", unit.getString("pid"));
			int count = count(line);
			price += Double.parseDouble(unit.optString("pu_price", "0")) * count;
			unit.put("pu_out_amount", String.valueOf(Integer.parseInt(unit.optString("pu_out_amount", "0")) + count));
			if (product.optString("p_type").equals("2"))
				order.put("mark_price", unit.optString("pu_point", "0")).put("mark_rate", String.valueOf(count));
			JSONObject detail = new JSONObject().put("odid", data.nextId("order_details", "odid")).put("oid", oid)
					.put("pid", product.getString("pid")).put("puid", unit.getString("puid"))
					.put("od_price", money(Double.parseDouble(unit.optString("pu_price", "0")) * count)).put("pu_count", String.valueOf(count))
					.put("pu_amount", String.valueOf(count)).put("p_detail_text", "");
			for (String key : new String[] { "pu_name", "pu_description", "pu_price", "pu_point", "pu_style", "pu_color", "pu_size" })
				detail.put(key, unit.optString(key));
			for (String key : new String[] { "p_name", "p_type", "p_imageurl", "p_smallimage" })
				detail.put(key, product.optString(key));
			data.insert("order_details", detail);
		}
		data.insert("orders", order.put("price", money(price)));
		return Data.ok().put("ordertag", tag);
	}

	private static int count(Map<String, String> line) {
		String count = String.valueOf(line.get("pu_count")).trim();
		return count.matches("\\d{1,6}") ? Integer.parseInt(count) : 0;
	}

	private static int stock(JSONObject unit) {
		return Integer.parseInt(unit.optString("pu_in_amount", "0")) - Integer.parseInt(unit.optString("pu_out_amount", "0"));
	}

	private static String number(String value, String otherwise) {
		return value.matches("\\d+") ? value : otherwise;
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/*
	 * 516 not the user's order; an unpaid order with reason "删除" is deleted (its units go back
	 * to the stock); 519 a return requested (9), 517 one in progress (6 to 8), 518 one done (10);
	 * else the return is requested: status 9 with the reason
	 */
	private JSONObject returnOrder(Request r, JSONObject me) throws JSONException {
		JSONObject order = order(me, "oid", r.get("orderid"));
		if (order == null)
			return Data.code(516);
		int status = Integer.parseInt(order.getString("orderstatus"));
		if (status == 0 && r.get("reason").equals("删除")) {
			for (JSONObject detail : data.where("order_details", "oid", order.getString("oid"))) {
				JSONObject unit = data.find("product_units", "puid", detail.optString("puid"));
				if (unit != null)
					unit.put("pu_out_amount", String.valueOf(Integer.parseInt(unit.optString("pu_out_amount", "0")) - Integer.parseInt(detail.getString("pu_count"))));
				data.delete("order_details", detail);
			}
			data.delete("orders", order);
			return Data.ok();
		}
		if (status >= 6 && status <= 10)
			return Data.code(status == 9 ? 519 : status == 10 ? 518 : 517);
		order.put("orderstatus", "9").put("reason", r.get("reason")).put("returnreqtime", Data.now());
		return Data.ok();
	}

	/*
	 * orderstatus "5" (the receipt of an order in status 1 to 4): completetime, and a tenth of the
	 * price (rounded down) as points, booked as ttype 6; a password, if sent, must be the user's (513)
	 */
	private JSONObject updateOrderStatus(Request r, JSONObject me) throws JSONException {
		JSONObject order = order(me, "oid", r.get("oid"));
		if (order == null)
			return Data.code(516);
		if (!r.get("password").isEmpty() && !r.get("password").equals(me.optString("password")))
			return Data.code(513);
		int status = Integer.parseInt(order.getString("orderstatus"));
		if (!r.get("orderstatus").equals("5") || status < 1 || status > 4)
			return Data.code(400);
		order.put("orderstatus", "5").put("completetime", Data.now());
		int points = (int) Math.floor(Double.parseDouble(order.optString("price", "0")) / 10);
		if (points > 0)
			book(me, "6", points, order, "确认收货赠送积分");
		return Data.ok();
	}

	/*
	 * an unpaid order paid on delivery (paytype 4) or by points (5: the sum of pu_point x pu_count
	 * of its lines, 510 when the user has fewer; a password, if sent, must be his, 513), booked as
	 * ttype 5; either moves it to status 1. Points are for a points order only, and on delivery
	 * for a cash order only (507).
	 */
	private JSONObject pay(Request r, JSONObject me) throws JSONException {
		JSONObject order = order(me, "ordertag", r.get("ordertag"));
		if (order == null)
			return Data.code(516);
		String paytype = r.get("paytype");
		if (!order.getString("orderstatus").equals("0") || !Arrays.asList(ON_DELIVERY, POINTS).contains(paytype))
			return Data.code(400);
		int points = 0;
		for (JSONObject detail : data.where("order_details", "oid", order.getString("oid")))
			points += Integer.parseInt(detail.optString("pu_point", "0")) * Integer.parseInt(detail.getString("pu_count"));
		// points pay a points order, and on delivery a cash order: any other way is refused (507)
		if (paytype.equals(POINTS) == (points == 0))
			return Data.code(507);
		if (paytype.equals(POINTS)) {
			if (!r.get("password").isEmpty() && !r.get("password").equals(me.optString("password")))
				return Data.code(513);
			int have = Integer.parseInt(me.optString("u_point", "0"));
			if (have < points)
				return Data.code(510);
			me.put("u_point", String.valueOf(have - points));
			book(me, "5", points, order, "积分兑换");
		}
		order.put("orderstatus", "1").put("resttype", paytype).put("processtime", Data.now());
		return Data.ok();
	}

	// a row of the points' ledger: ttype 5 spent, 6 earned (which also raises the user's u_point)
	private void book(JSONObject me, String ttype, int points, JSONObject order, String tag) throws JSONException {
		if (ttype.equals("6"))
			me.put("u_point", String.valueOf(Integer.parseInt(me.optString("u_point", "0")) + points));
		data.insert("transactions", new JSONObject().put("tid", data.nextId("transactions", "tid")).put("uid", me.getString("uid"))
				.put("ttype", ttype).put("t_mark", String.valueOf(points)).put("t_markrate", "1").put("t_price", order.optString("price"))
				.put("t_readyprice", "0").put("t_tag", tag).put("t_time", Data.now()).put("ordertag", order.getString("ordertag")));
	}

	/*
	 * comments[i][pid, oid, br_mark*, br_commendtext] of a completed order of the user (403 not
	 * completed, 505 already reviewed): a review per product (pid not "0"), which raises its
	 * p_recommends, and the order's own (pid "0"), whose br_mark is the answer's mark
	 */
	private JSONObject setRecommendList(Request r, JSONObject me) throws JSONException {
		List<Map<String, String>> comments = r.maps("comments");
		JSONObject order = comments.isEmpty() ? null : order(me, "oid", String.valueOf(comments.get(comments.size() - 1).get("oid")));
		if (order == null)
			return Data.code(516);
		if (!order.getString("orderstatus").equals("5"))
			return Data.code(403);
		if (order.optString("isrecommended").equals("1"))
			return Data.code(505);
		String mark = "0";
		for (Map<String, String> comment : comments) {
			String pid = String.valueOf(comment.get("pid"));
			JSONObject product = data.find("products", "pid", pid);
			if (!pid.equals("0") && product == null)
				continue;
			JSONObject review = new JSONObject().put("brid", data.nextId("recommends", "brid")).put("uid", me.getString("uid"))
					.put("bid", "0").put("pid", pid).put("oid", order.getString("oid")).put("br_like", "0")
					.put("br_commendtext", comment.get("br_commendtext") == null ? "" : comment.get("br_commendtext"))
					.put("inserttime", Data.now()).put("updatetime", Data.now());
			for (String key : new String[] { "br_mark", "br_mark_tuijian", "br_mark_miaoshu" }) {
				String value = comment.get(key) == null || comment.get(key).isEmpty() ? "0" : comment.get(key);
				Double.parseDouble(value);	// a mark must be a number
				review.put(key, value);
			}
			data.insert("recommends", review);
			if (product != null)
				product.put("p_recommends", String.valueOf(Integer.parseInt(product.optString("p_recommends", "0")) + 1));
			else
				mark = review.getString("br_mark");
		}
		order.put("isrecommended", "1");
		return Data.ok().put("mark", mark);
	}
}
