/*
 * Robolectric tests for the home screen, the My screen, the city and shop pickers, and the tab
 * host in MainActivity. The tests seed or edit the shop server's tables, start a screen, act on it
 * and then read the intents it started, its dialogs and popups, and the requests the server
 * recorded. Location is faked by enabling the network provider in setUp and pushing a Shanghai
 * fix, while tests marked with StartTest.ShanghaiGeocoder resolve that fix to a city. Several
 * tests pin the static flags in Constant that record where a login started or which tab to show.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.ListGoods;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/** Home and My, and the city pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * Held so that lm() can reach the location service of the same application every test uses.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.grantAll();
		// The network provider is enabled before each test, so the pickers find a provider to ask
		// for a fix.
		shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private LocationManager lm() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The network provider reports a fix, which lies in Shanghai. */
	private void locateInShanghai() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		// The fix is stamped with the current time so it reads as a fresh location and not one
		// from the epoch.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm()).simulateLocation(fix);
		// Location callbacks arrive through the looper, so the test settles before reading any
		// view.
		Host.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns what the app started. */
	private static Intent tap(View v) {
		v.performClick();
		Host.settle();
		// Returns null when the tap started nothing, which withNothingDueMy relies on.
		return Host.nextIntent();
	}

	private static String target(Intent i) {
		// Only classes in the app's own package lose their prefix, so the expected names here are
		// bare class names.
		return i.getComponent().getClassName().replace("com.dorlarix.wtd.", "");
	}

	private static GridView grid(HomeActivity h) {
		return (GridView) h.findViewById(R.id.list);
	}

	@Test
	public void homeShowsTheServersBannersAndGoodsLoadsMoreAndRefreshes() throws Exception {
		// Six copies of goods 101 with ids 900 to 905 fill the table so that the home page pages
		// at all.
		for (int i = 0; i < 6; i++) {
			JsonObject g = Host.server.find("goods", "goods_id", "101").deepCopy();
			g.addProperty("goods_id", 900 + i);
			Host.server.table("goods").add(g);
		}
		HomeActivity h = Host.start(HomeActivity.class);
		Host.snap(h, "HomeActivity");
		assertEquals("1", Host.server.last("home").get("pageNum"));
		// Page 1 shows 9 cells, and the first one is the original goods 101.
		assertEquals(9, grid(h).getAdapter().getCount());
		assertEquals("东北大米 10kg", ((ListGoods) grid(h).getAdapter().getItem(0)).getGoods_name());
		// There are 3 banner dots, one per banner, and 4 quick-menu entries.
		assertEquals(3, ((ViewGroup) h.findViewById(R.id.gallery_point_linear)).getChildCount());
		assertEquals(4, ((ViewGroup) h.findViewById(R.id.ll_menu01)).getChildCount());
		assertTrue(h.findViewById(R.id.ll_menu01).isShown());
		h.findViewById(R.id.scroll).scrollTo(0, 100000); // the bottom asks for more
		Host.settle();
		assertEquals("2", Host.server.last("home").get("pageNum"));
		// Scrolling to the bottom requests page 2, and the grid grows from 9 to 12 cells.
		assertEquals(10 + 2, grid(h).getAdapter().getCount());
		View scroll = h.findViewById(R.id.scroll);
		scroll.scrollTo(0, 0);
		// Each event uses the same number for its event time and its y position, so the finger
		// moves from y=50 to y=250, a 200-pixel pull-down from the top.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_UP, 250 } }) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, e[1], e[0], 100, e[1], 0));
		}
		Host.settle();
		// The pull-down refresh goes back to page 1 and replaces the grid, so it shows 9 cells
		// again.
		assertEquals("1", Host.server.last("home").get("pageNum"));
		assertEquals(9, grid(h).getAdapter().getCount());
	}

	@Test
	public void aShopWithoutAHomePageSaysSo() {
		// An empty home list makes the shop look as though its online store is not open yet, and
		// the grid stays empty.
		Host.server.table("home_pages").get(0).add("home_list", new JsonArray());
		HomeActivity h = Host.start(HomeActivity.class);
		assertEquals("该店尚未开通网上商城！", Host.toast());
		assertEquals(0, grid(h).getAdapter().getCount());
	}

	@Test
	public void gridItemsAndBannersOpenTheirScreens() {
		JsonObject banner = new JsonObject();
		banner.addProperty("link_type", "4");
		// The extra banner is appended after the existing ones, so it sits at position 3 with link
		// type 4.
		Host.server.table("home_pages").get(0).getAsJsonArray("home_list").get(0).getAsJsonObject().getAsJsonArray("link_list").add(banner);
		HomeActivity h = Host.start(HomeActivity.class);
		grid(h).performItemClick(null, 2, 2);
		Intent i = Host.nextIntent();
		assertEquals("GoodsDetailActivity", target(i));
		assertEquals("201", i.getStringExtra("link_param"));
		// Position 4 is a blank cell, which opens nothing.
		grid(h).performItemClick(null, 4, 4); // a blank cell
		assertNull(Host.nextIntent());
		AdapterView<?> banners = (AdapterView<?>) h.findViewById(R.id.image_wall_gallery);
		String[][] expected = { { "GoodsDetailActivity", "101" }, { "AllGoodsListActivity", "11" }, { "HotGoodsActivity", "1" } };
		for (int k = 0; k < 3; k++) {
			banners.performItemClick(null, k, k);
			i = Host.nextIntent();
			assertEquals(expected[k][0], target(i));
			assertEquals(expected[k][1], i.getStringExtra("link_param"));
		}
		banners.performItemClick(null, 3, 3); // link type 4 opens nothing
		assertNull(Host.nextIntent());
	}

	@Test
	public void addToCartFromTheGridSignedInOrGoToLogin() {
		HomeActivity h = Host.start(HomeActivity.class);
		View cart = grid(h).getAdapter().getView(0, null, grid(h)).findViewById(R.id.iv_cart);
		// While signed out, the cart icon goes to login and sets the origin flag to 8, the same
		// value the detail screen's add-to-cart uses.
		assertEquals("LoginActivity", target(tap(cart)));
		assertEquals(8, Constant.FROM_BUY_NOW_ACTIVITY);
		Host.signIn();
		tap(cart);
		assertEquals("添加成功，在购物车等亲!", Host.toast());
		assertEquals("101", Host.server.last("cartManager").get("goods_id"));
		// After signing in, the same icon sends a cartManager request and a cart row appears for
		// guest 10001.
		assertEquals("101", Host.server.find("cart", "guest_id", "10001").get("goods_id").getAsString());
	}

	@Test
	public void theQuickMenuOpensAllGoodsOrdersUsualListAndService() {
		HomeActivity h = Host.start(HomeActivity.class);
		ViewGroup menu = (ViewGroup) h.findViewById(R.id.ll_menu01);
		Intent i = tap(menu.getChildAt(0));
		assertEquals("AllGoodsListActivity", target(i));
		assertEquals(1, i.getIntExtra("from", -1));
		// While signed out, the orders entry leads to login with flag 11, which is different from
		// the cart entries' 8.
		assertEquals("LoginActivity", target(tap(menu.getChildAt(1))));
		assertEquals(11, Constant.FROM_BUY_NOW_ACTIVITY);
		assertEquals("DairlyGoodsListActivity", target(tap(menu.getChildAt(2))));
		i = tap(menu.getChildAt(3));
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:4008001234", i.getDataString());
		Host.signIn();
		i = tap(menu.getChildAt(1));
		assertEquals("MyOrdersActivity", target(i));
		// page_tag -1 opens the orders list on its all-orders tab, the same value as My's ll00
		// entry.
		assertEquals(-1, i.getIntExtra("page_tag", 0));
	}

	@Test
	public void theFirstHomeOffersTheNewerVersionOnce() {
		Host.start(HomeActivity.class);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1，是否立即更新？", shadowOf(offer).getMessage().toString());
		// The second start of the home screen sends no new checkAppVersion request, so the offer
		// can only have come from the first start.
		Host.start(HomeActivity.class);
		int checks = 0;
		for (com.dorlarix.wtd.server.ShopServer.Req r : Host.server.requests) {
			checks += "checkAppVersion".equals(r.action) ? 1 : 0;
		}
		assertEquals(1, checks);
	}

	@Test
	@Config(shadows = StartTest.ShanghaiGeocoder.class)
	public void theCityPickerReturnsAShopAndHomeShowsItsCity() throws Exception {
		HomeActivity h = Host.start(HomeActivity.class);
		assertEquals("杭州", text(h, R.id.tv_location));
		h.findViewById(R.id.ll).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(h).getNextStartedActivityForResult();
		// The picker is started for result with code 186, and it later returns the same 186 as its
		// result code.
		assertEquals(186, pick.requestCode);
		LocateDisplayActivity l = (LocateDisplayActivity) Host.follow();
		locateInShanghai();
		Host.snap(l, "LocateDisplayActivity");
		assertEquals("当前定位城市[上海市]", text(l, R.id.tv_locate));
		assertEquals("上海", text(l, R.id.top_title));
		ListView shops = (ListView) l.findViewById(R.id.list_main);
		assertEquals(2, shops.getAdapter().getCount());
		// Item 1 of the two shops is shop 2. Its id goes back in "shop_id".
		shadowOf(shops).performItemClick(1);
		assertEquals(186, shadowOf(l).getResultCode());
		assertEquals("2", shadowOf(l).getResultIntent().getStringExtra("shop_id"));
		assertTrue(l.isFinishing());
		// The result is handed to the home screen by hand, and the home screen then shows the
		// picked shop's city.
		shadowOf(h).receiveResult(pick.intent, 186, shadowOf(l).getResultIntent());
		assertEquals("上海", text(h, R.id.tv_location));
	}

	@Test
	public void theLocatedCityIsOfferedOnce() {
		ApplicationManager.getInstance().getSp().edit().putString("bd_location", "上海市").commit();
		HomeActivity h = Host.start(HomeActivity.class);
		AlertDialog offer = null;
		// Other dialogs, such as the version offer, may also be showing, so the test searches the
		// shown dialogs for this message rather than taking only the latest one.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "定位到您所在的城市为上海市，是否切换？".equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				offer = (AlertDialog) d;
			}
		}
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("上海市", text(h, R.id.tv_location));
		assertEquals("上海市", ApplicationManager.getInstance().getSp().getString("location", ""));
		// Accepting the offer stores the city as "location" and clears "bd_location" to an empty
		// string. The "x" default tells an empty string apart from a missing key.
		assertEquals("", ApplicationManager.getInstance().getSp().getString("bd_location", "x"));
	}

	@Test
	@Config(shadows = StartTest.ShanghaiGeocoder.class)
	public void aRegionPickedByHandListsItsShops() {
		LocateDisplayActivity a = Host.start(LocateDisplayActivity.class);
		locateInShanghai();
		a.findViewById(R.id.top_title).performClick();
		PopupWindow regions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View back = regions.getContentView();
		// A touch on the popup's background dismisses it. Tapping the title again shows the same
		// popup window.
		shadowOf(back).getOnTouchListener().onTouch(back, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(regions.isShowing());
		a.findViewById(R.id.top_title).performClick();
		assertTrue(regions.isShowing());
		GridView grid = (GridView) regions.getContentView().findViewById(R.id.listView_select);
		// Cell 1 of the region grid is Hangzhou, which has one shop, shop 3.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_tv_city_name).performClick();
		Host.settle();
		assertEquals("杭州", text(a, R.id.top_title));
		ListView shops = (ListView) a.findViewById(R.id.list_main);
		assertEquals(1, shops.getAdapter().getCount());
		shadowOf(shops).performItemClick(0);
		assertEquals("3", shadowOf(a).getResultIntent().getStringExtra("shop_id"));
	}

	@Test
	public void theCityWheelConfirmsItsMiddleCity() throws Exception {
		ApplicationManager.getInstance().getSp().edit().putString("location", "上海").commit();
		LocateActivity a = Host.start(LocateActivity.class);
		Host.snap(a, "LocateActivity");
		ViewGroup box = (ViewGroup) ((ViewGroup) a.findViewById(R.id.id_city_list)).getChildAt(0);
		box.getChildAt(2 + 3).performClick(); // 南京: a tap on another city selects it
		assertTrue(!a.isFinishing());
		box.getChildAt(2 + 3).performClick(); // a tap on the selected one confirms it
		// The confirming tap returns result code 186 with the city and also saves it as
		// "location".
		assertEquals(186, shadowOf(a).getResultCode());
		assertEquals("南京", shadowOf(a).getResultIntent().getStringExtra("location"));
		assertEquals("南京", ApplicationManager.getInstance().getSp().getString("location", ""));
	}

	@Test
	public void theMessageEntryOpensTheMessageCentreAfterLogin() {
		HomeActivity h = Host.start(HomeActivity.class);
		assertEquals("LoginActivity", target(tap(h.findViewById(R.id.lr))));
		// The message entry sets the origin flag to 9 before it opens login.
		assertEquals(9, Constant.FROM_BUY_NOW_ACTIVITY);
		Host.signIn();
		assertEquals("MessageCenterActivity", target(tap(h.findViewById(R.id.lr))));
	}

	@Test
	public void myShowsTheAccountFiguresAndOpensEachEntry() throws Exception {
		Host.signIn();
		PersonalCenterActivity p = Host.start(PersonalCenterActivity.class);
		Host.snap(p, "PersonalCenterActivity");
		// need_order_count "1" asks the server for order counts along with the guest info.
		assertEquals("1", Host.server.last("getGuestInfo").get("need_order_count"));
		assertEquals("钱包余额:¥200.00", text(p, R.id.tv_remain));
		assertEquals("总额度:¥5000.00", text(p, R.id.tv_totalLimit));
		assertEquals("¥316.00", text(p, R.id.tv_usedLimit_money));
		assertEquals("去还款", text(p, R.id.tv_goRepayment));
		// The badges show counts of 1 and hide when there is nothing, as tv_numb02 does.
		assertEquals("1", text(p, R.id.tv_numb01));
		assertTrue(!p.findViewById(R.id.tv_numb02).isShown());
		assertEquals("1", text(p, R.id.tv_numb03));
		// The pairs are tapped in the order listed. Each tap must start the named screen, so none
		// of these entries may need a dialog first.
		Object[][] entries = { { R.id.ll01_payMoney, "AccountDetailActivity" }, { R.id.tv_recharge, "RechargeMoneyActivity" },
				{ R.id.ll02_shopList, "DairlyGoodsListActivity" }, { R.id.rl_ib_set, "SettingActivity" },
				{ R.id.rl02, "ShopCardActivity" }, { R.id.rl03, "ZhaiPeiCardListActivity" },
				{ R.id.rl_commitNeeds, "CommitNeedsActivity" }, { R.id.rl_usedLimit, "CreditActivity" },
				{ R.id.ll_repaymentDay_action, "RepaymentActivity" }, { R.id.rl04, "AddressManageActivity" },
				{ R.id.iv_head, "SelectPhotoActivity" }, { R.id.rl01, "MyOrdersActivity" } };
		for (Object[] e : entries) {
			assertEquals(e[1], target(tap(p.findViewById((Integer) e[0]))));
		}
		int[][] orders = { { R.id.ll00, -1 }, { R.id.ll01, 0 }, { R.id.ll02, 1 }, { R.id.ll03, 2 }, { R.id.ll05, 52 } };
		for (int[] o : orders) {
			// -9 is the default so that a missing extra cannot pass for ll00's -1.
			assertEquals(o[1], tap(p.findViewById(o[0])).getIntExtra("page_tag", -9));
		}
		assertEquals(Intent.ACTION_DIAL, tap(p.findViewById(R.id.rl05)).getAction());
	}

	@Test
	public void withNothingDueMyOffersTheBillHistoryAndTheCardsWhileOneHasDeliveriesLeft() {
		for (JsonObject o : Host.server.table("orders")) {
			// With no credit_fee on any order, nothing is owed this period. The repayment entry
			// then opens the bill history instead of repayment.
			o.remove("credit_fee");
		}
		// Changing card 7001's status still leaves the card list open.
		Host.server.find("deliveries", "guest_delivery_id", "7001").addProperty("status", 1);
		Host.signIn();
		PersonalCenterActivity p = Host.start(PersonalCenterActivity.class);
		assertEquals("本账期暂无信用消费", text(p, R.id.tv_repaymentDay));
		assertEquals("HistoryBillActivity", target(tap(p.findViewById(R.id.ll_repaymentDay_action))));
		assertEquals("ZhaiPeiCardListActivity", target(tap(p.findViewById(R.id.rl03))));
		// After these edits no card counts as usable, so the card entry starts nothing and shows a
		// dialog instead.
		Host.server.find("deliveries", "guest_delivery_id", "7001").addProperty("total_number", 0);
		Host.server.find("deliveries", "guest_delivery_id", "7002").addProperty("total_number", 1);
		p = Host.start(PersonalCenterActivity.class);
		assertNull(tap(p.findViewById(R.id.rl03)));
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前暂无可用宅配卡券!", shadowOf(none).getMessage().toString());
	}

	@Test
	public void mySignedOutOpensLogin() {
		PersonalCenterActivity p = Host.start(PersonalCenterActivity.class);
		// My sends no guest-info request while signed out and opens login right away, with flag 2,
		// which MainActivity maps to the "my" tab in the test below.
		assertEquals("LoginActivity", target(Host.nextIntent()));
		assertEquals(2, Constant.IN_LOGIN_ACTIVITY);
		assertNull(Host.server.last("getGuestInfo"));
	}

	@Test
	public void theFlagPicksTheTabSetCurrentTabGoesHomeAndBackTwiceExits() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TabHost tabs = c.get().getTabHost();
		assertEquals("home", tabs.getCurrentTabTag());
		String[] flags = { "home", "category", "my", "cart" };
		// Flag values 3 down to 0 are tried in turn, and each new intent shows the tab at that
		// index in flags. The loop ends with the flag set to 0.
		for (int flag = 3; flag >= 0; flag--) {
			Constant.IN_LOGIN_ACTIVITY = flag;
			c.pause().newIntent(new Intent()).resume();
			assertEquals(flags[flag], tabs.getCurrentTabTag());
		}
		tabs.setCurrentTabByTag("category");
		// A resume without a new intent keeps the tab the user chose.
		c.pause().resume();
		assertEquals("category", tabs.getCurrentTabTag());
		// A new intent applies the flag again, which is still 0, so the home tab is shown.
		c.pause().newIntent(new Intent()).resume();
		assertEquals("home", tabs.getCurrentTabTag());
		MainActivity.getInstance().setCurrentTab(0);
		assertEquals("home", tabs.getCurrentTabTag());
		// This snapshot of the live threads, taken before the home screen starts, lets
		// bannerClocks count only the threads this screen creates.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Host.settle();
		HomeActivity h = home.get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a toast. A second press finishes the screen.
		h.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出!", Host.toast());
		assertTrue(!h.isFinishing());
		h.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(h.isFinishing());
		home.pause().stop().destroy(); // the banner clock's thread and timer end with the screen
		Host.await(() -> bannerClocks(before) == 0);
		assertEquals(0, bannerClocks(before));
	}

	private static int bannerClocks(Set<Thread> before) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A thread counts if it is new since the snapshot and is either a Timer thread or runs
			// a HomeActivity inner class.
			if (!before.contains(t) && (t.getName().startsWith("Timer-") || t.getClass().getName().startsWith("com.dorlarix.wtd.HomeActivity$"))) {
				n++;
			}
		}
		return n;
	}
}
