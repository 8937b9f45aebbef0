// Part of the stand-in for the shop backend, which can't be had; see ShopServer.
package com.dorlarix.wtd.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The user's profile and avatar (uploadPic type GUEST_IMG; Orders takes the other types), the app's
 * version record with its file, feedback and purchase requests.
 */
class Profile {

	static void register(final ShopServer s) {
		final JsonObject version = s.settings.getAsJsonObject("app_version");
		s.files.put("/" + version.get("file").getAsString(),
				("WTD " + version.get("version_name").getAsString() + " package").getBytes(StandardCharsets.UTF_8));

		s.on("getGuestInfo", new ShopServer.Action() {
			@Override
			public Object run(ShopServer.Req req) throws ShopServer.Refused {
				return info(guest(s, req));
			}
		});
		s.on("updGuestInfo", new ShopServer.Action() {
			@Override
			public Object run(ShopServer.Req req) throws ShopServer.Refused {
				JsonObject u = guest(s, req);
				for (String field : new String[] { "real_name", "shop_name", "address" }) {
					if (req.params.containsKey(field)) {
						u.addProperty(field, req.get(field));
					}
				}
				return info(u);
			}
		});
		s.on("uploadPic", new ShopServer.Action() {
			@Override
			public Object run(ShopServer.Req req) throws ShopServer.Refused {
				JsonObject u = s.find("users", "token", req.get("token"));
				if (u == null || req.get("token").isEmpty()) {
					throw new ShopServer.Refused("401", "登录已失效，请重新登录");
				}
				String path = "head/" + u.get("guest_id").getAsString() + "_" + s.newId() + ".JPEG";
				s.files.put("/pic/" + path, req.files.get("img"));
				u.addProperty("img", path);
				return path;
			}
		});
		s.on("checkAppVersion", new ShopServer.Action() {
			@Override
			public Object run(ShopServer.Req req) {
				JsonObject d = new JsonObject();
				d.add("version_code", version.get("version_code"));
				d.add("version_name", version.get("version_name"));
				d.addProperty("download_url", s.base() + version.get("file").getAsString());
				return d;
			}
		});
		s.on("addFeedback", new ShopServer.Action() {
			@Override
			public Object run(ShopServer.Req req) throws ShopServer.Refused {
				s.user(req);
				JsonObject row = new JsonObject();
				row.addProperty("guest_id", req.get("guest_id"));
				row.addProperty("content", req.get("content"));
				s.table("feedback").add(row);
				return new JsonObject();
			}
		});
		s.on("addRequirmentGoods", new ShopServer.Action() {
			@Override
			public Object run(ShopServer.Req req) throws ShopServer.Refused {
				guest(s, req);
				JsonObject row = new JsonObject();
				row.addProperty("requirment_goods_id", s.newId());
				row.addProperty("guest_id", req.get("guest_id"));
				row.addProperty("requirment_desc", req.get("requirment_desc"));
				s.table("requirments").add(row);
				return row;
			}
		});
	}

	/** The user the request names by guest_id (these calls send no token). */
	static JsonObject guest(ShopServer s, ShopServer.Req req) throws ShopServer.Refused {
		JsonObject u = s.find("users", "guest_id", req.get("guest_id"));
		if (u == null) {
			throw new ShopServer.Refused("用户不存在");
		}
		return u;
	}

	/** The profile as the app reads it (entity PersonInfoData). */
	static JsonObject info(JsonObject u) {
		JsonObject d = new JsonObject();
		for (String field : new String[] { "guest_id", "shop_name", "real_name", "img", "balance", "level" }) {
			d.add(field, u.get(field));
		}
		d.add("Service_phone", u.get("service_phone"));
		return d;
	}
}
