package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlarix.wtd.common.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1–A4, O1: log in, sign up, shop info, passwords, my orders. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Host.grantAll();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	private static LoginActivity logIn(String mobile, String password) {
		LoginActivity login = Host.start(LoginActivity.class);
		type(login, R.id.et01, mobile);
		type(login, R.id.et02, password);
		click(login, R.id.btn_login);
		return login;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("wtd_userinfo", Context.MODE_PRIVATE);
	}

	@Test
	public void logIn() {
		LoginActivity login = logIn("13800000000", "123456");
		assertEquals("13800000000", Host.server.last("login").get("mobile"));
		assertTrue(prefs().getBoolean("auto", false));
		assertEquals("10001", prefs().getString("guest_id", ""));
		assertEquals(Host.server.find("users", "guest_id", "10001").get("token").getAsString(), prefs().getString("token", ""));
		assertEquals("13800000000", prefs().getString("mobile", ""));
		assertTrue(ApplicationManager.isLogin());
		assertEquals(MainActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyPhoneIsNotSent() {
		LoginActivity login = logIn("13800000000", "654321");
		assertEquals("手机号或密码错误", Host.toast());
		assertFalse(prefs().getBoolean("auto", false));
		assertFalse(login.isFinishing());
		logIn("", "123456");
		assertEquals("手机号码不能为空，请重新填写!", Host.toast());
		logIn("13800000000", "");
		assertEquals("密码不能为空，请重新填写!", Host.toast());
		assertEquals(1, Host.server.requests.size());
	}

	@Test
	public void afterLoginItGoesWhereTheCallerAsked() {
		Constant.FROM_BUY_NOW_ACTIVITY = 8;
		assertTrue(logIn("13800000000", "123456").isFinishing());
		assertNull(Host.nextIntent());
		assertEquals(0, Constant.FROM_BUY_NOW_ACTIVITY);
		Constant.FROM_BUY_NOW_ACTIVITY = 9;
		logIn("13800000000", "123456");
		assertEquals(MessageCenterActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		Constant.FROM_BUY_NOW_ACTIVITY = 11;
		logIn("13800000000", "123456");
		Intent orders = Host.nextIntent();
		assertEquals(MyOrdersActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(-1, orders.getIntExtra("page_tag", 0));
		assertEquals(0, Constant.FROM_BUY_NOW_ACTIVITY);
	}

	@Test
	public void myOrders() {
		Host.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("page_tag", -1);
		MyOrdersActivity orders = Host.start(MyOrdersActivity.class, intent);
		ListView list = (ListView) orders.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(Host.texts(orders).contains("订单号：WTD2026110100003"));
		click(orders, R.id.title02);
		assertEquals("0", Host.server.last("getOrderList").get("order_status"));
		assertEquals(1, list.getAdapter().getCount());
		click(orders, R.id.title03);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.layout_empty).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}
}
