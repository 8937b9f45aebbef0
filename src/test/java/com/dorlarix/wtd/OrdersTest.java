package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.util.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** O1–O4: order detail, cancel, receipt, shipping, reviews, refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() throws Exception {
		Host.grantAll();
		Host.server.find("users", "guest_id", "10001").addProperty("token", "t1");
		ApplicationManager.getInstance().setGuest_id("10001");
		ApplicationManager.getInstance().setToken("t1");
		ApplicationManager.setLogin(true);
	}

	@Test
	public void o4TheRefundListShowsARequestAndItsDetail() throws Exception {
		HashMap<String, String> req = new HashMap<String, String>();
		req.put("action", "orderReturnReq");
		req.put("guest_id", "10001");
		req.put("order_id", "5002");
		req.put("title", "不想买了");
		req.put("content", "多订了");
		req.put("type", "1");
		assertTrue(new HttpUtil().getContent(Constant.URL, req).contains("\"code\":\"200\""));

		FailedOrdersActivity list = Host.start(FailedOrdersActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FailedOrdersActivity.class).putExtra("page_tag", 52));
		List<String> texts = Host.texts(list);
		assertTrue(texts.toString(), texts.contains("订单号：WTD2026111200002"));
		assertTrue(texts.contains("退款金额:¥144.00"));
		assertTrue(texts.contains("矿泉水 550ml×24"));
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		FailedOrderDetailActivity detail = (FailedOrderDetailActivity) Host.follow();
		texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.contains("审核中"));
		assertTrue(texts.contains("不想买了"));
		assertEquals("待审核", ((android.widget.TextView) detail.findViewById(R.id.tv_bar)).getText().toString());
	}
}
