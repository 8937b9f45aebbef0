package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M1–M4 and Z1–Z3: credit, bills, wallet, usual list, home-delivery cards. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	@Before
	public void setUp() throws Exception {
		Host.grantAll();
		signIn();
	}

	/** The shop owner signed in, as login leaves it. */
	private static void signIn() {
		Host.server.find("users", "guest_id", "10001").addProperty("token", "t1");
		ApplicationManager.getInstance().getSp().edit().putBoolean("auto", true).putString("guest_id", "10001")
				.putString("token", "t1").putString("mobile", "13800000000").commit();
		ApplicationManager.getInstance().setGuest_id("10001");
		ApplicationManager.getInstance().setToken("t1");
	}

	private static JsonObject row(String table, String field, String value) {
		return Host.server.find(table, field, value);
	}

	@Test
	public void m4TopUpWithACard() {
		RechargeMoneyActivity a = Host.start(RechargeMoneyActivity.class);
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("卡号不能为空，请重新填写!", Host.toast());
		((EditText) a.findViewById(R.id.et01)).setText("8800000001");
		((EditText) a.findViewById(R.id.et02)).setText("100100");
		a.findViewById(R.id.btn_login).performClick();
		Host.settle();
		assertTrue(a.isFinishing());
		assertEquals(300.0, row("users", "guest_id", "10001").get("balance").getAsDouble(), 0.001);

		RechargeMoneyActivity again = Host.start(RechargeMoneyActivity.class);
		((EditText) again.findViewById(R.id.et01)).setText("8800000001");
		((EditText) again.findViewById(R.id.et02)).setText("100100");
		again.findViewById(R.id.btn_login).performClick();
		Host.settle();
		assertEquals("该卡已使用", Host.toast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void z2ActivateACard() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZhaipeiActionConfirmDialog.class).putExtra("guest_delivery_id", "7001");
		ZhaipeiActionConfirmDialog d = Host.start(ZhaipeiActionConfirmDialog.class, i);
		d.findViewById(R.id.btn_confirm).performClick();
		Host.settle();
		assertEquals("激活成功!", Host.toast());
		assertTrue(d.isFinishing());
		assertEquals(1, row("deliveries", "guest_delivery_id", "7001").get("status").getAsInt());
	}
}
