package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.view.HintDialog;
import com.dorlarix.wtd.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Credit, bills, wallet, usual list, home-delivery cards. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	/**
	 * Host.signIn also takes the intent the login screen starts, so Host.nextIntent in a test sees
	 * only intents that test causes.
	 */
	@Before
	public void setUp() throws Exception {
		Host.signIn();
	}

	/** The texts of row i of the list, as its adapter draws it. */
	static List<String> rowTexts(AdapterView<?> list, int i) {
		// This passes a null convertView, so the adapter builds a detached row; clicking views in
		// it would not act on the list on screen.
		List<String> out = new ArrayList<String>();
		collect(list.getAdapter().getView(i, null, list), out);
		return out;
	}

	/**
	 * Adds visible TextViews depth-first, including ones with empty text (the "" in the card row
	 * check), and skips hidden TextViews. Unlike Host's walk, a hidden ViewGroup is still entered.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
				collect(((ViewGroup) v).getChildAt(c), out);
			}
		}
	}

	/**
	 * Returns the server's stored row for that field value; tests read it after a request to see
	 * what the server kept.
	 */
	private static JsonObject row(String table, String field, String value) {
		return Host.server.find(table, field, value);
	}

	/**
	 * Adds a repayment by user 10001 against bill 202611 dated 2026-11-20, so screens that read
	 * bill 202611 count it as paid.
	 */
	private static void repaid(float money) {
		JsonObject r = new JsonObject();
		r.addProperty("guest_id", "10001");
		r.addProperty("credit_bill_id", "202611");
		r.addProperty("repay_money", money);
		r.addProperty("repay_method", "微信支付");
		r.addProperty("repay_no", "");
		r.addProperty("create_time", "2026-11-20 10:00:00");
		Host.server.table("repayments").add(r);
	}

	@Test
	public void creditAndBillCyclesWhoseItemsOpenOrderOrRepayment() throws Exception {
		repaid(100f);
		CreditActivity a = Host.start(CreditActivity.class);
		// The bill totals 316.00 (see the repayment test), so after 100 is repaid used credit is
		// 316 - 100 = 216; the available amount 4784 puts the limit at 216 + 4784 = 5000.
		assertEquals("￥216.00", text(a, R.id.tv_used_credit));
		assertEquals("￥4784.00", text(a, R.id.tv_available_credit));
		ListView cycles = (ListView) a.findViewById(R.id.lv_acctLog_list);
		View cycle = row(cycles, 0);
		assertEquals("2026.11.01-2026.11.30", ((TextView) cycle.findViewById(R.id.tv_create_time)).getText().toString());
		ListView items = (ListView) cycle.findViewById(R.id.lv_acct_log_dtl_list);
		assertEquals(Arrays.asList("订单 WTD2026110100003", "2026-11-01 10:00:00", "172.00"), rowTexts(items, 0));
		// Row 2 is the repayment added by repaid(100f); it is shown negative, as "-100.00".
		assertEquals(Arrays.asList("微信支付", "2026-11-20 10:00:00", "-100.00"), rowTexts(items, 2));
		// Clicking the order row (position 0) asks for the order's detail screen with its
		// order_id; position 2 opens the repayment's amount detail.
		items.performItemClick(null, 0, 0);
		Intent order = Host.nextIntent();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("5003", order.getStringExtra("order_id"));
		items.performItemClick(null, 2, 0);
		Activity dtl = Host.follow();
		assertEquals(Arrays.asList("流水金额明细", "￥100.00", "微信支付", "2026-11-20 10:00:00"), Host.texts(dtl));
	}

	@Test
	public void repayTheCurrentBillThroughWeChat() throws Exception {
		RepaymentActivity bill = Host.start(RepaymentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RepaymentActivity.class).putExtra("credit bill id", "202611"));
		assertEquals("￥316.00", text(bill, R.id.tv_rest_repayment));
		assertEquals("还款日：2026-12-10", text(bill, R.id.tv_repayment_date));
		bill.findViewById(R.id.tv_repay_bt).performClick();
		// The repay button closes the bill screen and asks for the payment screen in one click.
		assertTrue(bill.isFinishing());
		PayCreditActivity pay = (PayCreditActivity) Host.follow();
		assertEquals("¥316.00", text(pay, R.id.tv_pay_money));
		pay.findViewById(R.id.btn_ok).performClick();
		// Without a WeChat reply the next screen shows the failure title and no payCreditBill
		// request reaches the server.
		assertEquals("支付失败", text(Host.follow(), R.id.top_title));
		assertNull(Host.server.last("payCreditBill"));

		// Delivering a pay response with error code 0 to the WeChat entry screen is what makes the
		// app send payCreditBill and close the payment screen.
		Host.start(WXPayEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_RESP_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX).putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, 0));
		assertEquals("316.00", Host.server.last("payCreditBill").get("repay_money"));
		assertTrue(pay.isFinishing());
		// Reopening the bill reads the server again: nothing is left to repay and the repay button
		// is gone.
		bill = Host.start(RepaymentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RepaymentActivity.class).putExtra("credit bill id", "202611"));
		assertEquals("￥0.00", text(bill, R.id.tv_rest_repayment));
		assertEquals(View.GONE, bill.findViewById(R.id.tv_repay_bt).getVisibility());
	}

	@Test
	public void billHistoryAndABillsDetail() throws Exception {
		repaid(16f);
		HistoryBillActivity history = Host.start(HistoryBillActivity.class);
		ListView bills = (ListView) history.findViewById(R.id.lv_repayment_log_list);
		// Only one bill cycle is seeded, November 2026, and it still shows as unpaid after a 16.00
		// repayment.
		assertEquals(1, bills.getAdapter().getCount());
		assertEquals(Arrays.asList("2026年11月账单", "未还清"), rowTexts(bills, 0));
		bills.performItemClick(null, 0, 0);
		HistoryBillDtlActivity dtl = (HistoryBillDtlActivity) Host.follow();
		assertEquals("316.00", text(dtl, R.id.tv_total_amount_bill));
		assertEquals("16.00", text(dtl, R.id.tv_payed_amount_bill));
		// Rest = 316.00 total - 16.00 paid = 300.00.
		assertEquals("￥300.00", text(dtl, R.id.tv_rest_repayment));
		assertEquals(3, ((ListView) dtl.findViewById(R.id.lv_acct_log_dtl_list)).getAdapter().getCount());
		dtl.findViewById(R.id.tv_repay_bt).performClick();
		Intent pay = Host.nextIntent();
		assertEquals("202611", pay.getStringExtra("credit_bill_id"));
		// The amount rides as a float extra, so it is compared with a tolerance.
		assertEquals(300f, pay.getFloatExtra("repay_money", 0), 0.001);
	}

	@Test
	public void signedOutMoneyScreensSendToLogin() {
		// With the auto flag off, both screens send to login and finish even though setUp signed
		// in.
		ApplicationManager.getInstance().getSp().edit().putBoolean("auto", false).commit();
		CreditActivity credit = Host.start(CreditActivity.class);
		assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(credit.isFinishing());
		// Opening credit leaves FROM_BUY_NOW_ACTIVITY at 0; the usual list sets it to 8 below.
		assertEquals(0, Constant.FROM_BUY_NOW_ACTIVITY);
		DairlyGoodsListActivity usual = Host.start(DairlyGoodsListActivity.class);
		assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(usual.isFinishing());
		assertEquals(8, Constant.FROM_BUY_NOW_ACTIVITY);
	}

	@Test
	public void topUpWithACard() {
		RechargeMoneyActivity a = Host.start(RechargeMoneyActivity.class);
		a.findViewById(R.id.btn_login).performClick();
		// An empty card number is rejected on the screen, before any request.
		assertEquals("卡号不能为空，请重新填写!", Host.toast());
		((EditText) a.findViewById(R.id.et01)).setText("8800000001");
		((EditText) a.findViewById(R.id.et02)).setText("100100");
		a.findViewById(R.id.btn_login).performClick();
		Host.settle();
		assertTrue(a.isFinishing());
		// A 100 top-up leaves a balance of 300, so the seeded balance is 200.
		assertEquals(300.0, row("users", "guest_id", "10001").get("balance").getAsDouble(), 0.001);
		Bundle b = new Bundle();
		b.putFloat("balance", 300f);
		// The detail screen takes the balance from a float in the intent's extras rather than from
		// the server.
		AccountDetailActivity log = Host.start(AccountDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AccountDetailActivity.class).putExtras(b));
		assertEquals("¥300.00", ((TextView) log.findViewById(R.id.tv_info)).getText().toString());
		ListView lv = (ListView) log.findViewById(R.id.listView);
		assertEquals(2, lv.getAdapter().getCount());
		List<String> top = rowTexts(lv, 0);
		// Indexes 0 and 2 are the type and amount; index 1 is not checked.
		assertEquals(Arrays.asList("充值卡充值", "+100.00"), Arrays.asList(top.get(0), top.get(2)));

		// The same card and password a second time is refused by the server and the screen stays
		// open.
		RechargeMoneyActivity again = Host.start(RechargeMoneyActivity.class);
		((EditText) again.findViewById(R.id.et01)).setText("8800000001");
		((EditText) again.findViewById(R.id.et02)).setText("100100");
		again.findViewById(R.id.btn_login).performClick();
		Host.settle();
		assertEquals("该卡已使用", Host.toast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void usualListTickQuantityCheckOut() throws Exception {
		DairlyGoodsListActivity a = Host.start(DairlyGoodsListActivity.class);
		assertEquals("常购清单(3)", text(a, R.id.top_title));
		View rice = row(a, 0);
		assertEquals("东北大米 10kg", ((TextView) rice.findViewById(R.id.tvTitle)).getText().toString());
		rice.findViewById(R.id.cbCheckBox).performClick();
		// Rice is 59.9 each (see goods_list02), so 119.80 means ticking selects it at quantity 2;
		// one ib_up click makes 3.
		assertEquals("¥119.80", text(a, R.id.tv002));
		rice.findViewById(R.id.ib_up).performClick();
		assertEquals("3", ((TextView) rice.findViewById(R.id.tv_buy_numb)).getText().toString());
		a.findViewById(R.id.btn_ok).performClick();
		Intent confirm = Host.nextIntent();
		assertEquals(ConfirmOrdersActivity.class.getName(), confirm.getComponent().getClassName());
		// goods_list is id:quantity; goods_list02 adds the unit price; each entry ends with ';'.
		assertEquals("101:3;", confirm.getStringExtra("goods_list"));
		assertEquals("101:3:59.9;", confirm.getStringExtra("goods_list02"));
		assertEquals(2, confirm.getIntExtra("goods_from", 0));
		Host.start(ConfirmOrdersActivity.class, confirm);
		// Starting the confirm screen with that intent sends getOrder with the same goods_list.
		assertEquals("101:3;", Host.server.last("getOrder").get("goods_list"));
	}

	@Test
	public void usualListLimitsAndTheQuantityDialog() {
		DairlyGoodsListActivity a = Host.start(DairlyGoodsListActivity.class);
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择要结算的商品!", Host.toast());
		View rice = row(a, 0);
		rice.findViewById(R.id.cbCheckBox).performClick();
		// Nineteen clicks take quantity 2 up to 21, one over the limit of 20, so checkout is
		// refused and nothing is started.
		for (int i = 2; i <= 20; i++) {
			rice.findViewById(R.id.ib_up).performClick();
		}
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("东北大米 10kg 每个用户限购20份,请重新确定!", Host.toast());
		assertNull(Host.nextIntent());

		// A cart row for goods 201 lets the quantity dialog on row 1 find something to change.
		JsonObject inCart = new JsonObject();
		inCart.addProperty("id", "1");
		inCart.addProperty("guest_id", "10001");
		inCart.addProperty("goods_id", "201");
		inCart.addProperty("goods_number", 1);
		Host.server.table("cart").add(inCart);
		// An ACTION_UP touch on the quantity text opens HintDialog, whose static et and ok fields
		// the test then uses directly.
		row(a, 1).findViewById(R.id.tv_buy_numb).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		HintDialog.et.setText("8");
		HintDialog.ok.performClick();
		Host.settle();
		assertEquals("修改成功!", Host.toast());
		// The server changes the very object added to its cart table, so the new quantity 8 shows
		// up in inCart.
		assertEquals(8, inCart.get("goods_number").getAsInt());
		// After the change the screen reloads the list, and the title count stays 3.
		assertEquals("usualGoodsList", Host.server.requests.get(Host.server.requests.size() - 1).action);
		assertEquals("常购清单(3)", text(a, R.id.top_title));
	}

	@Test
	public void listTheCardsAndActivateOne() throws Exception {
		// Built through a controller rather than Host.start, so the test can later call pause and
		// resume to make the screen reload.
		ActivityController<ZhaiPeiCardListActivity> c = Robolectric.buildActivity(ZhaiPeiCardListActivity.class).setup();
		Host.settle();
		ZhaiPeiCardListActivity list = c.get();
		// The fourth text is empty: an inactive card shows no count left, and only the first five
		// texts are compared.
		assertEquals(Arrays.asList("粮油宅配卡 12次", "未激活", "剩余", "", "激活"), rowTexts(lv(list), 0).subList(0, 5));
		assertEquals(Arrays.asList("饮料零食宅配卡 8次", "已配送次数：1次", "剩余", "7次"), rowTexts(lv(list), 1));
		lv(list).performItemClick(null, 0, 0);
		assertEquals("该卡尚未激活，请先激活再使用!", Host.toast());
		assertNull(Host.nextIntent());
		// The activate button opens a confirm screen; confirming there sends the request and
		// closes that screen.
		row(list, 0).findViewById(R.id.btn_action).performClick();
		ZhaipeiActionConfirmDialog d = (ZhaipeiActionConfirmDialog) Host.follow();
		d.findViewById(R.id.btn_confirm).performClick();
		Host.settle();
		assertEquals("激活成功!", Host.toast());
		assertTrue(d.isFinishing());
		// Pause then resume reloads the cards, and the activated one shows 0 delivered and 12
		// left.
		c.pause().resume();
		Host.settle();
		assertEquals(Arrays.asList("粮油宅配卡 12次", "已配送次数：0次", "剩余", "12次"), rowTexts(lv(c.get()), 0));
	}

	@Test
	public void pickGoodsForACardAndSeeTheDelivery() throws Exception {
		ZhaipeiGoodsListShowActivity a = pickFor("7002");
		// Index 0 is skipped; texts 1 to 4 are name, note, stock and the details link.
		assertEquals(Arrays.asList("东北大米 10kg", "新米上市", "库存20份", "详情"), rowTexts(lv(a), 0).subList(1, 5));
		row(a, 0).findViewById(R.id.cbCheckBox).performClick();
		row(a, 3).findViewById(R.id.cbCheckBox).performClick();
		a.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		// Rows 0 and 3 map to the ids 801 and 804, each followed by ';'.
		assertEquals("801;804;", Host.server.last("getDeliveryOrder").get("delivery_goods_list"));
		assertTrue(a.isFinishing());
		assertTrue(Host.texts(Host.follow()).contains("宅配卡券"));

		ZhaipeiGoodsListShowActivity again = pickFor("7002");
		// tv_bar02 switches to the second tab, which hides frame02 and lists the card's two past
		// deliveries, each with a grid of its goods.
		again.findViewById(R.id.tv_bar02).performClick();
		Host.settle();
		assertEquals(View.GONE, again.findViewById(R.id.frame02).getVisibility());
		assertEquals(2, lv(again).getAdapter().getCount());
		GridView goods = (GridView) row(again, 0).findViewById(R.id.lv_contain);
		assertEquals(Arrays.asList("东北大米 10kg"), rowTexts(goods, 0));
		assertEquals(Arrays.asList("矿泉水 550ml×24"), rowTexts(goods, 1));
	}

	@Test
	public void aDeliveryNeedsOneToSixGoodsAndDeliveriesLeft() throws Exception {
		ZhaipeiGoodsListShowActivity a = pickFor("7002");
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择要宅配的商品!", Host.toast());
		((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("您好，最多可以选择6件宅配产品!", Host.toast());
		assertNull(Host.server.last("getDeliveryOrder"));
		// Unticking row 6 passes the on-screen checks; setting total_number to 1 on card 7002
		// makes the server refuse the delivery as used up, and the screen stays open.
		row(a, 6).findViewById(R.id.cbCheckBox).performClick();
		Host.server.find("deliveries", "guest_delivery_id", "7002").addProperty("total_number", 1);
		a.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		assertEquals("该卡配送次数已用完", Host.toast());
		assertFalse(a.isFinishing());
	}

	private static ZhaipeiGoodsListShowActivity pickFor(String card) {
		return Host.start(ZhaipeiGoodsListShowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhaipeiGoodsListShowActivity.class).putExtra("link_param", card));
	}

	/**
	 * R.id.list is the list id used by all three screens these helpers read.
	 */
	private static ListView lv(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	private static View row(Activity a, int i) {
		return row(lv(a), i);
	}

	/** Row i as the list shows it: the listeners the adapter set act on the screen's state. */
	private static View row(ListView list, int i) {
		// An off-screen row has no child view, so the list is scrolled to it and settled to lay it
		// out first.
		if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
			list.setSelection(i);
			Host.settle();
		}
		// Children are indexed from the first visible position, not from the adapter's start.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
