/*
 * Checks each row of the settings screen after signing in: log out, clear cache, update check,
 * help, about and feedback. The update test follows the server's newer-version offer through to
 * the download and the installer intent. A second update test sets version_code to 1 and expects
 * no offer. The feedback tests check both an accepted post and one the server refuses.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Settings (log out, clear cache, check update, help, about, feedback). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * Set fresh in setUp for each test, so no state carries over between tests.
	 */
	private Context app;
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.signIn();
		settings = Host.start(SettingActivity.class);
	}

	@Test
	public void logOutClearsTheLoginRestartsThePushServiceAndOpensLogin() throws Exception {
		Host.snap(settings, "SettingActivity");
		settings.findViewById(R.id.bt_quit).performClick();
		SharedPreferences sp = app.getSharedPreferences("wtd_userinfo", Context.MODE_PRIVATE);
		assertFalse(sp.getBoolean("auto", true));
		// The default "x" would appear in the result if a key were missing, so the concatenation
		// equals "" only when all three keys are stored as empty strings.
		assertEquals("", sp.getString("token", "x") + sp.getString("guest_id", "x") + sp.getString("mobile", "x"));
		assertFalse(ApplicationManager.isLogin());
		assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), push.getComponent().getClassName());
		// The host runs the service: logged out, it registers the device's IMEI with the push service.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000001");
		// Starts the service with the exact intent that logout sent, as the host would.
		ServiceController<MsgService> service = Robolectric.buildService(MsgService.class, push).create().startCommand(0, 1);
		Host.await(() -> !Host.push.registered.isEmpty());
		assertEquals("[866000000000001]", Host.push.registered.toString());
		// The first frame sent to the push server is the registration carrying the device id.
		assertEquals("0034|0|0000|866000000000001|CAIGOU", Host.push.frames.get(0));
		service.destroy();
	}

	@Test
	public void clearCacheReportsTheSizeAndEmptiesTheCacheFolders() throws Exception {
		File dir = new File(app.getCacheDir(), "img");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "a.bin"));
		// 3 × 1024 bytes is 3 KiB, which the toast reports as "3.00K".
		out.write(new byte[3 * 1024]);
		out.close();
		settings.findViewById(R.id.rl01).performClick();
		assertEquals("成功清除3.00K缓存", Host.toast());
		// The cache folder ends up with no entries at all, so the img subfolder is removed along
		// with its file.
		assertEquals(0, app.getCacheDir().listFiles().length);
	}

	@Test
	public void checkUpdateOffersTheNewerVersionDownloadsItAndHandsItToTheInstaller() throws Exception {
		settings.findViewById(R.id.rl003).performClick();
		Host.settle();
		assertEquals("checkAppVersion", Host.server.last("checkAppVersion").action);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(offer);
		assertEquals("发现新版本 1.1，是否立即更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		// The progress bar stops at 100 and the download dialog is closed.
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		assertFalse(download.isShowing());
		Intent install = Host.nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at a file whose bytes equal the APK the server served.
		assertArrayEquals(Host.server.files.get("/download/wtd-1.1.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void checkUpdateSaysUpToDateWhenTheServerHasNoNewerVersion() {
		// Dropping the server's version_code to 1 means the app is not behind, so no dialog
		// appears.
		Host.server.settings.getAsJsonObject("app_version").addProperty("version_code", 1);
		settings.findViewById(R.id.rl003).performClick();
		Host.settle();
		assertEquals("当前已是最新版本", Host.toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void helpAndAboutOpenTheirPages() throws Exception {
		settings.findViewById(R.id.rl04).performClick();
		Web help = (Web) Host.follow();
		assertEquals("帮助中心", Host.texts(help).get(0));
		assertEquals("https://www.sample-host.example/app/othDog/2_help.html",
				shadowOf((WebView) help.findViewById(R.id.webkitWebView1)).getLastLoadedUrl());
		settings.findViewById(R.id.rl06).performClick();
		Web about = (Web) Host.follow();
		assertEquals("关于我们", Host.texts(about).get(0));
		assertEquals("https://www.sample-host.example/app/othDog/3_about.html",
				shadowOf((WebView) about.findViewById(R.id.webkitWebView1)).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		settings.findViewById(R.id.rl05).performClick();
		FeedbackToUsActivity feedback = (FeedbackToUsActivity) Host.follow();
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜间配送");
		feedback.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		assertEquals("感谢您的宝贵意见！", Host.toast());
		assertTrue(feedback.isFinishing());
		assertEquals("希望增加夜间配送", Host.server.table("feedback").get(0).get("content").getAsString());
	}

	@Test
	public void feedbackTheServerRefusesShowsItsMessageAndStays() throws Exception {
		// Changing the stored token makes the server reject the app's request; its message is
		// shown, the screen stays open and nothing is stored.
		Host.server.find("users", "guest_id", "10001").addProperty("token", "signed in elsewhere");
		settings.findViewById(R.id.rl05).performClick();
		FeedbackToUsActivity feedback = (FeedbackToUsActivity) Host.follow();
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜间配送");
		feedback.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		assertEquals("登录已失效，请重新登录", Host.toast());
		assertFalse(feedback.isFinishing());
		assertTrue(Host.server.table("feedback").isEmpty());
	}
}
