package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** O1–O4: order detail and its buttons, cancel, receipt, shipping, reviews, refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() {
		Host.signIn();
	}

	private static JsonObject order(String id) {
		return Host.server.find("orders", "order_id", id);
	}

	private static String shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v.isShown() ? ((TextView) v).getText().toString() : "";
	}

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
		return ((AdapterView<?>) orders.findViewById(R.id.listView1)).getChildAt(position).findViewById(id);
	}

	@Test
	public void o4RequestARefundWithAReasonAndAPhotoThenSeeItListed() throws Exception {
		MyOrdersActivity orders = myOrders(-1);
		assertFalse(row(orders, 0, R.id.btn_other).isShown());
		row(orders, 1, R.id.btn_other).performClick();
		Activity deal = Host.follow();
		assertEquals("退款金额:¥144.0", shown(deal, R.id.tv_title));
		click(deal, R.id.et01);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) deal.findViewById(R.id.et03)).setText("多订了");
		photo(deal, R.id.photo_grid, 0);
		click(deal, R.id.btn_ok);
		assertEquals("谢谢您的宝贵意见，我们会及时处理！", Host.toast());
		assertTrue(deal.isFinishing());
		JsonObject ret = Host.server.table("returns").get(0);
		assertEquals("不想买了", ret.get("title").getAsString());
		assertEquals(1, ret.getAsJsonArray("img_list").size());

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
		ret.addProperty("status", "已退款");
		d = Host.start(FailedOrderDetailActivity.class, d.getIntent());
		assertEquals("¥144.00", shown(d, R.id.tv03));
	}

	@Test
	public void aRefundIsRefusedForAnUnpaidOrderAndASecondTime() throws Exception {
		for (String[] c : new String[][] { { "5001", "该订单不能申请退款" }, { "5003", "谢谢您的宝贵意见，我们会及时处理!" },
				{ "5003", "该订单已申请退款" } }) {
			Activity deal = Host.start(DealFailedOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					DealFailedOrderActivity.class).putExtra("order_id", c[0]).putExtra("total_fee", 1f));
			click(deal, R.id.btn_ok);
			assertEquals(c[1], Host.toast());
		}
		assertEquals(1, Host.server.table("returns").size());
	}
}
