/*
 * Robolectric tests for the cart tab and the standalone cart reached from a goods detail: ticking
 * rows and totals, select-all, the quantity dialog, deleting, checkout checks and the logged-out
 * redirect. setUp signs in as guest 10001 and puts three rows straight into the server's cart
 * table: goods 101 ×2, 201 ×3 and 301 ×1. The priced totals and checkout extras asserted below
 * come from those rows.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.view.HintDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** The cart tab and the standalone cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Before
	public void setUp() {
		Host.signIn();
		put("101", 2);
		put("201", 3);
		put("301", 1);
	}

	private static void put(String goodsId, int n) {
		JsonObject row = new JsonObject();
		// Each row gets a fresh id from the server.
		row.addProperty("id", Host.server.newId());
		row.addProperty("guest_id", "10001");
		row.addProperty("goods_id", goodsId);
		row.addProperty("goods_number", n);
		Host.server.table("cart").add(row);
	}

	/** The Cart tab's screen, built as the host builds the current tab. */
	private static GoodsCartActivity cartTab() throws Exception {
		// Set to 3 before MainActivity starts; the test then reads whichever tab is current, and
		// the logged-out test checks the value is still 3 afterwards.
		Constant.IN_LOGIN_ACTIVITY = 3;
		TabHost tabs = Host.start(MainActivity.class).getTabHost();
		// Robolectric's TabHost does not start a tab's activity, so the current tab's content
		// intent is taken out and started directly.
		Intent tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getCurrentTabSpec())).getContentAsIntent();
		return (GoodsCartActivity) Host.start(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab);
	}

	/**
	 * getChildAt counts laid-out child views, so row matches an adapter position only while the
	 * list shows its first row at the top.
	 */
	private static void tick(Activity cart, int row) {
		ListView list = (ListView) cart.findViewById(R.id.list);
		((CheckBox) list.getChildAt(row).findViewById(R.id.cbCheckBox)).performClick();
	}

	private static String total(Activity cart) {
		return ((TextView) cart.findViewById(R.id.tv002)).getText().toString();
	}

	@Test
	public void theCartTabListsTicksTotalsSelectsAllAndChecksOut() throws Exception {
		GoodsCartActivity cart = cartTab();
		assertTrue(Host.texts(cart).contains("购物车(3)"));
		assertTrue(Host.texts(cart).contains("东北大米 10kg"));
		tick(cart, 0);
		// Ticking row 0, goods 101 ×2 at 59.9, gives 119.80. Select-all adds 3 × 28.8 = 86.4 and
		// 22.5, giving 228.70.
		assertEquals("¥119.80", total(cart));
		((CheckBox) cart.findViewById(R.id.cb)).performClick();
		Host.settle();
		assertEquals("¥228.70", total(cart));
		cart.findViewById(R.id.btn_ok).performClick();
		Intent order = Host.nextIntent();
		assertEquals(ConfirmOrdersActivity.class.getName(), order.getComponent().getClassName());
		// goods_list holds id:quantity; and goods_list02 holds id:quantity:price;, one entry per
		// ticked row; goods_from is 1 for the tab cart.
		assertEquals("101:2;201:3;301:1;", order.getStringExtra("goods_list"));
		assertEquals("101:2:59.9;201:3:28.8;301:1:22.5;", order.getStringExtra("goods_list02"));
		assertEquals(1, order.getIntExtra("goods_from", 0));
	}

	@Test
	public void theQuantityDialogRefusesEmptyAndZeroAndSetsTheQuantity() throws Exception {
		GoodsCartActivity cart = cartTab();
		ListView list = (ListView) cart.findViewById(R.id.list);
		// Row 1 is goods 201 with 3. HintDialog's static fields are read as the controls of the
		// dialog that this click opens.
		list.getChildAt(1).findViewById(R.id.ib_up).performClick();
		assertEquals("3", HintDialog.et.getText().toString());
		HintDialog.ib_up.performClick();
		assertEquals("4", HintDialog.et.getText().toString());
		HintDialog.et.setText("");
		// An empty quantity and then 0 are refused on the device; 6 is sent, stored in the cart
		// table and shown in the row.
		HintDialog.ok.performClick();
		assertEquals("购买数量不能为空，请填写!", Host.toast());
		HintDialog.et.setText("0");
		HintDialog.ok.performClick();
		assertEquals("购买数量不能为0，否则请直接删除!", Host.toast());
		HintDialog.et.setText("6");
		HintDialog.ok.performClick();
		Host.settle();
		assertEquals("修改成功!", Host.toast());
		assertEquals(6, Host.server.find("cart", "goods_id", "201").get("goods_number").getAsInt());
		assertTrue(Host.texts(cart).contains("6"));
	}

	@Test
	public void deleteRemovesTheTickedGoods() throws Exception {
		GoodsCartActivity cart = cartTab();
		cart.findViewById(R.id.ib_other).performClick();
		// With nothing ticked, delete only shows a toast.
		assertEquals("请先选择要删除的商品！", Host.toast());
		tick(cart, 0);
		tick(cart, 2);
		cart.findViewById(R.id.ib_other).performClick();
		Host.settle();
		// The ticked ids are joined in list order, each followed by ;. Only the unticked 201 is
		// left, so the total is 0.00.
		assertEquals("101;301;", Host.server.last("cartDelete").get("goods_id"));
		assertEquals("删除成功!", Host.toast());
		assertEquals(1, Host.server.table("cart").size());
		assertTrue(Host.texts(cart).contains("购物车(1)"));
		assertEquals("¥0.00", total(cart));
	}

	@Test
	public void checkoutNeedsATickAndKeepsToTheBuyingLimit() throws Exception {
		// 51 is over the 50-per-user limit, so checkout names the goods and opens no order screen.
		Host.server.find("cart", "goods_id", "201").addProperty("goods_number", 51);
		GoodsCartActivity cart = cartTab();
		cart.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择要结算的商品!", Host.toast());
		tick(cart, 1);
		cart.findViewById(R.id.btn_ok).performClick();
		assertEquals("矿泉水 550ml×24 每个用户限购50份,请重新确定!", Host.toast());
		assertNull(Host.nextIntent());
	}

	@Test
	public void anEmptyCartAsksForATickOnCheckout() throws Exception {
		// An empty cart shows a count of 0 and, with nothing to tick, gets the same checkout
		// toast.
		Host.server.table("cart").clear();
		GoodsCartActivity cart = cartTab();
		assertTrue(Host.texts(cart).contains("购物车(0)"));
		cart.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择要结算的商品!", Host.toast());
		assertNull(Host.nextIntent());
	}

	@Test
	public void theStandaloneCartFromTheDetailListsAndChecksOut() throws Exception {
		GoodsDetailActivity detail = Host.start(GoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("link_param", "101"));
		// ib_incart opens GoodsCartTwoActivity over the same cart. Ticking row 2, goods 301 ×1,
		// gives 22.50.
		detail.findViewById(R.id.ib_incart).performClick();
		GoodsCartTwoActivity cart = (GoodsCartTwoActivity) Host.follow();
		assertTrue(Host.texts(cart).contains("购物车(3)"));
		tick(cart, 2);
		assertEquals("¥22.50", total(cart));
		cart.findViewById(R.id.btn_ok).performClick();
		assertEquals("301:1;", Host.nextIntent().getStringExtra("goods_list"));
	}

	@Test
	public void loggedOutTheCartTabAsksForLogin() throws Exception {
		// Turning auto off leaves the app logged out, so the tab opens LoginActivity and never
		// asks for the cart list.
		ApplicationManager.getInstance().getSp().edit().putBoolean("auto", false).commit();
		cartTab();
		assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertEquals(3, Constant.IN_LOGIN_ACTIVITY);
		assertNull(Host.server.last("getCartList"));
	}
}
