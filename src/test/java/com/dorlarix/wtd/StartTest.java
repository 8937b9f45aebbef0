/*
 * Robolectric tests of the app's start-up path: the loading screen fetching the server address and
 * moving on to MainActivity, a launch refused over its app key, the home-screen shortcut
 * broadcast, the location service saving the city, and the main screen's tab bar. Each test starts
 * from the application that RuntimeEnvironment returns, after setUp has called Host.grantAll().
 * Host.start creates an activity. Tests that check the loading screen's later work call
 * Host.later(1000) before asserting on the server's logged requests, the Constant fields, the
 * "wtd_userinfo" preferences and the intents recorded by Robolectric's shadows.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.dorlarix.wtd.common.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Launch, shortcut, location, the tab shell. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.grantAll();
	}

	@Test
	public void launchFetchesTheServerAddressesAndOpensMain() throws Exception {
		// Clearing the saved "url" and Constant.URL first means the values asserted below must be
		// written during this launch, not left over from a preference or an earlier test.
		app.getSharedPreferences("wtd_userinfo", Context.MODE_PRIVATE).edit().remove("url").commit();
		Constant.URL = "";
		LoadingActivity loading = Host.start(LoadingActivity.class);
		// No next activity exists straight after creation, so the move to MainActivity only
		// happens after Host.later(1000).
		assertNull(Host.nextIntent());
		Host.later(1000);
		assertEquals("getServerAddr", Host.server.requests.get(0).action);
		// The expected address is the server's base plus the fixed path "farmplan/api/mobile.do".
		// The picture base asserted below is that same base plus "pic/".
		String url = Host.server.base() + "farmplan/api/mobile.do";
		assertEquals(url, Constant.URL);
		assertEquals(url, app.getSharedPreferences("wtd_userinfo", Context.MODE_PRIVATE).getString("url", ""));
		assertEquals(Host.server.base() + "pic/", Constant.img_url);
		assertEquals(MainActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void aRefusedAppKeyShowsTheServersMessageAndStays() {
		// Giving app_key a different value in the server's settings makes the server refuse the
		// launch. The test then expects the text "应用未授权" as a toast, no next activity, and the
		// loading screen not finishing.
		Host.server.settings.addProperty("app_key", "another key");
		LoadingActivity loading = Host.start(LoadingActivity.class);
		Host.later(1000);
		assertEquals("应用未授权", Host.toast());
		assertNull(Host.nextIntent());
		assertTrue(!loading.isFinishing());
	}

	@Test
	public void theShortcutIsRequestedOnce() {
		// Starting the loading screen twice must still produce exactly one INSTALL_SHORTCUT
		// broadcast, named with app_name. The loop below counts such broadcasts across all
		// recorded ones.
		Host.start(LoadingActivity.class);
		Host.start(LoadingActivity.class);
		int shortcuts = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				shortcuts++;
				assertEquals(app.getString(R.string.app_name), i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			}
		}
		assertEquals(1, shortcuts);
	}

	/** The host's geocoder: the fix lies in Shanghai. */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address city = new Address(Locale.CHINA);
			city.setLocality("上海市");
			return Collections.singletonList(city);
		}
	}

	@Test
	@Config(shadows = ShanghaiGeocoder.class)
	public void theLocationServiceStoresTheCityAndBroadcasts() {
		// The fix becomes the network provider's last known location, with that provider enabled.
		// The service is then created and handed a single start command.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Robolectric.buildService(BDLoacationService.class).create().startCommand(0, 1);
		// The locality from the geocoder shadow must appear under "bd_location". A broadcast whose
		// action is the service's class name must appear among the recorded ones.
		assertEquals("上海市", ApplicationManager.getInstance().getSp().getString("bd_location", ""));
		boolean sent = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= "com.dorlarix.wtd.BDLoacationService".equals(i.getAction());
		}
		assertTrue(sent);
	}

	@Test
	public void mainShowsItsTabBarAndStartsThePushService() {
		// Once MainActivity has started, the tab widget android.R.id.tabs must be shown, and the
		// next started service must be MsgService.
		MainActivity main = Host.start(MainActivity.class);
		View tabs = main.findViewById(android.R.id.tabs);
		assertNotNull(tabs);
		assertTrue(tabs.isShown());
		assertEquals(MsgService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
