/*
 * Exercises the order screens against the server's seeded orders 5001, 5002 and 5003. These are an
 * unpaid order, a shipped order and a done order, as the status texts asserted below show. Helpers
 * open an order's detail by id, read the server's orders and comments tables, and tap buttons and
 * then settle. They also answer a photo grid's picker with a file. Several tests edit a server row
 * in place and then reopen a screen, checking that the screen shows the changed state.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Order detail and its buttons, cancel, receipt, shipping, reviews, refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() {
		Host.signIn();
	}

	/**
	 * Opens OrderDetailActivity with the order id passed in the "order_id" extra, which is how the
	 * screen learns which order to load.
	 */
	private static OrderDetailActivity detail(String orderId) {
		return Host.start(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", orderId));
	}

	/** The comment the server keeps for that goods of that order. */
	private static JsonObject comment(String orderId, String goodsId) {
		// Matches on both order_id and object_id, because one order holds several goods and each
		// gets its own comment; returns null when there is no match.
		for (JsonObject c : Host.server.table("comments")) {
			if (c.get("order_id").getAsString().equals(orderId) && c.get("object_id").getAsString().equals(goodsId)) {
				return c;
			}
		}
		return null;
	}

	private static JsonObject order(String id) {
		return Host.server.find("orders", "order_id", id);
	}

	/**
	 * A hidden view reads as "", so a single equality check proves both that the label is visible
	 * and what its text is; the view must be a TextView.
	 */
	private static String shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v.isShown() ? ((TextView) v).getText().toString() : "";
	}

	/**
	 * Settling after the tap lets whatever the tap started finish before the test checks toasts or
	 * server state.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	/** Taps a photo grid's cell and answers the picker with a new photo, as the host would. */
	private static File photo(Activity a, int grid, int cell) throws Exception {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
		g.performItemClick(null, cell, cell);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
		File f = File.createTempFile("photo", ".jpg", a.getCacheDir());
		// REPLACE_EXISTING is needed because createTempFile has already created the file, and
		// without it Files.copy would throw FileAlreadyExistsException.
		Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", f.getAbsolutePath()));
		return f;
	}

	private static MyOrdersActivity myOrders(int tag) {
		return Host.start(MyOrdersActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("page_tag", tag));
	}

	/** The view of the row's order in my orders list. */
	private static View row(MyOrdersActivity orders, int position, int id) {
		// getChildAt indexes the views currently laid out, so position only reaches rows that have
		// been drawn.
		return ((AdapterView<?>) orders.findViewById(R.id.listView1)).getChildAt(position).findViewById(id);
	}

	@Test
	public void aRowOfMyOrdersOpensItsDetailWithTheButtonsOfItsStatus() throws Exception {
		MyOrdersActivity orders = myOrders(-1);
		assertTrue(row(orders, 0, R.id.btn_ok).isShown());
		assertFalse(row(orders, 1, R.id.btn_remark).isShown());
		assertTrue(row(orders, 2, R.id.btn_remark).isShown());
		row(orders, 0, R.id.btn_ok).performClick();
		Intent pay = Host.nextIntent();
		assertEquals(ConfirmPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets the fee as a float, so the check allows a 0.001 tolerance instead of
		// exact equality.
		assertEquals(119.8f, pay.getFloatExtra("final_pay_fee", 0), 0.001);
		ListView list = (ListView) orders.findViewById(R.id.listView1);
		// Passing the row's view and position 0 makes the list's item listener open the first
		// order's detail.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity unpaid = Host.follow();
		assertEquals("等待买家付款", shown(unpaid, R.id.tv_status));
		assertEquals("付款", shown(unpaid, R.id.btn_ok));
		assertEquals("取消订单", shown(unpaid, R.id.btn_look));
		assertTrue(Host.texts(unpaid).contains("东北大米 10kg"));
		OrderDetailActivity shipped = detail("5002");
		assertEquals("确认收货", shown(shipped, R.id.btn_ok));
		assertEquals("查看物流", shown(shipped, R.id.btn_look));
		OrderDetailActivity done = detail("5003");
		assertEquals("立即评价", shown(done, R.id.btn_ok));
		assertEquals("查看物流", shown(done, R.id.btn_look));
		assertEquals("收货时间:2026-11-03 15:00:00", shown(done, R.id.tv15));
		// Changes the stored status in place, so the next detail load reads status 1 and hides the
		// bottom bar of buttons.
		order("5001").addProperty("order_status", 1);
		OrderDetailActivity paid = detail("5001");
		assertEquals("买家已付款，等待卖家发货!", shown(paid, R.id.tv_status));
		assertFalse(paid.findViewById(R.id.rl_bottom).isShown());
	}

	@Test
	public void cancelConfirmTrackAndPay() throws Exception {
		OrderDetailActivity unpaid = detail("5001");
		// The detail layout has no ib_other view, so findViewById returns null.
		assertNull(unpaid.findViewById(R.id.ib_other));
		click(unpaid, R.id.btn_ok);
		Intent pay = Host.nextIntent();
		assertEquals(ConfirmPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("WTD2026111000001", pay.getStringExtra("order_no"));
		assertEquals(119.8f, pay.getFloatExtra("final_pay_fee", 0), 0.001);
		// On an unpaid order btn_look cancels; the server then stores status 3 and the screen
		// closes.
		click(unpaid, R.id.btn_look);
		assertEquals("取消成功!", Host.toast());
		assertTrue(unpaid.isFinishing());
		assertEquals(3, order("5001").get("order_status").getAsInt());

		OrderDetailActivity shipped = detail("5002");
		click(shipped, R.id.btn_look);
		Activity mail = Host.follow();
		List<String> texts = Host.texts(mail);
		assertTrue(texts.toString(), texts.contains("快递编号:SF1000000002"));
		assertTrue(texts.contains("快件已到达上海浦东中转站"));
		assertTrue(texts.contains("矿泉水 550ml×24"));
		// Confirming receipt sets status 10 on the server, and the same activity relabels its
		// status and button without being restarted.
		click(shipped, R.id.btn_ok);
		assertEquals("确认收货!", Host.toast());
		assertEquals(10, order("5002").get("order_status").getAsInt());
		assertEquals("交易已成功!", shown(shipped, R.id.tv_status));
		assertEquals("立即评价", shown(shipped, R.id.btn_ok));
		// Restarting MailInfoActivity with its original intent loads the tracking again, and after
		// receipt it reports signed for.
		assertTrue(Host.texts(Host.start(MailInfoActivity.class, mail.getIntent())).contains("物流状态:已签收"));
	}

	@Test
	public void reviewADoneOrderWithRatingsTextAndAPhoto() throws Exception {
		MyOrdersActivity orders = myOrders(-1);
		row(orders, 2, R.id.btn_remark).performClick();
		Activity remark = Host.follow();
		assertEquals("订单号:WTD2026110100003", shown(remark, R.id.tv_order_numb));
		assertEquals("橙汁 1L×12", shown(remark, R.id.tv_name02));
		((RatingBar) remark.findViewById(R.id.rate01)).setRating(5);
		((EditText) remark.findViewById(R.id.et_msg01)).setText("很脆");
		((RatingBar) remark.findViewById(R.id.rate02)).setRating(3);
		// The photo goes to the first row's grid, so it belongs to the first goods (301) together
		// with rating 5 and the text; the second row (202) gets rating 3 only.
		File f = photo(remark, R.id.photo_grid01, 0);
		click(remark, R.id.btn_ok);
		assertEquals("谢谢您的评价！", Host.toast());
		assertTrue(remark.isFinishing());
		JsonObject biscuits = comment("5003", "301");
		assertEquals("很脆", biscuits.get("content").getAsString());
		assertEquals(5, biscuits.get("comment_rank").getAsInt());
		assertEquals(3, comment("5003", "202").get("comment_rank").getAsInt());
		String img = biscuits.getAsJsonArray("img_list").get(0).getAsJsonObject().get("img").getAsString();
		// The uploaded length equals the size of a file named <comment_id>_0.JPEG beside the
		// picked photo, so what is uploaded is that re-encoded file and not the picked one.
		assertEquals(Files.size(new File(f.getParent(), biscuits.get("comment_id").getAsString() + "_0.JPEG").toPath()),
				Host.server.files.get("/pic/" + img).length);
	}

	@Test
	public void requestARefundWithAReasonAndAPhotoThenSeeItListed() throws Exception {
		MyOrdersActivity orders = myOrders(-1);
		// The unpaid order in row 0 hides the refund button; row 1 shows it.
		assertFalse(row(orders, 0, R.id.btn_other).isShown());
		row(orders, 1, R.id.btn_other).performClick();
		Activity deal = Host.follow();
		// The refund screen shows the amount with one decimal, while the refund list later shows
		// the same amount with two.
		assertEquals("退款金额:¥144.0", shown(deal, R.id.tv_title));
		click(deal, R.id.et01);
		// Picking item 1 of the reason dialog stores that item's text as the return's title.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) deal.findViewById(R.id.et03)).setText("多订了");
		photo(deal, R.id.photo_grid, 0);
		click(deal, R.id.btn_ok);
		assertEquals("谢谢您的宝贵意见，我们会及时处理！", Host.toast());
		assertTrue(deal.isFinishing());
		JsonObject ret = Host.server.table("returns").get(0);
		assertEquals("不想买了", ret.get("title").getAsString());
		assertEquals(1, ret.getAsJsonArray("img_list").size());

		// title05 on the orders screen opens the refund list.
		click(orders, R.id.title05);
		Activity list = Host.follow();
		List<String> texts = Host.texts(list);
		assertTrue(texts.toString(), texts.contains("订单号：WTD2026111200002"));
		assertTrue(texts.contains("退款金额:¥144.00"));
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.listView1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity d = Host.follow();
		assertEquals("待审核", shown(d, R.id.tv_bar));
		assertEquals("审核中", shown(d, R.id.tv03));
		// Changing the return's status in place and restarting with the same intent makes tv03
		// show the amount instead of the review text.
		ret.addProperty("status", "已退款");
		d = Host.start(FailedOrderDetailActivity.class, d.getIntent());
		assertEquals("¥144.00", shown(d, R.id.tv03));
	}

	@Test
	public void aRefusedCancelShowsTheServersMessageAndKeepsTheOrderOpen() {
		OrderDetailActivity unpaid = detail("5001");
		// The status changes after the screen has loaded, so the screen still offers cancel; the
		// server refuses, and its message becomes the toast.
		order("5001").addProperty("order_status", 1);
		click(unpaid, R.id.btn_look);
		assertEquals("只有待付款的订单可以取消", Host.toast());
		assertFalse(unpaid.isFinishing());
	}

	@Test
	public void theReviewFillsAllTenRowsAndEndsWhenOnlyALaterRowHasPhotos() throws Exception {
		// Builds ten goods with ids 901 to 910 and goods_number 1 to 10, then stores them as order
		// 5009, a copy of the done order 5003.
		JsonArray goods = new JsonArray();
		for (int i = 1; i <= 10; i++) {
			goods.add(JsonParser.parseString("{\"goods_id\":\"" + (900 + i) + "\",\"goods_name\":\"商品" + i
					+ "\",\"goods_img\":\"\",\"shop_price\":1.0,\"goods_number\":" + i + ",\"is_gift\":0}"));
		}
		JsonObject o = order("5003").deepCopy();
		o.addProperty("order_id", "5009");
		o.add("goods_list", goods);
		Host.server.table("orders").add(o);
		click(detail("5009"), R.id.btn_ok);
		Activity remark = Host.follow();
		assertEquals("商品9", shown(remark, R.id.tv_name09));
		// Row 10 reads price 1.00 times quantity 10, which shows that rows past the first few are
		// filled too.
		assertEquals("¥1.00×10", shown(remark, R.id.tv_info10));
		// Only the fifth row gets a photo, so the submit has to go through rows that have no
		// photos; goods 905 ends up with exactly one image.
		photo(remark, R.id.photo_grid05, 0);
		click(remark, R.id.btn_ok);
		assertEquals("谢谢您的评价！", Host.toast());
		assertTrue(remark.isFinishing());
		assertEquals(1, comment("5009", "905").getAsJsonArray("img_list").size());
	}
}
