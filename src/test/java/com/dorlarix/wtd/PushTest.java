/*
 * Starts MsgService twice, once logged out and once after sign-in, and checks that the push server
 * saw the device id and then the guest id. A single pushed message must then become exactly one
 * notification, and that notification's intent opens the message centre, which lists the message
 * once. The service runs on its own threads, so the test polls with Host.await and waits briefly
 * before checking exact counts.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

/** A pushed message becomes a notification and joins the message centre, after a log-in too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

	@Test
	public void aPushedMessageShowsANotificationAndTheMessageCentreListsIt() throws Exception {
		// The start registers the device; a log-in starts the service again, which registers the guest
		// and closes the first connection, so the message comes once.
		Application app = RuntimeEnvironment.getApplication();
		// MsgService registers with this device id while no one is logged in.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000001");
		ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		Host.await(() -> Host.push.registered.size() >= 1);
		Host.signIn();
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(MsgService.class.getName(), again.getComponent().getClassName());
		// Replays the intent that sign-in started against the same service instance, so the second
		// registration comes from the running service.
		service.withIntent(again).startCommand(0, 2);
		Host.await(() -> Host.push.registered.size() >= 2);
		// The pause gives any extra registration time to arrive before the exact list is checked.
		Thread.sleep(300);
		assertEquals("[866000000000001, 10001]", Host.push.registered.toString());
		Host.push.push("您订购的东北大米已发货");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// Waiting again lets a duplicate notification appear if one were posted, so the check for
		// one notification is meaningful.
		Thread.sleep(300);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("新消息", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("菜狗:您订购的东北大米已发货", shadowOf(shown.get(0)).getContentText());
		// Stops the service before opening the message centre, so nothing else arrives while the
		// list is checked.
		service.destroy();
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(MessageCenterActivity.class.getName(), open.getComponent().getClassName());
		MessageCenterActivity centre = (MessageCenterActivity) Host.start(MessageCenterActivity.class, open);
		Host.snap(centre, "MessageCenterActivity");
		assertEquals(1, Collections.frequency(Host.texts(centre), "您订购的东北大米已发货"));
	}
}
