package com.dorlarix.wtd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.server.PushServer;
import com.dorlarix.wtd.server.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Does the host's part for the start and the tests: the stand-in server, started screens, loopers. */
public class Host {

	public static ShopServer server;
	public static PushServer push;

	/** Fresh stand-in servers (shop, push) and the prefs that point the app at them, as on a new install. */
	static void install(Context app) {
		try {
			if (server != null) {
				server.stop();
				push.stop();
			}
			server = new ShopServer(new File("stubs/server/shop.json"));
			server.start();
			push = new PushServer();
			push.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		app.getSharedPreferences("wtd_userinfo", Context.MODE_PRIVATE).edit().putString("uri", server.uri())
				.putString("url", server.base() + "farmplan/api/mobile.do").putString("tcp_ip", "127.0.0.1")
				.putString("tcp_port", String.valueOf(push.port())).commit();
		Constant.IN_LOGIN_ACTIVITY = 0;
		Constant.FROM_BUY_NOW_ACTIVITY = 0;
		Constant.IN_ADD_ADDRESS = 0;
		Constant.isFirstLoad = false;
		Constant.addrList.clear();
		Constant.goodsList.clear();
		ApplicationManager.setLogin(false);
		ConfirmOrdersActivity.instance = null;
		ConfirmPayActivity.instance = null;
		PayCreditActivity.instance = null;
	}

	/** Grants what the manifest asks for, as an install does for a target below 23. */
	public static void grantAll() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(perms);
	}

	/**
	 * Signs the seeded user (13800000000 / 123456) in through the login screen, as a user would; the
	 * prefs stay as the app leaves them. The screen login goes to next is taken, not built.
	 */
	public static void signIn() {
		try {
			grantAll();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.et01)).setText("13800000000");
		((EditText) login.findViewById(R.id.et02)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		settle();
		if (!ApplicationManager.isLogin()) {
			throw new IllegalStateException("sign-in failed: " + toast());
		}
		nextIntent();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** The next activity the app asked for, or null. */
	public static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the next activity the app asked for, as the host would. */
	public static Activity follow() throws ClassNotFoundException {
		Intent intent = nextIntent();
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Waits up to 5 s for a background thread (the push stand-in's, the service's) to make the condition true. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** Lets time pass on the main looper (delayed posts, countdowns), then settles. */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** Runs the main looper until no request thread of the app is left and nothing more is due. */
	public static void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (busy()) {
				quiet = 0;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			} else {
				quiet++;
			}
		}
	}

	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Home's banner clock (its timer thread and the task it holds) runs for as long as the screen.
			if (t == Thread.currentThread() || !t.isAlive() || t.getClass().getName().startsWith("com.dorlarix.wtd.HomeActivity$")) {
				continue;
			}
			for (StackTraceElement e : t.getStackTrace()) {
				String c = e.getClassName();
				if (c.startsWith("com.dorlarix.wtd.") && !c.startsWith("com.dorlarix.wtd.server.")
						&& !c.startsWith("com.dorlarix.wtd.MsgService") && !c.startsWith("com.dorlarix.wtd.HomeActivity$ImageTimerTask")) {
					return true;
				}
			}
		}
		return false;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Saves the activity's window as target/screens/<name>.png (needs @GraphicsMode(NATIVE)). */
	public static void snap(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		if (v.getWidth() == 0) {
			android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
			v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The texts the activity shows. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
