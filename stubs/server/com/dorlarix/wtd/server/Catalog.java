// Part of the stand-in for the shop backend, which can't be had; see ShopServer.
package com.dorlarix.wtd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** categoryList, goodsList (filters, sorts, pages), shopRelaList and getFarmImg. */
class Catalog {

	/** The fields of a goods row that a list shows (entity ListGoods). */
	static final String[] LIST_FIELDS = { "goods_id", "cat_id", "goods_name", "market_price", "shop_price",
			"goods_number", "sales_number", "is_recommend", "goods_img", "last_update", "selling_points" };

	/** goodsList's sort codes: 1 sales, 2 price, 3 comments, 4 newest. */
	private static final String[] SORT_FIELDS = { "sales_number", "shop_price", "comment_count", "last_update" };

	static void register(final ShopServer s) {
		s.on("categoryList", req -> {
			JsonObject d = new JsonObject();
			d.addProperty("version", 0);
			d.addProperty("total", s.table("categories").size());
			d.add("cat_list", ShopServer.array(s.table("categories")));
			return d;
		});

		s.on("goodsList", req -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject g : s.table("goods")) {
				if (matches(s, g, req)) {
					found.add(g);
				}
			}
			int sort = req.getInt("sort", 1);
			final String field = SORT_FIELDS[sort >= 1 && sort <= 4 ? sort - 1 : 0];
			Comparator<JsonObject> by = (a, b) -> sort == 4 ? str(a, field).compareTo(str(b, field))
					: Double.compare(num(a, field), num(b, field));
			Collections.sort(found, "desc".equals(req.get("order_by")) ? by.reversed() : by);
			int size = req.getInt("pageSize", found.size());
			int from = Math.max(0, (req.getInt("page", 1) - 1) * size);
			JsonArray list = new JsonArray();
			for (int i = from; i < found.size() && i < from + size; i++) {
				JsonObject row = new JsonObject();
				for (String f : LIST_FIELDS) {
					row.add(f, found.get(i).get(f));
				}
				list.add(row);
			}
			JsonObject d = new JsonObject();
			d.addProperty("total", found.size());
			JsonObject subject = s.find("subjects", "subject_id", req.get("subject_id"));
			d.addProperty("title_img", subject == null ? "" : subject.get("title_img").getAsString());
			d.add("goods_list", list);
			return d;
		});

		s.on("shopRelaList", req -> {
			JsonArray list = new JsonArray();
			for (JsonObject f : s.table("farms")) {
				JsonObject row = new JsonObject();
				row.add("rela_shop_id", f.get("rela_shop_id"));
				row.add("rela_shop_name", f.get("rela_shop_name"));
				list.add(row);
			}
			JsonObject d = new JsonObject();
			d.add("shop_rela_list", list);
			return d;
		});

		s.on("getFarmImg", req -> {
			JsonObject farm = s.find("farms", "rela_shop_id", req.get("rela_shop_id"));
			if (farm == null) {
				throw new ShopServer.Refused("农场不存在");
			}
			// The app loads the page without a base URL: its pictures need absolute links.
			JsonObject d = new JsonObject();
			d.addProperty("farm_desc", farm.get("farm_desc").getAsString().replace("src=\"", "src=\"" + s.base() + "pic/"));
			return d;
		});
	}

	/** Whether the goods row passes every filter the request names. */
	private static boolean matches(ShopServer s, JsonObject g, ShopServer.Req req) {
		String cat = req.get("cat_id");
		if (!cat.isEmpty() && !cat.equals(str(g, "cat_id"))) {
			JsonObject c = s.find("categories", "cat_id", str(g, "cat_id"));
			if (c == null || !cat.equals(str(c, "parent_id"))) {
				return false;
			}
		}
		if (!req.get("rela_shop_id").isEmpty() && !req.get("rela_shop_id").equals(str(g, "rela_shop_id"))) {
			return false;
		}
		if (!req.get("goods_property").isEmpty() && !req.get("goods_property").equals(str(g, "goods_property"))) {
			return false;
		}
		if (!str(g, "goods_name").contains(req.get("search_string"))) {
			return false;
		}
		String subject = req.get("subject_id");
		if (!subject.isEmpty()) {
			for (JsonElement id : g.getAsJsonArray("subject_id")) {
				if (subject.equals(id.getAsString())) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private static String str(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	private static double num(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsDouble() : 0;
	}
}
