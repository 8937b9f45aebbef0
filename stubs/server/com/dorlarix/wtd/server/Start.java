// Part of the stand-in for the shop backend, which can't be had; see ShopServer.
package com.dorlarix.wtd.server;

import com.google.gson.JsonObject;

/** getServerAddr: the addresses of this server for the app key of the seed. */
class Start {

	static void register(final ShopServer s) {
		s.on("getServerAddr", new ShopServer.Action() {
			@Override
			public Object run(ShopServer.Req req) throws ShopServer.Refused {
				if (!s.settings.get("app_key").getAsString().equals(req.get("app_key"))) {
					throw new ShopServer.Refused("403", "应用未授权");
				}
				String base = s.base();
				JsonObject d = new JsonObject();
				d.addProperty("http_ip", "127.0.0.1");
				d.addProperty("tcp_ip", "127.0.0.1");
				d.addProperty("tcp_port", "");
				d.addProperty("udp_ip", "127.0.0.1");
				d.addProperty("http_url", base + "farmplan/");
				d.addProperty("pic_url", base + "pic/");
				d.addProperty("shop_url", base + "shop/");
				d.addProperty("homepage_url", base + "homepage/");
				d.addProperty("goods_pic_big_url", base + "pic/");
				d.addProperty("goods_pic_min_url", base + "pic/");
				d.addProperty("coupon_url", base + "coupon/");
				d.addProperty("goods_url", base + "goods/");
				d.addProperty("alipay_notify_url", base + "notify/");
				return d;
			}
		});
	}
}
