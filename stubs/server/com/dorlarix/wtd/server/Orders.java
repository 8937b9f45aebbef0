// Part of the stand-in for the shop backend, which can't be had; see ShopServer.
package com.dorlarix.wtd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Predicate;

/**
 * A user's orders: detail, cancel (0 → 3), confirm receipt (2 → 10), shipping steps, reviews with
 * photos, refund requests with photos and the refund list (getOrderList status 52). Where another
 * area serves the same action (orderManager, getOrderList, uploadPic), this one takes only its own
 * requests and hands the rest on.
 */
class Orders {

	private static final String[] DETAIL = { "order_no", "consignee", "mobile", "addr", "user_desc", "add_time",
			"pay_time", "shipping_time", "shipping_type", "shipping_no", "sign_time", "order_status", "goods_total_fee",
			"reduce_fee", "wallet_fee", "shipping_fee", "final_fee" };

	static void register(final ShopServer s) {
		s.on("getOrderInfo", req -> {
			JsonObject o = order(s, req.get("order_id"), s.user(req));
			JsonObject d = pick(o, DETAIL);
			d.add("order_goods", list(o, "goods_list"));
			return d;
		});
		share(s, "orderManager", req -> "2".equals(req.get("control")), req -> {
			JsonObject o = order(s, req.get("order_id"), s.user(req));
			if (o.get("order_status").getAsInt() != 0) {
				throw new ShopServer.Refused("只有待付款的订单可以取消");
			}
			o.addProperty("order_status", 3);
			return new JsonObject();
		});
		s.on("orderStatusChange", req -> {
			JsonObject o = order(s, req.get("order_id"), s.user(req));
			if (!"2".equals(req.get("control")) || o.get("order_status").getAsInt() != 2) {
				throw new ShopServer.Refused("只有已发货的订单可以确认收货");
			}
			o.addProperty("order_status", 10);
			o.addProperty("sign_time", now());
			JsonObject ship = s.find("shippings", "order_id", o.get("order_id").getAsString());
			if (ship != null) {
				ship.addProperty("shipping_status", "已签收");
				JsonObject step = new JsonObject();
				step.addProperty("time", now());
				step.addProperty("context", "已签收，签收人:" + o.get("consignee").getAsString());
				JsonArray steps = new JsonArray();
				steps.add(step);
				steps.addAll(list(ship, "shipping_list"));
				ship.add("shipping_list", steps);
			}
			return new JsonObject();
		});
		s.on("getShippingInfo", req -> {
			order(s, req.get("order_id"), byToken(s, req));
			JsonObject ship = s.find("shippings", "order_id", req.get("order_id"));
			if (ship == null) {
				throw new ShopServer.Refused("订单尚未发货");
			}
			return pick(ship, "shipping_name", "shipping_no", "shipping_status", "shipping_list");
		});
		s.on("addComment", req -> {
			JsonObject u = s.user(req);
			JsonObject o = order(s, req.get("order_id"), u);
			if (o.get("order_status").getAsInt() != 10) {
				throw new ShopServer.Refused("交易成功后才能评价");
			}
			JsonArray ret = new JsonArray();
			for (String entry : req.get("comments").split(";")) {
				String[] f = entry.split(":", 3);
				if (f.length < 3) {
					continue;
				}
				JsonObject c = new JsonObject();
				c.addProperty("comment_id", s.newId());
				c.addProperty("object_id", f[0]);
				c.addProperty("order_id", o.get("order_id").getAsString());
				c.addProperty("guest_id", u.get("guest_id").getAsString());
				c.add("nickname", u.get("real_name"));
				c.add("guest_img", u.get("img"));
				c.addProperty("comment_rank", Integer.parseInt(f[1]));
				c.addProperty("content", f[2]);
				c.addProperty("create_time", now());
				c.add("pay_time", o.get("pay_time"));
				c.add("img_list", new JsonArray());
				s.table("comments").add(c);
				JsonObject id = new JsonObject();
				id.add("object_id", c.get("object_id"));
				id.add("comment_id", c.get("comment_id"));
				ret.add(id);
			}
			JsonObject d = new JsonObject();
			d.add("comment_ret_list", ret);
			return d;
		});
		share(s, "uploadPic", req -> "COMMENT".equals(req.get("type")) || "ORDER_RETURN".equals(req.get("type")), req -> {
			JsonObject u = byToken(s, req);
			boolean comment = "COMMENT".equals(req.get("type"));
			JsonObject row = comment ? s.find("comments", "comment_id", req.get("id")) : s.find("returns", "return_id", req.get("id"));
			if (row == null || !row.get("guest_id").getAsString().equals(u.get("guest_id").getAsString())) {
				throw new ShopServer.Refused(comment ? "评价不存在" : "退款申请不存在");
			}
			if (!req.files.containsKey("img")) {
				throw new ShopServer.Refused("没有收到图片");
			}
			JsonArray imgs = row.getAsJsonArray("img_list");
			String path = (comment ? "comment/" : "return/") + req.get("id") + "_" + imgs.size() + ".JPEG";
			s.files.put("/pic/" + path, req.files.get("img"));
			JsonObject img = new JsonObject();
			img.addProperty("img", path);
			imgs.add(img);
			return path;
		});
		s.on("orderReturnReq", req -> {
			JsonObject u = s.find("users", "guest_id", req.get("guest_id"));
			if (u == null) {
				throw new ShopServer.Refused("401", "登录已失效，请重新登录");
			}
			JsonObject o = order(s, req.get("order_id"), u);
			int status = o.get("order_status").getAsInt();
			if (status == 0 || status == 3 || status == 12) {
				throw new ShopServer.Refused("该订单不能申请退款");
			}
			if (o.has("return_id")) {
				throw new ShopServer.Refused("该订单已申请退款");
			}
			JsonObject r = new JsonObject();
			r.addProperty("return_id", s.newId());
			r.addProperty("return_no", "TK" + o.get("order_no").getAsString());
			r.add("order_id", o.get("order_id"));
			r.add("guest_id", u.get("guest_id"));
			r.addProperty("title", req.get("title"));
			r.addProperty("content", req.get("content"));
			r.addProperty("status", "待审核");
			r.add("return_money", o.get("final_fee"));
			r.addProperty("apply_time", now());
			r.add("img_list", new JsonArray());
			s.table("returns").add(r);
			o.add("return_id", r.get("return_id"));
			o.add("return_money", r.get("return_money"));
			JsonObject d = new JsonObject();
			d.add("return_id", r.get("return_id"));
			return d;
		});
		s.on("getReturnInfo", req -> {
			JsonObject u = s.user(req);
			JsonObject r = s.find("returns", "return_id", req.get("return_id"));
			if (r == null || !r.get("guest_id").getAsString().equals(u.get("guest_id").getAsString())) {
				throw new ShopServer.Refused("退款申请不存在");
			}
			return pick(r, "return_id", "return_no", "return_money", "title", "status", "content", "apply_time");
		});
		share(s, "getOrderList", req -> "52".equals(req.get("order_status")), req -> {
			String guest = s.user(req).get("guest_id").getAsString();
			JsonArray rows = new JsonArray();
			for (JsonObject o : s.table("orders")) {
				if (o.has("return_id") && o.get("guest_id").getAsString().equals(guest)) {
					rows.add(o);
				}
			}
			JsonObject d = new JsonObject();
			d.add("order_list", rows);
			return d;
		});
	}

