/*
 * Robolectric tests for the goods detail screen and the screens it leads to: picture-and-text
 * detail, reviews, login and order confirmation. Each test opens the detail through open with a
 * goods id, seeds or alters the shop server's tables when needed, then checks the server's last
 * request of each action along with the views. Two tests cover refusals: quantity input is checked
 * on the client before anything is sent, and server refusals show the server's own message.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Goods;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/** Goods detail, its pictures and text, reviews and sharing. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	@Before
	public void setUp() throws Exception {
		Host.grantAll();
	}

	/**
	 * "link_param" carries the goods id, which is the same extra that home banners and grid cells
	 * use to open a detail.
	 */
	private static GoodsDetailActivity open(String goodsId) {
		return Host.start(GoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("link_param", goodsId));
	}

	@Test
	public void aGoodsWithItsGroupAndReviewsCanBeSerialized() throws Exception {
		Goods goods = new Gson().fromJson("{goods_group: [{goods_id: '101'}], comment_list: [{img_list: [{img: 'a.png'}]}]}", Goods.class);
		// Writing the object throws if Goods or any nested group, review or image type is not
		// serializable, so the test only needs this one line to pass.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(goods);
	}

	@Test
	public void theDetailShowsTheGoodsAndAGroupMemberLoadsThatMember() {
		GoodsDetailActivity detail = open("101");
		List<String> texts = Host.texts(detail);
		assertTrue(texts.toString(), texts.contains("东北大米 10kg"));
		assertTrue(texts.contains("¥59.90"));
		assertTrue(texts.contains("¥68.00"));
		assertTrue(texts.contains("销量:520"));
		assertTrue(texts.contains("(3)"));
		assertTrue(texts.contains("米很香，回头再订"));
		assertTrue(texts.contains("买家"));
		GridView group = (GridView) detail.findViewById(R.id.grid);
		// The group holds 2 members. Tapping position 1 reloads the same screen with goods 102
		// instead of opening a new one.
		assertEquals(2, group.getAdapter().getCount());
		group.performItemClick(null, 1, 0);
		Host.settle();
		assertEquals("102", Host.server.last("getGoodsInfo").get("goods_id"));
		texts = Host.texts(detail);
		assertTrue(texts.contains("泰国香米 5kg"));
		assertTrue(texts.contains("¥49.00"));
	}

	@Test
	public void aRefusedDetailOrCartShowsTheServersMessage() {
		GoodsDetailActivity gone = open("999");
		assertEquals("商品不存在", Host.toast());
		// When the detail is refused, both buttons stay disabled, so no cart or buy action can
		// start from a missing goods.
		assertFalse(gone.findViewById(R.id.btn_addin_cart).isEnabled());
		assertFalse(gone.findViewById(R.id.btn_buy_now).isEnabled());
		Host.signIn();
		// Replacing the stored token makes the server reject the next signed-in request with its
		// expired-login message.
		Host.server.find("users", "guest_id", "10001").addProperty("token", "stale");
		open("101").findViewById(R.id.btn_addin_cart).performClick();
		Host.settle();
		assertEquals("登录已失效，请重新登录", Host.toast());
		// The rejected add leaves no cart row behind.
		assertNull(Host.server.find("cart", "goods_id", "101"));
	}

	@Test
	public void quantityStepsAddToCartAfterLoggingInAndBuyNowOpensConfirmOrder() throws Exception {
		GoodsDetailActivity detail = open("101");
		EditText numb = (EditText) detail.findViewById(R.id.tv_buy_numb);
		detail.findViewById(R.id.ib_up).performClick();
		detail.findViewById(R.id.ib_up).performClick();
		detail.findViewById(R.id.ib_down).performClick();
		// Two ups and one down leave 2, so the field starts at 1 and steps by one.
		assertEquals("2", numb.getText().toString());
		detail.findViewById(R.id.btn_addin_cart).performClick();
		assertEquals(8, Constant.FROM_BUY_NOW_ACTIVITY);
		// While signed out, adding to the cart opens login instead, with the static origin flag
		// set to 8.
		LoginActivity login = (LoginActivity) Host.follow();
		((EditText) login.findViewById(R.id.et01)).setText("13800000000");
		((EditText) login.findViewById(R.id.et02)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Host.settle();
		assertTrue(login.isFinishing());

		// The same click, now signed in, adds the quantity entered before login.
		detail.findViewById(R.id.btn_addin_cart).performClick();
		Host.settle();
		assertEquals("添加成功，在购物车等亲!", Host.toast());
		JsonObject row = Host.server.find("cart", "goods_id", "101");
		assertEquals("10001", row.get("guest_id").getAsString());
		assertEquals(2, row.get("goods_number").getAsInt());

		detail.findViewById(R.id.btn_buy_now).performClick();
		Intent buy = Host.nextIntent();
		assertEquals(ConfirmOrdersActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("101:2;", buy.getStringExtra("goods_list"));
		assertEquals("101:2:59.9;", buy.getStringExtra("goods_list02"));
		// goods_from is 2 on the buy-now path, where the cart path uses 1.
		assertEquals(2, buy.getIntExtra("goods_from", 0));
		Host.start(ConfirmOrdersActivity.class, buy);
		// Starting the order screen with this intent sends the same goods list to the server in
		// getOrder.
		assertEquals("101:2;", Host.server.last("getOrder").get("goods_list"));
	}

	@Test
	public void emptyZeroAndOverTheLimitAreRefused() {
		GoodsDetailActivity detail = open("101");
		EditText numb = (EditText) detail.findViewById(R.id.tv_buy_numb);
		// The cases are checked in order: empty, then zero, then more than the per-user limit of
		// 20. Each is refused on the client with its own message.
		numb.setText("");
		detail.findViewById(R.id.btn_addin_cart).performClick();
		assertEquals("购买数量不能为空，请填写!", Host.toast());
		numb.setText("0");
		detail.findViewById(R.id.btn_buy_now).performClick();
		assertEquals("购买数量不能为0，请重新确认!", Host.toast());
		numb.setText("21");
		detail.findViewById(R.id.btn_addin_cart).performClick();
		assertEquals("该商品每名用户限购数量为20份，请重新确认!", Host.toast());
		// No refused case starts a screen, neither the login screen nor the order screen.
		assertNull(Host.nextIntent());
	}

	@Test
	public void pictureAndTextDetailsLoadTheDescription() throws Exception {
		open("101").findViewById(R.id.rl01).performClick();
		GoodsDetailWeb web = (GoodsDetailWeb) Host.follow();
		assertEquals("101", Host.server.last("getGoodsDesc").get("goods_id"));
		WebView page = (WebView) web.findViewById(R.id.webkitWebView1);
		// The description is loaded as HTML data with a base URL rather than by URL, so the test
		// reads the data string the shadow recorded.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("东北产区当季新米"));
		assertTrue(Host.texts(web).contains("图文详情"));
	}

	@Test
	public void reviewTabsFilterByRankAndAPhotoOpensLarge() throws Exception {
		open("101").findViewById(R.id.rl02).performClick();
		RemarkInfoListActivity reviews = (RemarkInfoListActivity) Host.follow();
		ListView list = (ListView) reviews.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		List<String> texts = Host.texts(reviews);
		// Each tab label carries its count on a second line: 3 reviews in all, 1 good, 1 with
		// pictures.
		assertTrue(texts.toString(), texts.contains("全部评价\n3"));
		assertTrue(texts.contains("好评\n1"));
		assertTrue(texts.contains("有图\n1"));
		reviews.findViewById(R.id.title04).performClick();
		Host.settle();
		// The title04 tab asks the server for comment_rank_if "1", and the list narrows to the one
		// matching review.
		assertEquals("1", Host.server.last("commentList").get("comment_rank_if"));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Host.texts(reviews).contains("送货太慢"));

		reviews.findViewById(R.id.title05).performClick();
		Host.settle();
		View row = list.getChildAt(0);
		((GridView) row.findViewById(R.id.lv_contain)).performItemClick(null, 0, 0);
		View big = reviews.findViewById(R.id.ll);
		assertEquals(View.VISIBLE, big.getVisibility());
		big.performClick();
		assertEquals(View.GONE, big.getVisibility());
	}

	@Test
	public void loadMoreBringsTheNextPageAndSaysWhenAllAreLoaded() {
		JsonArray none = new JsonArray();
		// 55 reviews for goods 302 make one full page of 50 plus a second page of 5. Dates cycle
		// through day 1 to 28, so every string is a valid date.
		for (int i = 0; i < 55; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("object_id", "302");
			c.addProperty("nickname", "顾客" + i);
			c.addProperty("comment_rank", 5);
			c.addProperty("content", "好吃" + i);
			c.addProperty("create_time", String.format("2026-11-%02d 12:00:00", 1 + i % 28));
			c.add("img_list", none);
			Host.server.table("comments").add(c);
		}
		RemarkInfoListActivity reviews = Host.start(RemarkInfoListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RemarkInfoListActivity.class).putExtra("goods_id", "302"));
		ListView list = (ListView) reviews.findViewById(R.id.list);
		// The footer holding the load button is counted by the adapter, so it is subtracted.
		assertEquals(50, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.findViewById(R.id.bt_load).performClick();
		// The next page is fetched after a delay, so the test moves the clock on by a second
		// before it checks.
		Host.later(1000);
		assertEquals("2", Host.server.last("commentList").get("page"));
		// Once fewer than a full page comes back, the footer is removed and the end-of-data toast
		// is shown.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(55, list.getAdapter().getCount());
		assertEquals("数据已加载完，没有更多数据了", Host.toast());
	}

	@Test
	public void sharingReachesTheStandInsWeiboAsksForAuthorisationAndServiceDials() throws Exception {
		GoodsDetailActivity detail = open("101");
		detail.findViewById(R.id.ib_share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.ButtonShareQQ).performClick();
		assertEquals("您还未安装微信客户端", Host.toast());
		popup.getContentView().findViewById(R.id.ButtonShareFriends).performClick();
		assertEquals("您还未安装微信客户端", Host.toast());
		popup.getContentView().findViewById(R.id.ButtonCancel).performClick();
		assertFalse(popup.isShowing());

		detail.findViewById(R.id.ib_share).performClick();
		popup.getContentView().findViewById(R.id.ButtonShareSina).performClick();
		assertFalse(popup.isShowing());
		Intent share = Host.nextIntent();
		assertEquals("东北大米 10kg", share.getStringExtra("title"));
		// The shared link is the goods base URL followed by the goods id.
		assertEquals(Constant.GOODS_URL + "101", share.getStringExtra("weburl"));
		activity_weibo weibo = Host.start(activity_weibo.class, share);
		assertEquals("请先进行微博授权", Host.toast());
		weibo.findViewById(R.id.ButtonAdd).performClick();
		// Weibo authorisation fails in the test environment. The screen reports the error in a
		// toast and stays open.
		assertTrue(Host.toast().startsWith("Auth exception"));
		assertFalse(weibo.isFinishing());

		detail.findViewById(R.id.ll_service).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		String phone = ApplicationManager.getInstance().getService_mobile();
		// The number in the prompt comes from ApplicationManager's service mobile, so the test
		// reads it from there instead of fixing it.
		assertEquals("温馨提醒，是否要拨打电话" + phone, shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent call = Host.nextIntent();
		// ACTION_CALL is only started after the positive button is pressed, not when the service
		// entry is tapped.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone, call.getDataString());
	}
}
