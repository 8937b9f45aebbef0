/*
 * Robolectric tests for the order confirmation screen, coupon choice, WeChat payment and wallet
 * payment. Every test signs in first, seeds the shop server's tables, then drives the screens by
 * clicks and asserts on both the shown text and the server's tables and requests. Most tests open
 * the order screen through fromCart, which puts two rice and one juice in the cart. The expected
 * totals all derive from those lines: 2 × 59.9 + 82.0 = 201.80, less a 10.00 coupon = 191.80.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarix.wtd.server.ShopServer;
import com.dorlarix.wtd.view.WheelView;
import com.dorlarix.wtd.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Confirm order, coupons, pay. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@Before
	public void setUp() {
		// Every test here acts as guest 10001, whose cart rows, coupons and balance the assertions
		// read.
		Host.signIn();
	}

	/** The order screen as the cart opens it for two rice and one juice, both in the cart. */
	private static ConfirmOrdersActivity fromCart() {
		// The cart rows must exist on the server because submitting an order is expected to empty
		// the cart.
		for (String id : new String[] { "101", "202" }) {
			JsonObject row = new JsonObject();
			row.addProperty("id", Host.server.newId());
			row.addProperty("guest_id", "10001");
			row.addProperty("goods_id", id);
			row.addProperty("goods_number", "101".equals(id) ? 2 : 1);
			Host.server.table("cart").add(row);
		}
		// The two strings repeat the same goods and quantities that were added to the cart above,
		// and the second one adds the unit prices.
		return order("101:2;202:1;", "101:2:59.9;202:1:82.0;");
	}

	/** The order screen as its starters open it: "id:number;" and "id:number:price;". */
	static ConfirmOrdersActivity order(String goods, String goodsWithPrices) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrdersActivity.class);
		// "from" and "goods_from" are both 1 on this path. The buy-now path in GoodsTest sends
		// goods_from 2.
		i.putExtra("from", 1).putExtra("goods_list", goods).putExtra("goods_list02", goodsWithPrices).putExtra("goods_from", 1);
		return Host.start(ConfirmOrdersActivity.class, i);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void confirmOrderShowsTheOrderAndSubmitOpensPay() throws Exception {
		ConfirmOrdersActivity confirm = fromCart();
		List<String> texts = Host.texts(confirm);
		assertTrue(texts.toString(), texts.contains("东北大米 10kg"));
		assertTrue(texts.contains("¥82.00×1"));
		assertEquals("共3件商品", text(confirm, R.id.tv_total));
		// 2 × 59.90 + 1 × 82.00 = 201.80, before the coupon and the wallet are applied.
		assertEquals("¥201.80", text(confirm, R.id.tv_total_fee));
		assertEquals("收货人:王店长", text(confirm, R.id.tv_consignee));
		assertEquals("世纪大道 100 号", text(confirm, R.id.tv_address));
		// The server applies the best usable coupon and names the shop's gift for the total.
		assertEquals("优惠券优惠:¥10.00", text(confirm, R.id.tv_prize));
		assertEquals("满200元赠环保购物袋一个", text(confirm, R.id.tv_gift_tip));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.rl_gift_tip).getVisibility());
		// 201.80 less the 10.00 coupon is 191.80. The wallet covers all of it by default, so
		// nothing is left to pay.
		assertEquals("钱包支付:-¥191.80", text(confirm, R.id.tv_wallet_pay));
		assertEquals("¥0.00", text(confirm, R.id.tv_pay));
		// This toggles the wallet off, so the whole 191.80 moves to the amount paid outside the
		// wallet.
		confirm.findViewById(R.id.ib_isuse).performClick();
		assertEquals("¥191.80", text(confirm, R.id.tv_pay));

		confirm.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		JsonObject order = Host.server.table("orders").get(Host.server.table("orders").size() - 1);
		// Status 0 means the order stays unpaid while part of it is still due outside the wallet.
		// In the wallet-only test it becomes 1.
		assertEquals(0, order.get("order_status").getAsInt());
		assertEquals(191.8f, order.get("final_fee").getAsFloat(), 0.001);
		// Coupon 701 is marked used (status 1) as soon as the order is submitted, before any
		// payment.
		assertEquals(1, Host.server.find("coupons", "guest_coupon_id", "701").get("status").getAsInt());
		assertEquals(0, Host.server.table("cart").size());
		Intent pay = Host.nextIntent();
		assertEquals(ConfirmPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(order.get("order_no").getAsString(), pay.getStringExtra("order_no"));
		assertEquals(191.8f, pay.getFloatExtra("final_pay_fee", 0), 0.001);
	}

	@Test
	public void myCouponsAndChoosingOneForTheOrder() throws Exception {
		ShopCardActivity cards = Host.start(ShopCardActivity.class);
		ListView all = (ListView) cards.findViewById(R.id.listView);
		// All 3 of the guest's coupons are listed, but only 1 of them is usable for this order
		// further down.
		assertEquals(3, all.getAdapter().getCount());
		View pull = cards.findViewById(R.id.refreshable_view);
		// A drag from y=10 to y=400 pulls the list down far enough to refresh, which is why a
		// second getCouponList request is expected.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
		Host.settle();
		int loads = 0;
		for (ShopServer.Req r : Host.server.requests) {
			loads += "getCouponList".equals(r.action) ? 1 : 0;
		}
		assertEquals(2, loads);

		ConfirmOrdersActivity confirm = fromCart();
		// The server has already applied the one usable coupon, so the first pass shows it tagged,
		// and picking it clears the choice. The second pass shows it untagged, and picking it
		// applies the 10.00 again.
		for (String expected : new String[] { "选择优惠券", "优惠券优惠:¥10.00" }) {
			confirm.findViewById(R.id.rl_prize).performClick();
			Intent choose = Host.nextIntent();
			ShopCardUseActivity use = Host.start(ShopCardUseActivity.class, choose);
			ListView usable = (ListView) use.findViewById(R.id.listView);
			assertEquals(1, usable.getAdapter().getCount());
			assertEquals(expected.startsWith("选择") ? View.VISIBLE : View.GONE,
					usable.getAdapter().getView(0, null, usable).findViewById(R.id.iv_tag).getVisibility());
			usable.performItemClick(null, 0, 0);
			assertTrue(use.isFinishing());
			// The chooser's result is handed back by hand, because the test has to deliver it to
			// the confirm screen itself.
			shadowOf(confirm).receiveResult(choose, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
			assertEquals(expected, text(confirm, R.id.tv_prize));
		}
	}

	@Test
	public void payGoesToWeChatWhichAnswersUnpaidAndAPaidAnswerClosesTheOrderScreens() throws Exception {
		ConfirmOrdersActivity confirm = fromCart();
		// With the wallet off, the full 191.80 has to go through WeChat.
		confirm.findViewById(R.id.ib_isuse).performClick();
		confirm.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		ConfirmPayActivity pay = (ConfirmPayActivity) Host.follow();
		assertEquals("¥191.80", text(pay, R.id.tv_004));
		pay.findViewById(R.id.btn_ok).performClick();
		WXPayEntryActivity result = (WXPayEntryActivity) Host.follow();
		// In the test environment no WeChat payment completes, so the entry screen reports failure
		// and both order screens stay open.
		assertEquals("支付失败", text(result, R.id.top_title));
		assertEquals("很遗憾，支付失败，再去尝试一次吧!", text(result, R.id.tv));
		assertFalse(confirm.isFinishing() || pay.isFinishing());

		// This builds the pay response WeChat would send back: a pay command with error code 0,
		// meaning paid.
		Intent paid = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_RESP_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX).putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, 0);
		result = Host.start(WXPayEntryActivity.class, paid);
		assertEquals("支付成功", text(result, R.id.top_title));
		assertTrue(confirm.isFinishing() && pay.isFinishing());
	}

	@Test
	public void anOrderTheWalletCoversIsPaidWithoutWeChat() throws Exception {
		// A single rice at 59.90 costs less than the wallet holds, so nothing is left to pay
		// outside it.
		ConfirmOrdersActivity confirm = order("101:1;", "101:1:59.9;");
		assertEquals("¥0.00", text(confirm, R.id.tv_pay));
		confirm.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		JsonObject order = Host.server.table("orders").get(Host.server.table("orders").size() - 1);
		assertEquals(1, order.get("order_status").getAsInt());
		// 200.00 (the balance My shows in HomeTest) − 59.90 = 140.10, so no coupon was taken off
		// this order.
		assertEquals(140.1f, Host.server.find("users", "guest_id", "10001").get("balance").getAsFloat(), 0.001);
		ConfirmPayActivity pay = (ConfirmPayActivity) Host.follow();
		// The external-payment section is hidden because nothing is left to pay outside the
		// wallet.
		assertEquals(View.GONE, pay.findViewById(R.id.ll_pay).getVisibility());
		pay.findViewById(R.id.btn_ok).performClick();
		assertEquals(PaySuccessActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(confirm.isFinishing() && pay.isFinishing());
	}

	@Test
	public void theDeliveryTimeAndMessageGoWithTheOrder() throws Exception {
		ConfirmOrdersActivity confirm = fromCart();
		confirm.findViewById(R.id.rl011).performClick();
		// The time picker is a popup window, so its wheels are reached through the latest popup
		// rather than the activity.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.left_wheel)).setCurrentItem(2);
		((WheelView) popup.findViewById(R.id.middle_wheel)).setCurrentItem(14);
		((WheelView) popup.findViewById(R.id.right_wheel)).setCurrentItem(3);
		popup.findViewById(R.id.tv_ok).performClick();
		// The expected day is computed when the test runs: today plus 2, for left-wheel item 2. A
		// run that crosses midnight could therefore see a different date.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		// The time part 14:30 corresponds to middle-wheel item 14 and right-wheel item 3.
		String time = new SimpleDateFormat("MM月dd日").format(day.getTime()) + "14:30";
		assertEquals(time, text(confirm, R.id.tv_time));
		((EditText) confirm.findViewById(R.id.et_message)).setText("请放门卫");
		confirm.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		// The text shown on screen is sent unchanged as the order's receiving time.
		assertEquals(time, Host.server.last("orderManager").get("receving_time"));
		assertEquals("请放门卫", Host.server.last("orderManager").get("user_desc"));
	}

	@Test
	public void withoutAnAddressTheOrderIsNotSubmitted() throws Exception {
		Host.server.table("addresses").clear();
		ConfirmOrdersActivity confirm = fromCart();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_empty_addr).getVisibility());
		confirm.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		assertEquals("您的收货地址为空哦，请前去添加新的地址!", Host.toast());
		// No orderManager request was made, so the order was refused before it reached the server.
		assertNull(Host.server.last("orderManager"));
	}

	@Test
	public void goodsOutOfStockCloseTheOrderScreenWithTheServersMessage() throws Exception {
		ConfirmOrdersActivity confirm = order("203:1;", "203:1:75.0;");
		// Goods 203 is rejected as soon as the screen loads. The server's message is shown and the
		// screen closes without any click.
		assertEquals("苹果汁 1L×12 库存不足", Host.toast());
		assertTrue(confirm.isFinishing());
	}
}
