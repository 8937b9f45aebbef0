package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** P6, P7: a pushed message becomes a notification and joins the message centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

	private static void await(List<?> list, int size) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (list.size() < size && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	@Test
	public void aPushedMessageShowsANotificationAndTheMessageCentreListsIt() throws Exception {
		Host.signIn();
		ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		await(Host.push.registered, 1);
		assertEquals("[10001]", Host.push.registered.toString());
		Thread.sleep(100);
		Host.push.push("您订购的东北大米已发货");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		await(shadowOf(nm).getAllNotifications(), 1);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("新消息", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("菜狗:您订购的东北大米已发货", shadowOf(shown.get(0)).getContentText());
		service.destroy();
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		MessageCenterActivity centre = (MessageCenterActivity) Host.start(MessageCenterActivity.class, open);
		Host.snap(centre, "MessageCenterActivity");
		assertTrue(Host.texts(centre).contains("您订购的东北大米已发货"));
	}
}
