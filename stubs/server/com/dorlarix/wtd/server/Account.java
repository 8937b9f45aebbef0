// Part of the stand-in for the shop backend, which can't be had; see ShopServer.
package com.dorlarix.wtd.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Accounts: verification codes (kept in the table "sms", the last row being the last code sent, as an
 * SMS inbox would show it), sign-up, log-in, passwords and the user's orders.
 */
class Account {

	static void register(final ShopServer s) {
		s.on("getVerifyCode", req -> {
			JsonObject sms = new JsonObject();
			sms.addProperty("mobile", req.get("mobile"));
			sms.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
			s.table("sms").add(sms);
			return new JsonObject();
		});
		s.on("register", req -> {
			checkCode(s, req);
			if (s.find("users", "mobile", req.get("mobile")) != null) {
				throw new ShopServer.Refused("该手机号已注册");
			}
			JsonObject u = new JsonObject();
			u.addProperty("guest_id", s.newId());
			u.addProperty("mobile", req.get("mobile"));
			u.addProperty("password", req.get("password"));
			u.addProperty("shop_name", "");
			u.addProperty("real_name", "");
			u.addProperty("img", "");
			u.addProperty("balance", 0.0);
			u.addProperty("credit_limit", 0.0);
			u.addProperty("level", "1");
			s.table("users").add(u);
			return signedIn(u);
		});
		s.on("login", req -> {
			JsonObject u = s.find("users", "mobile", req.get("mobile"));
			if (u == null || !u.get("password").getAsString().equals(req.get("password"))) {
				throw new ShopServer.Refused("手机号或密码错误");
			}
			return signedIn(u);
		});
		// with a verification code (forgotten password) or with the old password and the token
		s.on("modifyPwd", req -> {
			JsonObject u = s.find("users", "mobile", req.get("mobile"));
			if (u == null) {
				throw new ShopServer.Refused("该手机号尚未注册");
			}
			if (req.params.containsKey("verify_code")) {
				checkCode(s, req);
			} else if (!u.has("token") || !u.get("token").getAsString().equals(req.get("token"))) {
				throw new ShopServer.Refused("401", "登录已失效，请重新登录");
			} else if (!u.get("password").getAsString().equals(req.get("oldpassword"))) {
				throw new ShopServer.Refused("原密码错误");
			}
			u.addProperty("password", req.get("password"));
			return new JsonObject();
		});
		// order_status -1 lists all
		s.on("getOrderList", req -> {
			String guest = s.user(req).get("guest_id").getAsString();
			int status = req.getInt("order_status", -1);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject o : s.table("orders")) {
				if (o.get("guest_id").getAsString().equals(guest) && (status == -1 || o.get("order_status").getAsInt() == status)) {
					rows.add(o);
				}
			}
			JsonObject d = new JsonObject();
			d.add("order_list", ShopServer.array(rows));
			return d;
		});
	}

	/** The code must be the last one sent to the phone. */
	private static void checkCode(ShopServer s, ShopServer.Req req) throws ShopServer.Refused {
		List<JsonObject> sms = s.table("sms");
		for (int i = sms.size() - 1; i >= 0; i--) {
			if (sms.get(i).get("mobile").getAsString().equals(req.get("mobile"))) {
				if (sms.get(i).get("code").getAsString().equals(req.get("verify_code"))) {
					return;
				}
				break;
			}
		}
		throw new ShopServer.Refused("验证码错误");
	}

	private static JsonObject signedIn(JsonObject u) {
		u.addProperty("token", UUID.randomUUID().toString());
		JsonObject d = new JsonObject();
		d.addProperty("guest_id", u.get("guest_id").getAsString());
		d.addProperty("token", u.get("token").getAsString());
		return d;
	}
}
