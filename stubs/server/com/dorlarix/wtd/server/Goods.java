// Part of the stand-in for the shop backend, which can't be had; see ShopServer.
package com.dorlarix.wtd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** getGoodsInfo, getGoodsDesc, commentList and the cart: getCartList, cartManager, cartDelete. */
class Goods {

	/** The fields of a goods row that the detail shows (entity Goods). */
	private static final String[] DETAIL_FIELDS = { "goods_id", "cat_id", "goods_name", "shop_price", "market_price",
			"goods_number", "sales_number", "is_recommend", "goods_img", "comment_rank", "last_update", "selling_points",
			"buy_num_limit" };

	static void register(final ShopServer s) {
		s.on("getGoodsInfo", req -> {
			JsonObject g = goods(s, req.get("goods_id"));
			String id = g.get("goods_id").getAsString();
			JsonObject d = new JsonObject();
			for (String f : DETAIL_FIELDS) {
				d.add(f, g.get(f));
			}
			d.addProperty("goods_url", id);
			JsonArray imgs = new JsonArray();
			for (JsonObject img : s.table("goods_imgs")) {
				if (img.get("goods_id").getAsString().equals(id)) {
					imgs.add(img);
				}
			}
			if (imgs.size() == 0) {
				JsonObject img = new JsonObject();
				img.addProperty("goods_img_id", id);
				img.add("goods_img", g.get("goods_img"));
				imgs.add(img);
			}
			d.add("goods_imgs", imgs);
			JsonObject mine = s.find("goods_groups", "goods_id", id);
			JsonArray group = new JsonArray();
			if (mine != null) {
				d.add("goods_group_name", mine.get("goods_group_name"));
				for (JsonObject m : s.table("goods_groups")) {
					if (m.get("goods_group_name").equals(mine.get("goods_group_name"))) {
						JsonObject member = new JsonObject();
						member.add("goods_id", m.get("goods_id"));
						member.add("goods_name_ingroup", m.get("goods_name_ingroup"));
						group.add(member);
					}
				}
			}
			d.add("goods_group", group);
			List<JsonObject> comments = comments(s, id);
			d.addProperty("comment_count", comments.size());
			d.add("comment_list", ShopServer.array(comments.subList(0, Math.min(2, comments.size()))));
			return d;
		});

		s.on("getGoodsDesc", req -> {
			JsonObject d = new JsonObject();
			d.add("goods_desc", goods(s, req.get("goods_id")).get("desc"));
			return d;
		});

		s.on("commentList", req -> {
			List<JsonObject> all = comments(s, req.get("object_id"));
			int rank = req.getInt("comment_rank_if", -1);
			long[] counts = new long[5];
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject c : all) {
				for (int kind = 0; kind < 5; kind++) {
					if (kind(c, kind)) {
						counts[kind]++;
					}
				}
				if (kind(c, rank == -1 ? 0 : rank == 3 ? 1 : rank == 2 ? 2 : rank == 1 ? 3 : 4)) {
					found.add(c);
				}
			}
			int size = Math.max(1, req.getInt("pageSize", 50));
			int from = Math.min(found.size(), Math.max(0, (req.getInt("page", 1) - 1) * size));
			JsonObject d = new JsonObject();
			d.addProperty("total", found.size());
			for (int kind = 0; kind < 5; kind++) {
				d.addProperty("comment_count_" + (kind + 1), counts[kind]);
			}
			d.add("comment_list", ShopServer.array(found.subList(from, Math.min(found.size(), from + size))));
			return d;
		});

		s.on("getCartList", req -> {
			JsonObject u = s.user(req);
			JsonArray list = new JsonArray();
			for (JsonObject row : s.table("cart")) {
				if (row.get("guest_id").getAsString().equals(u.get("guest_id").getAsString())) {
					JsonObject g = goods(s, row.get("goods_id").getAsString());
					JsonObject item = new JsonObject();
					item.addProperty("goods_id", g.get("goods_id").getAsString());
					item.add("goods_name", g.get("goods_name"));
					item.add("goods_img", g.get("goods_img"));
					item.add("goods_price", g.get("shop_price"));
					item.add("shop_price", g.get("shop_price"));
					item.add("goods_number", row.get("goods_number"));
					item.add("stock_number", g.get("goods_number"));
					item.add("buy_num_limit", g.get("buy_num_limit"));
					list.add(item);
				}
			}
			JsonObject d = new JsonObject();
			d.add("goods_list", list);
			return d;
		});

		s.on("cartManager", req -> {
			JsonObject u = s.user(req);
			String id = goods(s, req.get("goods_id")).get("goods_id").getAsString();
			int n = req.getInt("goods_number", 0);
			if (n < 1) {
				throw new ShopServer.Refused("购买数量不能为0");
			}
			JsonObject row = null;
			for (JsonObject r : s.table("cart")) {
				if (r.get("guest_id").getAsString().equals(u.get("guest_id").getAsString())
						&& r.get("goods_id").getAsString().equals(id)) {
					row = r;
				}
			}
			if ("1".equals(req.get("control"))) {
				if (row == null) {
					row = new JsonObject();
					row.addProperty("id", s.newId());
					row.add("guest_id", u.get("guest_id"));
					row.addProperty("goods_id", id);
					row.addProperty("goods_number", 0);
					s.table("cart").add(row);
				}
				row.addProperty("goods_number", row.get("goods_number").getAsInt() + n);
			} else if ("2".equals(req.get("control"))) {
				if (row == null) {
					throw new ShopServer.Refused("购物车中没有该商品");
				}
				row.addProperty("goods_number", n);
			} else {
				throw new ShopServer.Refused("未知的操作");
			}
			return new JsonObject();
		});

		s.on("cartDelete", req -> {
			JsonObject u = s.user(req);
			List<String> ids = new ArrayList<String>();
			for (String id : req.get("goods_id").split(";")) {
				ids.add(id.trim());
			}
			for (Iterator<JsonObject> it = s.table("cart").iterator(); it.hasNext();) {
				JsonObject r = it.next();
				if (r.get("guest_id").getAsString().equals(u.get("guest_id").getAsString())
						&& ids.contains(r.get("goods_id").getAsString())) {
					it.remove();
				}
			}
			return new JsonObject();
		});
	}

	private static JsonObject goods(ShopServer s, String id) throws ShopServer.Refused {
		JsonObject g = s.find("goods", "goods_id", id);
		if (g == null) {
			throw new ShopServer.Refused("商品不存在");
		}
		return g;
	}

	/** The goods' comments, newest first. */
	private static List<JsonObject> comments(ShopServer s, String goodsId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : s.table("comments")) {
			if (c.get("object_id").getAsString().equals(goodsId)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
		return list;
	}

	/** The review tabs: 0 all, 1 good (4–5 stars), 2 medium (2–3), 3 bad (1), 4 with pictures. */
	private static boolean kind(JsonObject c, int kind) {
		int rank = c.get("comment_rank").getAsInt();
		switch (kind) {
		case 1:
			return rank >= 4;
		case 2:
			return rank == 2 || rank == 3;
		case 3:
			return rank <= 1;
		case 4:
			return c.getAsJsonArray("img_list").size() > 0;
		default:
			return true;
		}
	}
}
