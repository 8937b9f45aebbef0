// Part of the stand-in for the shop backend, which can't be had; see ShopServer.
package com.dorlarix.wtd.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Credit line, bills and repayments, the wallet and its top-up cards, the usual list and the
 * home-delivery cards. A bill is one month of the orders a user was charged on credit (order field
 * credit_fee) with the repayments made against it; the wallet log is the user's top-ups and the
 * wallet part of the orders.
 */
class Money {

	static void register(final ShopServer s) {
		s.on("creditAcctDtl", req -> {
			JsonObject u = Profile.guest(s, req);
			JsonArray list = new JsonArray();
			double used = 0;
			for (JsonObject b : bills(s, req.get("guest_id"))) {
				used += b.get("need_amount_bill").getAsDouble();
				JsonObject row = pick(b, "bill_cycle_name");
				row.add("acctLogDtl_list", b.get("acctLog_list"));
				list.add(row);
			}
			JsonObject d = new JsonObject();
			d.addProperty("used_credit", round(used));
			d.addProperty("available_credit", round(u.get("credit_limit").getAsDouble() - used));
			d.add("acctLog_list", list);
			return d;
		});
		s.on("acctCreditBillInfo", req -> pick(bill(s, req), "credit_bill_id", "bill_cycle_name", "repayment_date",
				"all_amount_bill", "payed_amount_bill", "need_amount_bill", "acctLog_list"));
		s.on("acctRepaymentList", req -> {
			Profile.guest(s, req);
			JsonArray list = new JsonArray();
			for (JsonObject b : bills(s, req.get("guest_id"))) {
				list.add(pick(b, "credit_bill_id", "credit_bill_period", "pay_status"));
			}
			JsonObject d = new JsonObject();
			d.add("repaymentLog_list", list);
			return d;
		});
		s.on("payCreditBill", req -> {
			JsonObject b = bill(s, req);
			float money = req.getFloat("repay_money", 0);
			if (money <= 0 || money > b.get("need_amount_bill").getAsDouble() + 0.005) {
				throw new ShopServer.Refused("还款金额有误");
			}
			JsonObject r = new JsonObject();
			r.addProperty("guest_id", req.get("guest_id"));
			r.addProperty("credit_bill_id", req.get("credit_bill_id"));
			r.addProperty("repay_money", money);
			r.addProperty("repay_method", "10".equals(req.get("pay_id")) ? "微信支付" : "其他方式");
			r.addProperty("repay_no", req.get("repay_no"));
			r.addProperty("create_time", now());
			s.table("repayments").add(r);
			return new JsonObject();
		});
		s.on("acctChangeLog", req -> {
			JsonObject u = s.user(req);
			List<JsonObject> log = new ArrayList<JsonObject>();
			for (JsonObject f : s.table("acct_fills")) {
				if (same(f, "guest_id", u)) {
					log.add(change("充值卡充值", f.get("money").getAsDouble(), f.get("fill_time").getAsString()));
				}
			}
			for (JsonObject o : s.table("orders")) {
				if (same(o, "guest_id", u) && o.get("order_status").getAsInt() != 3 && o.get("wallet_fee").getAsDouble() > 0) {
					log.add(change("订单支付 " + o.get("order_no").getAsString(), -o.get("wallet_fee").getAsDouble(),
							o.get("add_time").getAsString()));
				}
			}
			log.sort(Comparator.comparing((JsonObject c) -> c.get("change_time").getAsString()).reversed());
			JsonObject d = new JsonObject();
			d.add("changeLog_list", ShopServer.array(log));
			return d;
		});
		s.on("acctFill", req -> {
			JsonObject u = s.user(req);
			JsonObject card = s.find("prepaid_cards", "card_no", req.get("card_no"));
			if (card == null || !card.get("card_pswd").getAsString().equals(req.get("card_pswd"))) {
				throw new ShopServer.Refused("卡号或密码错误");
			}
			if (card.get("used").getAsInt() == 1) {
				throw new ShopServer.Refused("该卡已使用");
			}
			card.addProperty("used", 1);
			double money = card.get("money").getAsDouble();
			u.addProperty("balance", round(u.get("balance").getAsDouble() + money));
			JsonObject f = new JsonObject();
			f.add("guest_id", u.get("guest_id"));
			f.add("card_no", card.get("card_no"));
			f.addProperty("money", money);
			f.addProperty("fill_time", now());
			s.table("acct_fills").add(f);
			return new JsonObject();
		});
		s.on("usualGoodsList", req -> {
			JsonObject u = s.user(req);
			JsonArray list = new JsonArray();
			for (JsonObject row : s.table("usual_goods")) {
				JsonObject g = s.find("goods", "goods_id", row.get("goods_id").getAsString());
				if (same(row, "guest_id", u) && g != null) {
					JsonObject c = pick(g, "goods_name", "goods_img", "shop_price", "buy_num_limit");
					c.addProperty("goods_id", g.get("goods_id").getAsString());
					c.add("goods_price", g.get("shop_price"));
					c.add("goods_number", row.get("goods_number"));
					c.add("stock_number", g.get("goods_number"));
					list.add(c);
				}
			}
			JsonObject d = new JsonObject();
			d.add("goods_list", list);
			return d;
		});
		s.on("getDeliveryList", req -> {
			JsonObject u = s.user(req);
			JsonArray list = new JsonArray();
			for (JsonObject card : s.table("deliveries")) {
				if (same(card, "guest_id", u)) {
					int used = logs(s, card).size();
					JsonObject c = pick(card, "guest_delivery_id", "goods_name", "status");
					c.addProperty("use_number", used);
					c.addProperty("remains_number", card.get("total_number").getAsInt() - used);
					list.add(c);
				}
			}
			JsonObject d = new JsonObject();
			d.add("user_delivery_list", list);
			return d;
		});
		s.on("deliveryStatusChange", req -> {
			JsonObject card = card(s, req);
			if (card.get("status").getAsInt() != 0) {
				throw new ShopServer.Refused("该卡已激活");
			}
			card.addProperty("status", 1);
			return new JsonObject();
		});
		s.on("getDeliveryGoodsList", req -> {
			s.user(req);
			JsonObject d = new JsonObject();
			d.add("delivery_goods_list", ShopServer.array(s.table("delivery_goods")));
			return d;
		});
		s.on("getDeliveryOrder", req -> {
			JsonObject card = card(s, req);
			if (card.get("status").getAsInt() != 1) {
				throw new ShopServer.Refused("该卡尚未激活");
			}
			if (left(s, card) <= 0) {
				throw new ShopServer.Refused("该卡配送次数已用完");
			}
			List<JsonObject> picked = new ArrayList<JsonObject>();
			for (String id : req.get("delivery_goods_list").split(";")) {
				JsonObject g = s.find("delivery_goods", "delivery_goods_id", id);
				if (g != null) {
					if (g.get("goods_number").getAsInt() <= 0) {
						throw new ShopServer.Refused(g.get("delivery_goods_name").getAsString() + " 库存不足");
					}
					picked.add(g);
				}
			}
			if (picked.isEmpty() || picked.size() > 6) {
				throw new ShopServer.Refused("请选择1到6件宅配商品");
			}
			JsonArray goods = new JsonArray();
			for (JsonObject g : picked) {
				g.addProperty("goods_number", g.get("goods_number").getAsInt() - 1);
				goods.add(pick(g, "delivery_goods_id", "delivery_goods_name", "goods_img"));
			}
			JsonObject log = new JsonObject();
			log.addProperty("delivery_log_id", s.newId());
			log.add("guest_delivery_id", card.get("guest_delivery_id"));
			log.addProperty("add_time", now());
			log.addProperty("shipping_time", "");
			log.addProperty("status", 0);
			log.add("delivery_goods_list", goods);
			s.table("delivery_logs").add(log);
			return new JsonObject();
		});
		s.on("getDeliveryLogList", req -> {
			JsonArray list = new JsonArray();
			for (JsonObject l : logs(s, card(s, req))) {
				list.add(pick(l, "delivery_log_id", "add_time", "shipping_time", "status", "delivery_goods_list"));
			}
			JsonObject d = new JsonObject();
			d.add("delivery_log_list", list);
			return d;
		});
	}

