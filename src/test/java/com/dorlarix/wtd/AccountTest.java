/*
 * Robolectric tests for the login, sign-up, shop-info, forgot-password, change-password, my-orders
 * and message-centre screens. Each test drives a screen through its views, then checks the
 * requests and rows Host.server holds and what the app wrote to the wtd_userinfo prefs. Several
 * tests set the static Constant.FROM_BUY_NOW_ACTIVITY before logging in. The login screen picks
 * its next screen from that shared value and puts it back to 0, so each test sets it again and
 * does not rely on an earlier test.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlarix.wtd.common.Constant;
import com.google.gson.JsonObject;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Log in, sign up, shop info, passwords, my orders. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so no screen started below meets an ungranted permission.
		Host.grantAll();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Host.settle() follows every click so the assertions after it see what the click led to, such
	 * as a server reply or a toast.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	/**
	 * Returns the login screen so callers can check whether it finished or stayed open.
	 */
	private static LoginActivity logIn(String mobile, String password) {
		LoginActivity login = Host.start(LoginActivity.class);
		type(login, R.id.et01, mobile);
		type(login, R.id.et02, password);
		click(login, R.id.btn_login);
		return login;
	}

	/** The last verification code the stand-in sent, as the phone's inbox shows it. */
	private static String lastCode() {
		// The newest code is the last row of the sms table; if no code has been requested yet,
		// get(-1) throws.
		List<JsonObject> sms = Host.server.table("sms");
		return sms.get(sms.size() - 1).get("code").getAsString();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("wtd_userinfo", Context.MODE_PRIVATE);
	}

	@Test
	public void logIn() {
		// The seeded account 13800000000 with password 123456 has guest_id 10001; a successful
		// login stores auto=true, the guest id, the server's token and the phone number.
		LoginActivity login = logIn("13800000000", "123456");
		assertEquals("13800000000", Host.server.last("login").get("mobile"));
		assertTrue(prefs().getBoolean("auto", false));
		assertEquals("10001", prefs().getString("guest_id", ""));
		assertEquals(Host.server.find("users", "guest_id", "10001").get("token").getAsString(), prefs().getString("token", ""));
		assertEquals("13800000000", prefs().getString("mobile", ""));
		assertTrue(ApplicationManager.isLogin());
		// With the default origin, a successful login opens MainActivity and finishes the login
		// screen.
		assertEquals(MainActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyPhoneIsNotSent() {
		// The wrong password gets the server's error message as a toast, stores nothing and leaves
		// the screen open.
		LoginActivity login = logIn("13800000000", "654321");
		assertEquals("手机号或密码错误", Host.toast());
		assertFalse(prefs().getBoolean("auto", false));
		assertFalse(login.isFinishing());
		// The empty phone here and the empty password below are refused on the device with their
		// own toasts.
		logIn("", "123456");
		assertEquals("手机号码不能为空，请重新填写!", Host.toast());
		logIn("13800000000", "");
		assertEquals("密码不能为空，请重新填写!", Host.toast());
		// One request in all, the wrong-password login, which shows the two empty-field attempts
		// sent nothing.
		assertEquals(1, Host.server.requests.size());
	}

	@Test
	public void afterLoginItGoesWhereTheCallerAsked() {
		// 8 makes the login screen just finish with no next screen, 9 opens MessageCenterActivity,
		// and 11 opens MyOrdersActivity with page_tag -1; the test asserts the value is back to 0
		// after the 8 and 11 cases.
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
		// Setting order 5003 to status 3 makes the list show a closed order.
		Host.server.find("orders", "order_id", "5003").addProperty("order_status", 3);
		// page_tag -1 opens the screen on its all-orders list, which shows 3 orders.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("page_tag", -1);
		MyOrdersActivity orders = Host.start(MyOrdersActivity.class, intent);
		ListView list = (ListView) orders.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(Host.texts(orders).contains("订单号：WTD2026110100003"));
		assertTrue(Host.texts(orders).contains("交易已关闭"));
		// The title02 tab asks the server for order_status 0 and shows 1 order; the title03 tab
		// finds none, so the empty layout replaces the list.
		click(orders, R.id.title02);
		assertEquals("0", Host.server.last("getOrderList").get("order_status"));
		assertEquals(1, list.getAdapter().getCount());
		click(orders, R.id.title03);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.layout_empty).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void backFromLoginGoesToMain() {
		// Back on the login screen also opens MainActivity and clears the origin value, even when
		// the origin was 8.
		Constant.FROM_BUY_NOW_ACTIVITY = 8;
		LoginActivity login = Host.start(LoginActivity.class);
		click(login, R.id.ib_back);
		assertEquals(MainActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertEquals(0, Constant.FROM_BUY_NOW_ACTIVITY);
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUp() throws Exception {
		click(Host.start(LoginActivity.class), R.id.tv_register);
		Activity signUp = Host.follow();
		assertTrue(signUp instanceof SignUpActivity);
		type(signUp, R.id.et01, "13900000001");
		// Asking for a code disables the button and shows a countdown that starts at 59 seconds;
		// after Host.later(60000) the button is enabled again with its first label.
		click(signUp, R.id.btn_get_code);
		Button getCode = (Button) signUp.findViewById(R.id.btn_get_code);
		assertFalse(getCode.isEnabled());
		assertEquals("59秒后可以重新获得验证码", getCode.getText().toString());
		Host.later(60000);
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", getCode.getText().toString());
		// The code typed in is the one the server recorded in its sms table.
		type(signUp, R.id.et04, lastCode());
		type(signUp, R.id.et02, "abc123");
		type(signUp, R.id.et03, "abc123");
		click(signUp, R.id.btn_sign);
		JsonObject user = Host.server.find("users", "mobile", "13900000001");
		assertEquals("abc123", user.get("password").getAsString());
		Intent next = Host.nextIntent();
		assertEquals(RegisterShopInfoActivity.class.getName(), next.getComponent().getClassName());
		// The new guest id goes both into the extra for RegisterShopInfoActivity and into prefs,
		// together with the token.
		assertEquals(user.get("guest_id").getAsString(), next.getStringExtra("guest_id"));
		assertEquals(user.get("guest_id").getAsString(), prefs().getString("guest_id", ""));
		assertEquals(user.get("token").getAsString(), prefs().getString("token", ""));
		assertTrue(signUp.isFinishing());
		// The push connection registers again, now under the guest id.
		assertEquals(MsgService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void signUpChecksThePhoneAndPasswordsBeforeSending() {
		SignUpActivity signUp = Host.start(SignUpActivity.class);
		// A 10-digit number is refused before any code is requested.
		type(signUp, R.id.et01, "1390000000");
		click(signUp, R.id.btn_get_code);
		assertEquals("手机号码为无效号码，请重新确认!", Host.toast());
		type(signUp, R.id.et01, "13900000001");
		click(signUp, R.id.btn_get_code);
		type(signUp, R.id.et04, lastCode());
		// A 5-character password is under the minimum of 6. Below, only et02 changes to abc123, so
		// the two fields differ and the mismatch toast follows.
		type(signUp, R.id.et02, "abc12");
		type(signUp, R.id.et03, "abc12");
		click(signUp, R.id.btn_sign);
		assertEquals("密码位数不能小于6，请重新填写!", Host.toast());
		type(signUp, R.id.et02, "abc123");
		click(signUp, R.id.btn_sign);
		assertEquals("两次密码输入不一致，请重新确认!", Host.toast());
		// Neither failed attempt reached the server's register call.
		assertNull(Host.server.last("register"));
	}

	@Test
	public void shopInfo() {
		Host.signIn();
		RegisterShopInfoActivity shop = Host.start(RegisterShopInfoActivity.class);
		type(shop, R.id.et01, "新开便利店");
		type(shop, R.id.et03, "中山路 1 号");
		type(shop, R.id.et04, "李四");
		// frame02 opens the region popup. Wheel positions 2, 1 and 1 give the region text checked
		// below, and tv_ok closes the popup.
		click(shop, R.id.frame02);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((WheelView) popup.getContentView().findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) popup.getContentView().findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) popup.getContentView().findViewById(R.id.id_district)).setCurrentItem(1);
		popup.getContentView().findViewById(R.id.tv_ok).performClick();
		assertFalse(popup.isShowing());
		assertEquals("广东省深圳市福田区", ((TextView) shop.findViewById(R.id.et02)).getText().toString());
		click(shop, R.id.btn_sign);
		JsonObject user = Host.server.find("users", "guest_id", "10001");
		assertEquals("新开便利店", user.get("shop_name").getAsString());
		assertEquals("李四", user.get("real_name").getAsString());
		// The address the server stores is the chosen region followed directly by the street typed
		// in et03.
		assertEquals("广东省深圳市福田区中山路 1 号", user.get("address").getAsString());
		assertEquals(MainActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void shopInfoWithoutARegionIsNotSentAndSkipGoesOn() {
		Host.signIn();
		int sent = Host.server.requests.size();
		RegisterShopInfoActivity shop = Host.start(RegisterShopInfoActivity.class);
		type(shop, R.id.et01, "新开便利店");
		type(shop, R.id.et03, "中山路 1 号");
		type(shop, R.id.et04, "李四");
		click(shop, R.id.btn_sign);
		assertEquals("所在区域不能为空，请重新填写!", Host.toast());
		assertNull(Host.nextIntent());
		((CheckBox) shop.findViewById(R.id.cb)).setChecked(true);
		// With the cb box ticked, submitting skips the empty-region check and goes to
		// MainActivity; the request count shows nothing was sent.
		click(shop, R.id.btn_sign);
		assertEquals(MainActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(shop.isFinishing());
		assertEquals(sent, Host.server.requests.size());
	}

	@Test
	public void forgotPassword() throws Exception {
		// tv_find opens PasswordModifyActivity. That screen resets the password through the same
		// code-and-countdown flow as sign-up.
		click(Host.start(LoginActivity.class), R.id.tv_find);
		Activity forgot = Host.follow();
		assertTrue(forgot instanceof PasswordModifyActivity);
		type(forgot, R.id.et01, "13800000000");
		click(forgot, R.id.btn_get_code);
		assertFalse(forgot.findViewById(R.id.btn_get_code).isEnabled());
		type(forgot, R.id.et04, lastCode());
		type(forgot, R.id.et02, "newpass");
		type(forgot, R.id.et03, "newpass");
		click(forgot, R.id.btn_ok);
		assertEquals("密码重置成功，请重新登录!", Host.toast());
		assertTrue(forgot.isFinishing());
		// Logging in with the new password proves the server stored it.
		logIn("13800000000", "newpass");
		assertTrue(ApplicationManager.isLogin());
	}

	private static NewModifyPswdActivity changePassword(String old, String pswd) {
		// The from extra is 0 for every call of this helper.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewModifyPswdActivity.class).putExtra("from", 0);
		NewModifyPswdActivity change = Host.start(NewModifyPswdActivity.class, intent);
		type(change, R.id.et02, old);
		type(change, R.id.et03, pswd);
		type(change, R.id.et04, pswd);
		click(change, R.id.btn_ok);
		return change;
	}

	@Test
	public void changePassword() {
		Host.signIn();
		changePassword("123456", "654321");
		assertEquals("修改成功!", Host.toast());
		// Logged out first, so the next login really checks the new password.
		ApplicationManager.setLogin(false);
		logIn("13800000000", "654321");
		assertTrue(ApplicationManager.isLogin());
	}

	@Test
	public void changePasswordShowsAWrongOldPasswordAndSendsNothingOffline() {
		Host.signIn();
		// The server refuses the wrong old password and its message is shown as a toast.
		changePassword("111111", "654321");
		assertEquals("原密码错误", Host.toast());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows the network toast, and the unchanged request
		// count shows nothing was sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		int sent = Host.server.requests.size();
		changePassword("123456", "654321");
		assertEquals("亲，您的手机网络不太顺畅喔！", Host.toast());
		assertEquals(sent, Host.server.requests.size());
	}

	@Test
	public void messageCentre() {
		MessageCenterActivity centre = Host.start(MessageCenterActivity.class);
		// No messages are seeded, so the empty-state layout is visible.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_no_msg).getVisibility());
	}
}
