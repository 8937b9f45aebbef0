package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** M1–M4 and Z1–Z3: credit, bills, wallet, usual list, home-delivery cards. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	@Before
	public void setUp() throws Exception {
		Host.signIn();
	}

	/** The texts of row i of the list, as its adapter draws it. */
	static List<String> rowTexts(AdapterView<?> list, int i) {
		List<String> out = new ArrayList<String>();
		collect(list.getAdapter().getView(i, null, list), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
				collect(((ViewGroup) v).getChildAt(c), out);
			}
		}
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
		Bundle b = new Bundle();
		b.putFloat("balance", 300f);
		AccountDetailActivity log = Host.start(AccountDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AccountDetailActivity.class).putExtras(b));
		assertEquals("¥300.00", ((TextView) log.findViewById(R.id.tv_info)).getText().toString());
		ListView lv = (ListView) log.findViewById(R.id.listView);
		assertEquals(2, lv.getAdapter().getCount());
		List<String> top = rowTexts(lv, 0);
		assertEquals(Arrays.asList("充值卡充值", "+100.00"), Arrays.asList(top.get(0), top.get(2)));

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