	/**
	 * The user's bills, newest first: one a month of the orders charged on credit, each with its
	 * items in time order (action 0 an order, 1 a repayment) and the amounts due.
	 */
	static List<JsonObject> bills(ShopServer s, String guestId) {
		TreeMap<String, JsonObject> bills = new TreeMap<String, JsonObject>(Collections.reverseOrder());
		for (JsonObject o : s.table("orders")) {
			if (guestId.equals(o.get("guest_id").getAsString()) && o.has("credit_fee")) {
				String t = o.get("add_time").getAsString();
				JsonObject b = bills.computeIfAbsent(t.substring(0, 4) + t.substring(5, 7), Money::newBill);
				double fee = o.get("credit_fee").getAsDouble();
				b.getAsJsonArray("acctLog_list").add(item(0, o.get("order_id").getAsString(),
						"订单 " + o.get("order_no").getAsString(), fee, t));
				b.addProperty("all_amount_bill", round(b.get("all_amount_bill").getAsDouble() + fee));
			}
		}
		for (JsonObject r : s.table("repayments")) {
			JsonObject b = bills.get(r.get("credit_bill_id").getAsString());
			if (guestId.equals(r.get("guest_id").getAsString()) && b != null) {
				double money = r.get("repay_money").getAsDouble();
				b.getAsJsonArray("acctLog_list").add(item(1, "", r.get("repay_method").getAsString(), money,
						r.get("create_time").getAsString()));
				b.addProperty("payed_amount_bill", round(b.get("payed_amount_bill").getAsDouble() + money));
			}
		}
		for (JsonObject b : bills.values()) {
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonElement i : b.getAsJsonArray("acctLog_list")) {
				items.add(i.getAsJsonObject());
			}
			items.sort(Comparator.comparing((JsonObject i) -> i.get("create_time").getAsString()));
			b.add("acctLog_list", ShopServer.array(items));
			double need = round(Math.max(0, b.get("all_amount_bill").getAsDouble() - b.get("payed_amount_bill").getAsDouble()));
			b.addProperty("need_amount_bill", need);
			b.addProperty("pay_status", need > 0 ? 0 : 1);
		}
		return new ArrayList<JsonObject>(bills.values());
	}

	private static JsonObject newBill(String id) {
		YearMonth m = YearMonth.of(Integer.parseInt(id.substring(0, 4)), Integer.parseInt(id.substring(4)));
		JsonObject b = new JsonObject();
		b.addProperty("credit_bill_id", id);
		b.addProperty("credit_bill_period", m.getYear() + "年" + m.getMonthValue() + "月账单");
		b.addProperty("bill_cycle_name", m.atDay(1).toString().replace('-', '.') + "-" + m.atEndOfMonth().toString().replace('-', '.'));
		b.addProperty("repayment_date", m.plusMonths(1).atDay(10).toString());
		b.addProperty("all_amount_bill", 0);
		b.addProperty("payed_amount_bill", 0);
		b.add("acctLog_list", new JsonArray());
		return b;
	}

	private static JsonObject item(int action, String orderId, String name, double fee, String time) {
		JsonObject i = new JsonObject();
		i.addProperty("action", action);
		i.addProperty("order_id", orderId);
		i.addProperty("goods_name", name);
		i.addProperty("order_fee", fee);
		i.addProperty("create_time", time);
		return i;
	}

	/** The bill credit_bill_id of the user guest_id, or refused. */
	private static JsonObject bill(ShopServer s, ShopServer.Req req) throws ShopServer.Refused {
		Profile.guest(s, req);
		for (JsonObject b : bills(s, req.get("guest_id"))) {
			if (b.get("credit_bill_id").getAsString().equals(req.get("credit_bill_id"))) {
				return b;
			}
		}
		throw new ShopServer.Refused("账单不存在");
	}

	/** The signed-in user's delivery card guest_delivery_id, or refused. */
	private static JsonObject card(ShopServer s, ShopServer.Req req) throws ShopServer.Refused {
		JsonObject u = s.user(req);
		JsonObject card = s.find("deliveries", "guest_delivery_id", req.get("guest_delivery_id"));
		if (card == null || !same(card, "guest_id", u)) {
			throw new ShopServer.Refused("宅配卡不存在");
		}
		return card;
	}

	/** The deliveries the card has left. */
	static int left(ShopServer s, JsonObject card) {
		return card.get("total_number").getAsInt() - logs(s, card).size();
	}

	/** The card's deliveries, newest first. */
	private static List<JsonObject> logs(ShopServer s, JsonObject card) {
		List<JsonObject> logs = new ArrayList<JsonObject>();
		for (JsonObject l : s.table("delivery_logs")) {
			if (l.get("guest_delivery_id").getAsString().equals(card.get("guest_delivery_id").getAsString())) {
				logs.add(0, l);
			}
		}
		return logs;
	}

	private static JsonObject change(String desc, double money, String time) {
		JsonObject c = new JsonObject();
		c.addProperty("change_desc", desc);
		c.addProperty("change_money", money);
		c.addProperty("change_time", time);
		return c;
	}

	private static boolean same(JsonObject row, String field, JsonObject user) {
		return row.get(field).getAsString().equals(user.get("guest_id").getAsString());
	}

	private static JsonObject pick(JsonObject from, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			JsonElement v = from.get(f);
			if (v != null) {
				o.add(f, v);
			}
		}
		return o;
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
