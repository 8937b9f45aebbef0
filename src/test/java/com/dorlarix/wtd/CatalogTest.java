/*
 * Robolectric tests for browsing: the category tab, goods lists with sorting, paging and
 * add-to-cart, search, subject lists, partner farms and the overflow menu. The helpers build each
 * screen the way its host would, with intents carrying a key, a value and a from extra. names
 * reads goods names straight from a list's adapter, and row builds a fresh row view. Requests are
 * checked through Host.server.last, which gives the latest call of a named action. Each test
 * grants all permissions first and starts logged out unless it calls Host.signIn.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Category;
import com.dorlarix.wtd.entity.ListGoods;
import com.dorlarix.wtd.server.ShopServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

/** The category tab, goods lists, search, subject lists, partner farms, the overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.grantAll();
	}

	/** MainActivity's category tab (the second), built as the host would. */
	private CategoryActivity categoryTab() throws Exception {
		MainActivity main = Host.start(MainActivity.class);
		TabHost tabs = main.getTabHost();
		// Index 1 is the tab tagged category; its content intent is started directly because
		// Robolectric's TabHost does not start it.
		tabs.setCurrentTab(1);
		assertEquals("category", tabs.getCurrentTabTag());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		return Host.start(CategoryActivity.class, spec.getContentAsIntent());
	}

	private static Intent intent(Class<?> cls, String key, String value, int from) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value).putExtra("from", from);
	}

	/** The names of the goods a list holds, in its order (footers left out). */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// A list without an adapter gives an empty list, and footer views at the end of the
		// adapter are left out of the count.
		for (int i = 0; a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((ListGoods) a.getItem(i)).getGoods_name());
		}
		return out;
	}

	private static View row(ListView list, int position) {
		// Builds a new row with no view to reuse, outside the list's layout, so it works for rows
		// that are off screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	private static void assertOpened(Class<?> cls, String key, String value) {
		Intent next = Host.nextIntent();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getStringExtra(key));
	}

	@Test
	public void categoryTabListsTopCategoriesAndTheChosenOnesChildren() throws Exception {
		CategoryActivity cat = categoryTab();
		ListView left = (ListView) cat.findViewById(R.id.m_lv);
		AdapterView<?> right = (AdapterView<?>) cat.findViewById(R.id.s_gv);
		assertEquals(3, left.getAdapter().getCount());
		// The left list holds CatFather items and the right grid holds Category items; at first
		// the grid shows the children of the first parent.
		assertEquals("酒水饮料", ((CatFather) left.getAdapter().getItem(1)).getCat_name());
		assertEquals("大米", ((Category) right.getAdapter().getItem(0)).getCat_name());
		// Choosing the second parent shows its 2 children; tapping child 1 opens the goods list
		// for cat_id 22.
		left.performItemClick(row(left, 1), 1, 1);
		assertEquals(2, right.getAdapter().getCount());
		assertEquals("果汁", ((Category) right.getAdapter().getItem(1)).getCat_name());
		right.performItemClick(right.getAdapter().getView(1, null, right), 1, 1);
		AllGoodsListActivity goods = (AllGoodsListActivity) Host.follow();
		assertEquals("22", Host.server.last("goodsList").get("cat_id"));
		assertEquals(2, names((ListView) goods.findViewById(R.id.list)).size());
	}

	@Test
	public void goodsListSortsPagesAddsToTheCartAndOpensTheDetail() throws Exception {
		JsonObject rice = Host.server.find("goods", "goods_id", "102");
		// Adds 60 copies of goods 102 with ids 2000 to 2059 and prices 10 to 69; with the 2 goods
		// already in category 11, there are 62 goods, and the first page holds 50.
		for (int n = 0; n < 60; n++) {
			JsonObject g = rice.deepCopy();
			g.addProperty("goods_id", 2000 + n);
			g.addProperty("shop_price", 10 + n);
			Host.server.table("goods").add(g);
		}
		AllGoodsListActivity goods = Host.start(AllGoodsListActivity.class, intent(AllGoodsListActivity.class, "link_param", "11", 0));
		ListView list = (ListView) goods.findViewById(R.id.list);
		assertEquals(50, names(list).size());
		// After two taps on title02, the last request is sort 2, asc, page 1, so the 10.0 copy, id
		// 2000, comes first.
		click(goods, R.id.title02);
		click(goods, R.id.title02);
		ShopServer.Req req = Host.server.last("goodsList");
		assertEquals("2 asc 1", req.get("sort") + " " + req.get("order_by") + " " + req.get("page"));
		assertEquals(10f, ((ListGoods) list.getAdapter().getItem(0)).getShop_price(), 0.001);
		// bt_load asks for page 2, and Host.later(1000) lets the delayed load run. It brings the
		// 12 remaining goods (50 + 12 = 62), removes the load footer and shows the no-more-data
		// toast.
		goods.findViewById(R.id.bt_load).performClick();
		Host.later(1000);
		assertEquals("2", Host.server.last("goodsList").get("page"));
		assertEquals(62, names(list).size());
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("数据已加载完，没有更多数据了", Host.toast());

		View row = row(list, 0);
		EditText number = (EditText) row.findViewById(R.id.et_buy_numb);
		// An empty quantity and then 0 are refused on the device; 1 raised by ib_up gives 2.
		number.setText("");
		row.findViewById(R.id.iv_cart).performClick();
		assertEquals("购买数量不能为空，请填写!", Host.toast());
		number.setText("0");
		row.findViewById(R.id.iv_cart).performClick();
		assertEquals("购买数量不能为0，请填写!", Host.toast());
		number.setText("1");
		row.findViewById(R.id.ib_up).performClick();
		row.findViewById(R.id.iv_cart).performClick();
		// Logged out, the cart button opens LoginActivity and sets FROM_BUY_NOW_ACTIVITY to 8.
		// After signing in, the same row adds 2 of goods 2000 to the cart.
		assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertEquals(8, Constant.FROM_BUY_NOW_ACTIVITY);
		Host.signIn();
		row.findViewById(R.id.iv_cart).performClick();
		Host.settle();
		assertEquals("添加成功，在购物车等亲!", Host.toast());
		JsonObject line = Host.server.find("cart", "goods_id", "2000");
		assertEquals(2, line.get("goods_number").getAsInt());
		// Tapping the row body opens the detail of the goods that row shows.
		row.findViewById(R.id.layout).performClick();
		assertOpened(GoodsDetailActivity.class, "link_param", "2000");
	}

	@Test
	public void searchListsOnlyMatchingGoods() throws Exception {
		// The search field on the category tab opens SearchGoodsActivity. An empty search is
		// refused, while 米 finishes that screen and lists the two rice goods.
		click(categoryTab(), R.id.et_search);
		SearchGoodsActivity search = (SearchGoodsActivity) Host.follow();
		click(search, R.id.tv_search);
		assertEquals("请输入搜索内容!", Host.toast());
		((EditText) search.findViewById(R.id.et_search)).setText("米");
		click(search, R.id.tv_search);
		assertTrue(search.isFinishing());
		AllGoodsListActivity goods = (AllGoodsListActivity) Host.follow();
		List<String> found = names((ListView) goods.findViewById(R.id.list));
		assertEquals(2, found.size());
		assertTrue(found.contains("东北大米 10kg") && found.contains("泰国香米 5kg"));
	}

	@Test
	public void subjectListsShowThatSubjectsGoods() throws Exception {
		HotGoodsActivity hot = Host.start(HotGoodsActivity.class, intent(HotGoodsActivity.class, "link_param", "1", 0));
		ListView list = (ListView) hot.findViewById(R.id.list);
		assertTrue(Host.texts(hot).contains("为你推荐"));
		// Subject 1 lists its goods in the order the server returns them, and its first row opens
		// the detail of goods 202.
		assertEquals("[橙汁 1L×12, 泰国香米 5kg, 东北大米 10kg, 矿泉水 550ml×24]", names(list).toString());
		list.performItemClick(row(list, 0), 0, 0);
		assertOpened(GoodsDetailActivity.class, "link_param", "202");
		AllHotGoodsActivity top = Host.start(AllHotGoodsActivity.class, intent(AllHotGoodsActivity.class, "link_param", "2", 0));
		assertTrue(Host.texts(top).contains("热销排行"));
		assertEquals("[矿泉水 550ml×24, 苏打饼干 1kg, 东北大米 10kg, 花生油 5L]", names((ListView) top.findViewById(R.id.list)).toString());
	}

	@Test
	public void aSubjectRowWithNoQuantityAsksForOneBeforeTheCart() throws Exception {
		Host.signIn();
		HotGoodsActivity hot = Host.start(HotGoodsActivity.class, intent(HotGoodsActivity.class, "link_param", "1", 0));
		// getChildAt(0) is the first laid-out row; its empty quantity is refused before any
		// cartManager request.
		View first = ((ListView) hot.findViewById(R.id.list)).getChildAt(0);
		((EditText) first.findViewById(R.id.et_buy_numb)).setText("");
		first.findViewById(R.id.iv_cart).performClick();
		assertEquals("购买数量不能为空，请填写!", Host.toast());
		assertNull(Host.server.last("cartManager"));
	}

	@Test
	public void partnerFarmsListAFarmsPageAndItsGoods() throws Exception {
		FarmListActivity farms = Host.start(FarmListActivity.class);
		ListView list = (ListView) farms.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// The second farm's page is loaded with loadDataWithBaseURL, and its image src is rooted
		// at the server's base address.
		list.performItemClick(row(list, 1), 1, 1);
		FarmShowActivity farm = (FarmShowActivity) Host.follow();
		assertEquals("阳光果园", ((TextView) farm.findViewById(R.id.top_title)).getText().toString());
		String page = shadowOf((WebView) farm.findViewById(R.id.webkitWebView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("自有果园") && page.contains("src=\"" + Host.server.base() + "pic/farm/202.png\""));
		click(farm, R.id.ib_go);
		AllGoodsListActivity goods = (AllGoodsListActivity) Host.follow();
		// ib_go lists the farm's goods by sending rela_shop_id 202.
		assertEquals("202", Host.server.last("goodsList").get("rela_shop_id"));
		assertEquals(2, names((ListView) goods.findViewById(R.id.list)).size());
	}

	@Test
	public void overflowMenuReachesHomeMyAndCart() throws Exception {
		// Started with from 1 and an empty link_param, since only the menu is under test.
		AllGoodsListActivity goods = Host.start(AllGoodsListActivity.class, intent(AllGoodsListActivity.class, "link_param", "", 1));
		View menu = goods.findViewById(R.id.ll_menu);
		// tv_other shows the menu and tapping the menu itself hides it.
		click(goods, R.id.tv_other);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(goods, R.id.ll_menu);
		assertEquals(View.GONE, menu.getVisibility());
		click(goods, R.id.tv_other);
		int[] items = { R.id.ll01, R.id.ll02, R.id.ll03 };
		String[] tabs = { "home", "my", "cart" };
		// ll01, ll02 and ll03 open MainActivity on the home, my and cart tabs in turn.
		for (int i = 0; i < 3; i++) {
			click(goods, items[i]);
			MainActivity main = (MainActivity) Host.follow();
			assertEquals(tabs[i], main.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void everyGoodsListScreenShowsItsRows() throws Exception {
		// The category list takes link_param, while the search and farm lists take content; each
		// shows 2 rows.
		Activity[] screens = {
				Host.start(CategoryGoodsListActivity.class, intent(CategoryGoodsListActivity.class, "link_param", "12", 0)),
				Host.start(SearchGoodsListActivity.class, intent(SearchGoodsListActivity.class, "content", "饼干", 0)),
				Host.start(FarmGoodsListActivity.class, intent(FarmGoodsListActivity.class, "content", "201", 0)) };
		for (Activity a : screens) {
			ListView list = (ListView) a.findViewById(R.id.list);
			assertEquals(2, list.getAdapter().getCount());
			TextView name = (TextView) row(list, 0).findViewById(R.id.tv_name);
			// The row view shows the name of the goods at the same adapter position.
			assertEquals(((ListGoods) list.getAdapter().getItem(0)).getGoods_name(), name.getText().toString());
		}
	}

	@Test
	public void farmGoodsSecondTapSortsItsOwnColumnDescending() throws Exception {
		FarmGoodsListActivity goods = Host.start(FarmGoodsListActivity.class, intent(FarmGoodsListActivity.class, "content", "201", 0));
		int[] titles = { R.id.title02, R.id.title03, R.id.title04 };
		// Each of title02 to title04 is tapped twice: the first tap sends asc and the second desc,
		// with sort code index + 2, from 2 to 4.
		for (int i = 0; i < titles.length; i++) {
			for (String order : new String[] { "asc", "desc" }) {
				click(goods, titles[i]);
				ShopServer.Req req = Host.server.last("goodsList");
				assertEquals((i + 2) + " " + order, req.get("sort") + " " + req.get("order_by"));
			}
		}
		// After the last tap (title04, desc), the two farm goods come in this order.
		assertEquals("[泰国香米 5kg, 东北大米 10kg]", names((ListView) goods.findViewById(R.id.list)).toString());
	}

	@Test
	public void anUnknownFarmShowsTheServersMessage() throws Exception {
		// Farm 999 does not exist, so the screen shows the server's message as a toast.
		Intent i = intent(FarmShowActivity.class, "content", "999", 2).putExtra("name", "?");
		Host.start(FarmShowActivity.class, i);
		assertEquals("农场不存在", Host.toast());
	}
}
