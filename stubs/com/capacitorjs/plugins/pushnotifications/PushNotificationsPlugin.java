package com.capacitorjs.plugins.pushnotifications;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Stand-in for the push notifications plugin of @capacitor/push-notifications, which is not
 * served here. It hands push messages and new tokens from the messaging service to JS listeners.
 */
@CapacitorPlugin(name = "PushNotifications")
public class PushNotificationsPlugin extends Plugin {
  private static PushNotificationsPlugin instance;
  private static RemoteMessage heldMessage;

  @Override
  public void load() {
    instance = this;
    if (heldMessage != null) {
      fireNotification(heldMessage);
      heldMessage = null;
    }
  }

  /** A message that comes before the plugin is loaded is held until load(). */
  public static void sendRemoteMessage(RemoteMessage message) {
    if (instance != null) {
      instance.fireNotification(message);
    } else {
      heldMessage = message;
    }
  }

  public static void onNewToken(String token) {
    if (instance != null) {
      instance.notifyListeners("registration", new JSObject().put("value", token));
    }
  }

  private void fireNotification(RemoteMessage message) {
    JSObject data = new JSObject();
    for (Map.Entry<String, String> entry : message.getData().entrySet()) {
      data.put(entry.getKey(), entry.getValue());
    }
    // Entries sit at top level here; the real plugin nests them under data, beside id.
    notifyListeners("pushNotificationReceived", data);
  }
}
