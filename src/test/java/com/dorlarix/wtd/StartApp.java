package com.dorlarix.wtd;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the launcher intent to LoadingActivity against the stand-in
 * server, each started screen built in turn until MainActivity and its current tab show. Each screen
 * reached is saved under target/screens/ and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.grantAll();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity a = Host.start(LoadingActivity.class, launch);
		show(a);
		Host.later(1000);
		while (!(a instanceof MainActivity) && (a = Host.follow()) != null) {
			show(a);
		}
		if (a instanceof MainActivity) {
			TabHost tabs = ((MainActivity) a).getTabHost();
			if (tabs.getCurrentTab() >= 0) {
				Intent tab = ((ShadowTabHost.ShadowTabSpec) org.robolectric.shadow.api.Shadow
						.extract(shadowOf(tabs).getCurrentTabSpec())).getContentAsIntent();
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(tab.getComponent().getClassName());
				show(Host.start(cls, tab));
			}
		}
	}

	private static void show(Activity a) throws Exception {
		String name = a.getClass().getSimpleName();
		Host.snap(a, name);
		System.out.println("== " + name + ": " + Host.texts(a));
	}
}
