// Part of the stand-in for the shop backend, which can't be had; see ShopServer.
package com.dorlarix.wtd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A user's addresses (one default at most), coupons (usable for a goods total when unused and the
 * total reaches min_fee), the order preview (with the best usable coupon and the gift of the seed's
 * gifts rules) and placing an order (orderManager control 1): the
 * amounts come from the seed prices, the coupon is used up, the wallet pays what it can, the goods
 * leave the cart, and the order is unpaid (0) unless nothing is left to pay (1).
 */
class Checkout {

	private static final String[] ADDRESS = { "addr_name", "consignee", "country", "province", "city", "district",
			"addr", "zipcode", "mobile" };

	static void register(final ShopServer s) {
		s.on("getUserAddrList", req -> {
			JsonObject d = new JsonObject();
			d.add("user_addr_list", mine(s, "addresses", s.user(req)));
			return d;
		});
		s.on("addrManager", req -> {
			String guest = s.user(req).get("guest_id").getAsString();
			int control = req.getInt("control", 0);
			JsonObject row;
			if (control == 1) {
				row = new JsonObject();
				row.addProperty("addr_id", s.newId());
				row.addProperty("guest_id", guest);
				s.table("addresses").add(row);
			} else {
				row = s.find("addresses", "addr_id", req.get("addr_id"));
				if (row == null || !guest.equals(row.get("guest_id").getAsString())) {
					throw new ShopServer.Refused("地址不存在");
				}
				if (control == 3) {
					s.table("addresses").remove(row);
					return new JsonObject();
				} else if (control != 2) {
					throw new ShopServer.Refused("不支持的操作");
				}
			}
			for (String k : ADDRESS) {
				row.addProperty(k, req.get(k));
			}
			row.addProperty("is_default", req.getInt("is_default", 0));
			if (row.get("is_default").getAsInt() == 1) {
				for (JsonObject other : s.table("addresses")) {
					if (other != row && guest.equals(other.get("guest_id").getAsString())) {
						other.addProperty("is_default", 0);
					}
				}
			}
			JsonObject d = new JsonObject();
			d.add("addr_id", row.get("addr_id"));
			return d;
		});
		s.on("getCouponList", req -> {
			float total = req.getFloat("total_fee", 0);
			JsonArray list = mine(s, "coupons", s.user(req));
			for (int i = 0; i < list.size(); i++) {
				JsonObject c = list.get(i).getAsJsonObject();
				c.addProperty("can_use", usable(c, total) ? 1 : 0);
				c.remove("min_fee");
			}
			JsonObject d = new JsonObject();
			d.add("user_coupon_list", list);
			return d;
		});
		s.on("getOrder", req -> {
			JsonObject u = s.user(req);
			JsonArray goods = goods(s, req.get("goods_list"));
			JsonObject a = address(s, u, req.get("addr_id"));
			JsonObject d = new JsonObject();
			d.addProperty("addr_id", a == null ? "" : a.get("addr_id").getAsString());
			for (String k : new String[] { "consignee", "mobile", "addr" }) {
				d.addProperty(k, a == null ? "" : a.get(k).getAsString());
			}
			d.add("receving_time", s.settings.get("receving_time"));
			d.add("pickuppoint_list", ShopServer.array(s.table("pickup_points")));
			d.add("shipping_list", ShopServer.array(s.table("shipping_types")));
			d.add("order_goods", goods);
			// The server applies the guest's best usable coupon, and the gift of the highest rule the total meets.
			float total = total(goods);
			JsonObject coupon = null, gift = null;
			for (JsonObject c : s.table("coupons")) {
				if (c.get("guest_id").getAsString().equals(u.get("guest_id").getAsString()) && usable(c, total)
						&& (coupon == null || c.get("coupon_money").getAsFloat() > coupon.get("coupon_money").getAsFloat())) {
					coupon = c;
				}
			}
			for (JsonObject g : s.table("gifts")) {
				if (total >= g.get("min_fee").getAsFloat()
						&& (gift == null || g.get("min_fee").getAsFloat() > gift.get("min_fee").getAsFloat())) {
					gift = g;
				}
			}
			d.addProperty("guest_coupon_id", coupon == null ? "" : coupon.get("guest_coupon_id").getAsString());
			d.addProperty("reduce_fee", coupon == null ? 0 : Math.min(coupon.get("coupon_money").getAsFloat(), total));
			d.add("wallet_fee", u.get("balance"));
			d.addProperty("goods_total_fee", total);
			d.addProperty("prom_content", gift == null ? "" : gift.get("prom_content").getAsString());
			d.addProperty("bill_fee", 0);
			return d;
		});
		s.on("orderManager", req -> {
			JsonObject u = s.user(req);
			String guest = u.get("guest_id").getAsString();
			if (!"1".equals(req.get("control"))) {
				throw new ShopServer.Refused("不支持的操作");
			}
			JsonArray goods = goods(s, req.get("goods_list"));
			JsonObject a = s.find("addresses", "addr_id", req.get("addr_id"));
			if (a == null || !guest.equals(a.get("guest_id").getAsString())) {
				throw new ShopServer.Refused("请选择收货地址");
			}
			float total = total(goods), reduce = 0;
			JsonObject coupon = s.find("coupons", "guest_coupon_id", req.get("guest_coupon_id"));
			if (!req.get("guest_coupon_id").isEmpty()) {
				if (coupon == null || !guest.equals(coupon.get("guest_id").getAsString()) || !usable(coupon, total)) {
					throw new ShopServer.Refused("优惠券不可用");
				}
				coupon.addProperty("status", 1);
				reduce = Math.min(coupon.get("coupon_money").getAsFloat(), total);
			}
			float balance = u.get("balance").getAsFloat();
			float wallet = Math.max(0, Math.min(req.getFloat("wallet_fee", 0), Math.min(balance, total - reduce)));
			u.addProperty("balance", round(balance - wallet));
			float fin = round(total - reduce - wallet);
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			JsonObject o = new JsonObject();
			o.addProperty("order_id", s.newId());
			o.addProperty("order_no", "WTD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.get("order_id").getAsString());
			o.addProperty("guest_id", guest);
			o.addProperty("order_status", fin > 0 ? 0 : 1);
			o.add("goods_list", goods);
			o.addProperty("goods_total_fee", total);
			o.addProperty("reduce_fee", reduce);
			o.addProperty("wallet_fee", wallet);
			o.addProperty("shipping_fee", 0);
			o.addProperty("final_fee", fin);
			o.add("consignee", a.get("consignee"));
			o.add("mobile", a.get("mobile"));
			o.addProperty("addr", a.get("province").getAsString() + a.get("city").getAsString()
					+ a.get("district").getAsString() + a.get("addr").getAsString());
			o.addProperty("user_desc", req.get("user_desc"));
			o.addProperty("add_time", now);
			o.addProperty("pay_time", fin > 0 ? "" : now);
			o.addProperty("shipping_time", "");
			o.addProperty("sign_time", "");
			o.addProperty("shipping_type", req.getInt("shipping_type", 1));
			o.addProperty("pay_no", "");
			s.table("orders").add(o);
			Set<String> ids = new HashSet<String>();
			for (int i = 0; i < goods.size(); i++) {
				ids.add(goods.get(i).getAsJsonObject().get("goods_id").getAsString());
			}
			s.table("cart").removeIf(c -> guest.equals(c.get("guest_id").getAsString()) && ids.contains(c.get("goods_id").getAsString()));
			JsonObject d = new JsonObject();
			d.add("order_id", o.get("order_id"));
			d.add("order_no", o.get("order_no"));
			return d;
		});
	}

	/** The user's rows of the table, without guest_id. */
	private static JsonArray mine(ShopServer s, String table, JsonObject user) {
		JsonArray rows = new JsonArray();
		for (JsonObject row : s.table(table)) {
			if (row.get("guest_id").getAsString().equals(user.get("guest_id").getAsString())) {
				JsonObject r = row.deepCopy();
				r.remove("guest_id");
				rows.add(r);
			}
		}
		return rows;
	}

	/** The address of that id, else the user's default one, else the first, else null. */
	private static JsonObject address(ShopServer s, JsonObject user, String id) {
		JsonObject first = null;
		for (JsonObject row : s.table("addresses")) {
			if (row.get("guest_id").getAsString().equals(user.get("guest_id").getAsString())) {
				if (row.get("addr_id").getAsString().equals(id) || id.isEmpty() && row.get("is_default").getAsInt() == 1) {
					return row;
				}
				first = first == null ? row : first;
			}
		}
		return first;
	}

	private static boolean usable(JsonObject coupon, float total) {
		return coupon.get("status").getAsInt() == 0 && total >= coupon.get("min_fee").getAsFloat();
	}

	/** The goods of "id:number[:price];..." at the seed's prices; unknown goods or too few in stock are refused. */
	private static JsonArray goods(ShopServer s, String list) throws ShopServer.Refused {
		JsonArray out = new JsonArray();
		for (String item : list.split(";")) {
			String[] f = item.split(":");
			if (item.trim().isEmpty()) {
				continue;
			}
			JsonObject g = s.find("goods", "goods_id", f[0]);
			int n = f.length > 1 && f[1].matches("\\d+") ? Integer.parseInt(f[1]) : 0;
			if (g == null || n <= 0) {
				throw new ShopServer.Refused("商品不存在");
			}
			if (n > g.get("goods_number").getAsInt()) {
				throw new ShopServer.Refused(g.get("goods_name").getAsString() + " 库存不足");
			}
			JsonObject o = new JsonObject();
			o.addProperty("goods_id", f[0]);
			o.add("goods_name", g.get("goods_name"));
			o.add("goods_img", g.get("goods_img"));
			o.add("shop_price", g.get("shop_price"));
			o.addProperty("goods_number", n);
			o.addProperty("is_gift", 0);
			out.add(o);
		}
		if (out.size() == 0) {
			throw new ShopServer.Refused("请选择商品");
		}
		return out;
	}

	private static float total(JsonArray goods) {
		float t = 0;
		for (int i = 0; i < goods.size(); i++) {
			JsonObject g = goods.get(i).getAsJsonObject();
			t += g.get("shop_price").getAsFloat() * g.get("goods_number").getAsInt();
		}
		return round(t);
	}

	private static float round(float f) {
		return Math.round(f * 100) / 100f;
	}
}
