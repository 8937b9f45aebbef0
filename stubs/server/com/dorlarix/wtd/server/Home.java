// Part of the stand-in for the shop backend, which can't be had; see ShopServer.
package com.dorlarix.wtd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * home: the shop's home page (seed table home_pages: banners, quick menu, the subject whose goods
 * it recommends) with a page of those goods; regionShopList: the regions with their shops;
 * getGuestInfo asked by My (need_order_count=1): the profile with the figures My shows.
 */
class Home {

	static void register(final ShopServer s) {
		s.on("home", req -> {
			// The app sends no shop before its first home page: the first shop of the seed is the default.
			JsonObject page = req.get("shop_id").isEmpty() ? s.table("home_pages").get(0)
					: s.find("home_pages", "shop_id", req.get("shop_id"));
			if (page == null) {
				throw new ShopServer.Refused("店铺不存在");
			}
			List<JsonObject> goods = new ArrayList<JsonObject>();
			for (JsonObject g : s.table("goods")) {
				for (JsonElement subject : g.getAsJsonArray("subject_id")) {
					if (subject.getAsString().equals(page.get("subject_id").getAsString())) {
						goods.add(g);
					}
				}
			}
			int size = req.getInt("pageSize", 9);
			int from = (req.getInt("pageNum", 1) - 1) * size;
			JsonArray list = new JsonArray();
			for (int i = Math.max(0, from); i < goods.size() && i < from + size; i++) {
				JsonObject item = new JsonObject();
				for (String f : Catalog.LIST_FIELDS) {
					item.add(f, goods.get(i).get(f));
				}
				list.add(item);
			}
			JsonObject d = new JsonObject();
			d.addProperty("version", 0);
			d.add("shop_id", page.get("shop_id"));
			d.addProperty("total", goods.size());
			d.add("service_mobile", page.get("service_mobile"));
			d.add("home_list", page.get("home_list"));
			d.add("goods_list", list);
			return d;
		});
		s.on("regionShopList", req -> {
			JsonArray regions = new JsonArray();
			for (JsonObject r : s.table("regions")) {
				JsonObject region = new JsonObject();
				region.add("region_name", r.get("region_name"));
				region.add("shop_list", r.get("shop_list"));
				regions.add(region);
			}
			JsonObject d = new JsonObject();
			d.add("region_list", regions);
			return d;
		});
		final ShopServer.Action[] profile = new ShopServer.Action[1];
		profile[0] = s.on("getGuestInfo", req -> {
			JsonObject d = (JsonObject) profile[0].run(req);
			if (!"1".equals(req.get("need_order_count"))) {
				return d;
			}
			String guest = req.get("guest_id");
			// Badges: 1 unpaid, 2 paid, 3 shipped orders; 5 orders with a refund request.
			int[] counts = new int[6];
			for (JsonObject o : s.table("orders")) {
				if (guest.equals(o.get("guest_id").getAsString())) {
					int status = o.get("order_status").getAsInt();
					counts[status >= 0 && status <= 2 ? status + 1 : 0]++;
					counts[o.has("return_id") ? 5 : 0]++;
				}
			}
			for (int i = 1; i <= 5; i++) {
				d.addProperty("order_count_" + i, counts[i]);
			}
			// Credit: the limit, what the bills still ask, and the bill to repay (the oldest unpaid, else
			// the newest).
			double used = 0;
			JsonObject bill = null;
			for (JsonObject b : Money.bills(s, guest)) {
				used += b.get("need_amount_bill").getAsDouble();
				if (bill == null || b.get("pay_status").getAsInt() == 0) {
					bill = b;
				}
			}
			d.add("available_credit", s.find("users", "guest_id", guest).get("credit_limit"));
			d.addProperty("useed_credit", Math.round(used * 100) / 100.0);
			d.addProperty("pay_status", bill == null ? 1 : bill.get("pay_status").getAsInt());
			if (bill != null) {
				d.add("credit_bill_id", bill.get("credit_bill_id"));
				d.add("need_payment", bill.get("need_amount_bill"));
				d.add("repayment_date", bill.get("repayment_date"));
			}
			// Usable cards: inactive ones, and active ones with deliveries left.
			int cards = 0;
			for (JsonObject c : s.table("deliveries")) {
				int status = c.get("status").getAsInt();
				cards += guest.equals(c.get("guest_id").getAsString()) && (status == 0 || status == 1 && Money.left(s, c) > 0) ? 1 : 0;
			}
			d.addProperty("new_delivery_count", cards);
			return d;
		});
	}
}
