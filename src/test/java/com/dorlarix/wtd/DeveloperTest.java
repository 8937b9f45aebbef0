/*
 * Drives the developer test screen's four entry buttons, each of which opens a feature on its own.
 * bt02 opens the pay demo, whose pay button starts the WeChat pay result screen. bt03 opens the
 * barcode scanner, which closes on cancel. bt04 opens a share popup: the two WeChat targets report
 * that no WeChat client is installed, and the Weibo target closes the popup and opens the Weibo
 * share screen.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The developer screen. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperTest {

	@Test
	public void payIsAnsweredUnpaidScanOpensAndTheShareButtonsReachTheStandIns() throws Exception {
		TestMainActivity test = Host.start(TestMainActivity.class);
		test.findViewById(R.id.bt02).performClick();
		PayDemoActivity pay = (PayDemoActivity) Host.follow();
		pay.findViewById(R.id.appay_btn).performClick();
		Intent answer = Host.nextIntent();
		// Only the class name is compared, because no real payment response arrives in the test
		// environment.
		assertEquals("com.dorlarix.wtd.wxapi.WXPayEntryActivity", answer.getComponent().getClassName());

		test.findViewById(R.id.bt03).performClick();
		CaptureActivity scan = (CaptureActivity) Host.follow();
		scan.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(scan.isFinishing());

		test.findViewById(R.id.bt04).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.ButtonShareQQ).performClick();
		// The QQ button also shows the WeChat message, so this asserts what the code actually does
		// and not what the button's name suggests.
		assertEquals("您还未安装微信客户端", Host.toast());
		popup.getContentView().findViewById(R.id.ButtonShareFriends).performClick();
		assertEquals("您还未安装微信客户端", Host.toast());
		popup.getContentView().findViewById(R.id.ButtonCancel).performClick();
		assertFalse(popup.isShowing());

		// The second tap reuses the popup captured after the first tap. Its state is checked again
		// after the Weibo button is pressed.
		test.findViewById(R.id.bt04).performClick();
		popup.getContentView().findViewById(R.id.ButtonShareSina).performClick();
		assertFalse(popup.isShowing());
		assertEquals(activity_weibo.class.getName(), Host.nextIntent().getComponent().getClassName());
	}
}
