package com.dorlarix.wtd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * home: the shop's home page (seed table home_pages: banners, quick menu, the subject whose goods
 * it recommends) with a page of those goods; regionShopList: the regions with their shops.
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
	}
}
