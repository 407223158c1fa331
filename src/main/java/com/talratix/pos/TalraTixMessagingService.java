package com.talratix.pos;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.capacitorjs.plugins.pushnotifications.PushMessagingService;
import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Messaging service that forwards every message to the push
 * notifications plugin. When the message's `type` data field is one
 * of the clear types, the notification with the message's `tag` is
 * cancelled first.
 */
public class TalraTixMessagingService extends PushMessagingService {

  /**
   * Data-field `type` values that signal "clear the notification
   * with this tag".
   */
  public static final List<String> clearTypes =
      Arrays.asList("order.clear", "chat.read", "chat.call.clear");

  @Override
  public final void onMessageReceived(RemoteMessage remoteMessage) {
    Map<String, String> data = remoteMessage.getData();
    String type = data.get("type");
    // contains(null) is false, so a message without a type skips the clearing step.
    if (clearTypes.contains(type)) {
      String tag = data.get("tag");
      // The matching notification must have been posted with this tag and id 0, or cancel does
      // nothing.
      if (tag != null) {
        Context ctx = getApplicationContext();
        NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);
        // Cancel by tag with id 0.
        nm.cancel(tag, 0);
      }
    }

    // Every message is forwarded, clear messages included, after any cancel has been done.
    PushNotificationsPlugin.sendRemoteMessage(remoteMessage);
  }
}
