package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Home and My (H1–H7, P1, S4) and the city pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.grantAll();
		shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private LocationManager lm() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The network provider reports a fix, which lies in Shanghai. */
	private void locateInShanghai() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm()).simulateLocation(fix);
		Host.settle();
	}

	@Test
	@Config(shadows = StartTest.ShanghaiGeocoder.class)
	public void h6_theLocatedRegionListsItsShopsAndTheChoiceReturns() throws Exception {
		LocateDisplayActivity a = Host.start(LocateDisplayActivity.class);
		assertEquals("正在定位中...", text(a, R.id.tv_locate));
		locateInShanghai();
		Host.snap(a, "LocateDisplayActivity");
		assertEquals("当前定位城市[上海市]", text(a, R.id.tv_locate));
		assertEquals("上海", text(a, R.id.top_title));
		ListView shops = (ListView) a.findViewById(R.id.list_main);
		assertEquals(2, shops.getAdapter().getCount());
		shadowOf(shops).performItemClick(1);
		assertEquals(186, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("上海", r.getStringExtra("location"));
		assertEquals("2", r.getStringExtra("shop_id"));
		assertEquals("上海徐汇仓", r.getStringExtra("shop_name"));
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(shadows = StartTest.ShanghaiGeocoder.class)
	public void aRegionPickedByHandListsItsShops() {
		LocateDisplayActivity a = Host.start(LocateDisplayActivity.class);
		locateInShanghai();
		a.findViewById(R.id.top_title).performClick();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_select);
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
		assertEquals(186, shadowOf(a).getResultCode());
		assertEquals("南京", shadowOf(a).getResultIntent().getStringExtra("location"));
		assertEquals("南京", ApplicationManager.getInstance().getSp().getString("location", ""));
	}
}
