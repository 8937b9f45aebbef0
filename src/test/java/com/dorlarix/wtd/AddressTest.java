/*
 * Robolectric tests for the address book and for the delivery address of an order: adding with
 * field checks, editing, making an address the default, deleting, a delete the server refuses, and
 * picking an address at checkout. Every test starts signed in. The server already holds address
 * 801, the account's default address. The manage screen is kept as an ActivityController so a test
 * can pause and resume it, which is how the list reloads after an edit screen closes.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The address book and the delivery address of an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Before
	public void setUp() {
		Host.signIn();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * from 0 opens the screen for managing addresses; setup() takes the activity through create,
	 * start and resume.
	 */
	private static ActivityController<AddressManageActivity> manage() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class).putExtra("from", 0);
		ActivityController<AddressManageActivity> c = Robolectric.buildActivity(AddressManageActivity.class, i).setup();
		Host.settle();
		return c;
	}

	/** Back on the list: it reloads. */
	private static ListView reload(ActivityController<AddressManageActivity> c) {
		// Pausing and resuming imitates coming back from the edit screen, which makes the list
		// fetch its rows again.
		c.pause().resume();
		Host.settle();
		return (ListView) c.get().findViewById(R.id.listView);
	}

	@Test
	public void addEditMakeDefaultAndDeleteAnAddress() throws Exception {
		ActivityController<AddressManageActivity> c = manage();
		c.get().findViewById(R.id.ib_other).performClick();
		AddOrModifyAddress add = (AddOrModifyAddress) Host.follow();
		// Saving with every field empty fails on the consignee name first; a 7-digit phone then
		// fails the phone check.
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("收货人姓名不能为空，请填写!", Host.toast());
		type(add, R.id.et01, "李四");
		type(add, R.id.et02, "1391234");
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("请确认手机号码为有效手机号码!", Host.toast());
		type(add, R.id.et02, "13912345678");
		add.findViewById(R.id.rl001).performClick();
		// tv_ok confirms the popup with the wheels left where they start; the test only needs the
		// region text not to be empty.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
		String region = ((TextView) add.findViewById(R.id.tv_rank01)).getText().toString();
		assertFalse(region.isEmpty());
		type(add, R.id.et04, "人民路 1 号");
		add.findViewById(R.id.btn_save).performClick();
		Host.settle();
		assertTrue(add.isFinishing());
		JsonObject row = Host.server.find("addresses", "consignee", "李四");
		// The region shown is the stored province, city and district joined with no separator.
		assertEquals(region, row.get("province").getAsString() + row.get("city").getAsString() + row.get("district").getAsString());

		ListView list = reload(c);
		// Two rows: the seeded 801 at position 0 and the new address at position 1.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		AddOrModifyAddress edit = (AddOrModifyAddress) Host.follow();
		assertEquals("李四", ((TextView) edit.findViewById(R.id.et01)).getText().toString());
		type(edit, R.id.et01, "李四娘");
		// rl02 makes this address the default, so 801 loses its default flag.
		edit.findViewById(R.id.rl02).performClick();
		edit.findViewById(R.id.btn_save).performClick();
		Host.settle();
		assertTrue(edit.isFinishing());
		assertEquals("李四娘", row.get("consignee").getAsString());
		assertEquals(1, row.get("is_default").getAsInt());
		assertEquals(0, Host.server.find("addresses", "addr_id", "801").get("is_default").getAsInt());

		list = reload(c);
		List<String> texts = Host.texts(c.get());
		// The new default row shows the 默认 label ahead of its street.
		assertTrue(texts.toString(), texts.contains(" 默认 人民路 1 号"));
		list.performItemClick(null, 1, 1);
		AddOrModifyAddress delete = (AddOrModifyAddress) Host.follow();
		// rl03 deletes the address, leaving one row after the reload.
		delete.findViewById(R.id.rl03).performClick();
		Host.settle();
		assertTrue(delete.isFinishing());
		assertEquals(1, reload(c).getAdapter().getCount());
	}

	@Test
	public void aSaveAfterARefusedDeleteModifiesTheAddress() throws Exception {
		ListView list = (ListView) manage().get().findViewById(R.id.listView);
		list.performItemClick(null, 0, 0);
		AddOrModifyAddress edit = (AddOrModifyAddress) Host.follow();
		// With the table emptied, the server refuses the delete with its not-found message and the
		// edit screen stays open.
		Host.server.table("addresses").clear();
		edit.findViewById(R.id.rl03).performClick();
		Host.settle();
		assertEquals("地址不存在", Host.toast());
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.btn_save).performClick();
		Host.settle();
		// The save that follows still sends addrManager, with control 2.
		assertEquals("2", Host.server.last("addrManager").get("control"));
	}

	@Test
	public void theOrderTakesTheAddressChosenFromTheList() throws Exception {
		// A non-default copy of 801 under id 802, so the picker has a second row to choose.
		JsonObject other = Host.server.find("addresses", "addr_id", "801").deepCopy();
		other.addProperty("addr_id", "802");
		other.addProperty("consignee", "赵六");
		other.addProperty("addr", "中山路 8 号");
		other.addProperty("is_default", 0);
		Host.server.table("addresses").add(other);
		ConfirmOrdersActivity confirm = CheckoutTest.order("101:2;", "101:2:59.9;");

		confirm.findViewById(R.id.ll_addr).performClick();
		Intent pick = Host.nextIntent();
		AddressUseActivity use = Host.start(AddressUseActivity.class, pick);
		ListView list = (ListView) use.findViewById(R.id.listView);
		// Only the current address, at position 0, shows its tick.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_cb).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_cb).getVisibility());
		list.getAdapter().getView(1, null, list).findViewById(R.id.layout).performClick();
		assertTrue(use.isFinishing());
		// Robolectric does not hand the picker's result back by itself, so the test passes it to
		// the confirm screen along with the original request intent.
		shadowOf(confirm).receiveResult(pick, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
		assertEquals("收货人:赵六", ((TextView) confirm.findViewById(R.id.tv_consignee)).getText().toString());
		assertEquals("中山路 8 号", ((TextView) confirm.findViewById(R.id.tv_address)).getText().toString());

		confirm.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		// The order is placed with the picked address id, and the new order row carries its
		// consignee.
		assertEquals("802", Host.server.last("orderManager").get("addr_id"));
		List<JsonObject> orders = Host.server.table("orders");
		assertEquals("赵六", orders.get(orders.size() - 1).get("consignee").getAsString());
	}
}
