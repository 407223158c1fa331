/*
 * Registers the app's two order-alert notification channels on API 26 and later. Each channel is
 * created at high importance, with a sound taken from a raw resource. The method reports which
 * channel ids it newly created. ensureChannels builds one shared set of audio attributes and
 * passes it, with one shared result list, to ensureChannel once per channel.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

/**
 * The app's notification channels, each at high importance with its own raw sound.
 */
public final class AppChannels {

  private AppChannels() {}

  /** Creates the channels that don't exist yet and returns their ids; below API 26, none. */
  public static ArrayList<String> ensureChannels(Context context) {
    ArrayList<String> created = new ArrayList<>();
    // Channels exist only from API 26 (O), so earlier devices get an empty list rather than null.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return created;
    }
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    AudioAttributes attrs =
        new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
    ensureChannel(context, notificationManager, attrs, "new_orders_v2", "New online orders",
        "dh_new_order_v2", created);
    ensureChannel(context, notificationManager, attrs, "late_orders_v2",
        "Orders waiting too long", "dh_order_late_v2", created);
    return created;
  }

  private static void ensureChannel(Context context, NotificationManager notificationManager,
      AudioAttributes attrs, String id, String name, String soundName, ArrayList<String> created) {
    // An existing channel keeps the settings the user gave it.
    if (notificationManager.getNotificationChannel(id) != null) {
      return;
    }
    NotificationChannel channel =
        new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    int rawId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
    channel.setSound(
        Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId), attrs);
    notificationManager.createNotificationChannel(channel);
    // Only newly created ids are recorded, so a second call returns an empty list.
    created.add(id);
  }
}