	/** Registers the action for the requests mine takes; the action registered before gets the rest. */
	private static void share(ShopServer s, String name, Predicate<ShopServer.Req> mine, ShopServer.Action a) {
		final ShopServer.Action[] other = new ShopServer.Action[1];
		other[0] = s.on(name, req -> {
			if (mine.test(req)) {
				return a.run(req);
			}
			if (other[0] == null) {
				throw new ShopServer.Refused("不支持的请求");
			}
			return other[0].run(req);
		});
	}

	/** The order of that id if it is the user's. */
	private static JsonObject order(ShopServer s, String id, JsonObject user) throws ShopServer.Refused {
		JsonObject o = s.find("orders", "order_id", id);
		if (o == null || !o.get("guest_id").getAsString().equals(user.get("guest_id").getAsString())) {
			throw new ShopServer.Refused("订单不存在");
		}
		return o;
	}

	/** The user a request names only by its token (it carries no guest_id). */
	private static JsonObject byToken(ShopServer s, ShopServer.Req req) throws ShopServer.Refused {
		JsonObject u = req.get("token").isEmpty() ? null : s.find("users", "token", req.get("token"));
		if (u == null) {
			throw new ShopServer.Refused("401", "登录已失效，请重新登录");
		}
		return u;
	}

	/** The row's fields of those names that it has. */
	private static JsonObject pick(JsonObject row, String... keys) {
		JsonObject d = new JsonObject();
		for (String k : keys) {
			if (row.has(k)) {
				d.add(k, row.get(k));
			}
		}
		return d;
	}

	private static JsonArray list(JsonObject row, String key) {
		JsonElement e = row.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
