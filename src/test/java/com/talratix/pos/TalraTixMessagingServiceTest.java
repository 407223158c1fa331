/*
 * Checks under Robolectric that TalraTixMessagingService cancels tagged notifications only for
 * clear types and forwards messages and tokens to the push plugin. Each test loads a new plugin
 * whose listeners log events as "name data" text, and posts notifications tagged order-7 and
 * order-8. It then reads the results from the active notifications and from that log.
 */
package com.talratix.pos;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.getcapacitor.JSObject;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalraTixMessagingServiceTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final NotificationManager notificationManager =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  private final List<String> events = new ArrayList<>();
  private TalraTixMessagingService service;

  @Before
  public void start() {
    PushNotificationsPlugin push = new PushNotificationsPlugin();
    push.attach(app, null);
    for (String event : new String[] {"pushNotificationReceived", "registration"}) {
      push.addListener(event, data -> events.add(event + " " + data));
    }
    // load() makes this plugin the static instance that forwarded messages and tokens reach,
    // replacing one left by an earlier test.
    push.load();
    service = Robolectric.buildService(TalraTixMessagingService.class).create().get();
    for (String tag : new String[] {"order-7", "order-8"}) {
      // Both use id 0 but have distinct tags, so both stay posted side by side.
      notificationManager.notify(tag, 0, new Notification.Builder(app, "new_orders_v2").build());
    }
  }

  private void receive(String... keysAndValues) {
    Bundle bundle = new Bundle();
    // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
    // the last key.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    service.onMessageReceived(new RemoteMessage(bundle));
  }

  private int posted() {
    return notificationManager.getActiveNotifications().length;
  }

  @Test
  public void clearMessagesCancelTheTaggedNotificationAndAreForwarded() {
    for (String type : TalraTixMessagingService.clearTypes) {
      receive("type", type, "tag", "order-7");
    }
    assertEquals(1, posted());
    assertEquals("order-8", notificationManager.getActiveNotifications()[0].getTag());
    assertEquals(3, events.size());
    // The objects are compared as JSON text, so key order counts, and the first clear type must be
    // order.clear.
    assertEquals(
        "pushNotificationReceived " + new JSObject().put("tag", "order-7").put("type", "order.clear"),
        events.get(0));
  }

  @Test
  public void otherMessagesCancelNothing() {
    // This covers a non-clear type with a tag, a clear type with no tag, and a tag with no type;
    // all three are still forwarded.
    receive("type", "order.new", "tag", "order-7");
    receive("type", "order.clear");
    receive("tag", "order-8");
    assertEquals(2, posted());
    assertEquals(3, events.size());
  }

  @Test
  public void newTokenReachesRegistrationListeners() {
    service.onNewToken("token-1");
    assertEquals(List.of("registration {\"value\":\"token-1\"}"), events);
  }
}
