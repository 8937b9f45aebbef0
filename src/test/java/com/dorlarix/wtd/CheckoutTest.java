package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** K2–K4: confirm order, coupons, pay. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@Before
	public void setUp() {
		Host.signIn();
	}

	/** The order screen as the cart opens it for two rice and one juice, both in the cart. */
	private static ConfirmOrdersActivity fromCart() {
		for (String id : new String[] { "101", "202" }) {
			JsonObject row = new JsonObject();
			row.addProperty("id", Host.server.newId());
			row.addProperty("guest_id", "10001");
			row.addProperty("goods_id", id);
			row.addProperty("goods_number", "101".equals(id) ? 2 : 1);
			Host.server.table("cart").add(row);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrdersActivity.class);
		i.putExtra("from", 1).putExtra("goods_list", "101:2;202:1;").putExtra("goods_list02", "101:2:59.9;202:1:82.0;")
				.putExtra("goods_from", 1);
		return Host.start(ConfirmOrdersActivity.class, i);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void k2ConfirmOrderShowsTheOrderAndSubmitOpensPay() throws Exception {
		ConfirmOrdersActivity confirm = fromCart();
		List<String> texts = Host.texts(confirm);
		assertTrue(texts.toString(), texts.contains("东北大米 10kg"));
		assertTrue(texts.contains("¥82.00×1"));
		assertEquals("共3件商品", text(confirm, R.id.tv_total));
		assertEquals("¥201.80", text(confirm, R.id.tv_total_fee));
		assertEquals("收货人:王店长", text(confirm, R.id.tv_consignee));
		assertEquals("世纪大道 100 号", text(confirm, R.id.tv_address));
		assertEquals("钱包支付:-¥200.00", text(confirm, R.id.tv_wallet_pay));
		assertEquals("¥1.80", text(confirm, R.id.tv_pay));

		confirm.findViewById(R.id.rl_prize).performClick();
		Intent coupon = Host.nextIntent();
		Bundle chosen = new Bundle();
		chosen.putString("coupon_id", "701");
		chosen.putFloat("coupon_money", 10);
		shadowOf(confirm).receiveResult(coupon, 128, new Intent().putExtras(chosen));
		assertEquals("还需支付:¥0.00", text(confirm, R.id.tv_pay));
		confirm.findViewById(R.id.ib_isuse).performClick();
		assertEquals("¥191.80", text(confirm, R.id.tv_pay));

		confirm.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		JsonObject order = Host.server.table("orders").get(Host.server.table("orders").size() - 1);
		assertEquals(0, order.get("order_status").getAsInt());
		assertEquals(191.8f, order.get("final_fee").getAsFloat(), 0.001);
		assertEquals(1, Host.server.find("coupons", "guest_coupon_id", "701").get("status").getAsInt());
		assertEquals(0, Host.server.table("cart").size());
		Intent pay = Host.nextIntent();
		assertEquals(ConfirmPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(order.get("order_no").getAsString(), pay.getStringExtra("order_no"));
		assertEquals(191.8f, pay.getFloatExtra("final_pay_fee", 0), 0.001);
	}
}
