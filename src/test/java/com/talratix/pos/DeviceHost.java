/*
 * Sets up one activity, Firebase, the app's Capacitor plugins and the app's registered Firebase
 * messaging service, then replays a JSON array of calls in order. An entry with a message becomes
 * a RemoteMessage for onMessageReceived, and an entry with a token goes to onNewToken. Any other
 * entry is dispatched by call as a plugin method, and its outcome is printed. Plugin listeners
 * print each pushNotificationReceived and registration event, so the printed log is the run's
 * result.
 */
package com.talratix.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import app.messaging.NotificationParams;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Example host, not a test: it does the part of Capacitor's runtime and of Firebase on a device,
 * under Robolectric, and runs the calls file named by -Dcalls (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHost {

  @Test
  public void run() throws Exception {
    // Stands for Capacitor's bridge activity.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FirebaseApp.initializeApp(activity);
    // A device decodes the app's raw sounds; Robolectric's MediaPlayer needs their media info.
    for (String sound : new String[] {"dh_new_order_v2", "dh_order_late_v2"}) {
      // The URI is built the same way the channel code builds its sound URI, so the registered
      // media info matches what playback requests.
      int rawId = activity.getResources().getIdentifier(sound, "raw", activity.getPackageName());
      Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + rawId);
      // The MediaInfo gives a 500 ms duration and a 0 ms preparation delay.
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    Map<String, Plugin> plugins = new HashMap<>();
    // Each plugin class listed in the app's capacitor.plugins.json needs a no-argument constructor
    // and a @CapacitorPlugin annotation, whose name becomes the key in plugins.
    for (Object type : new NotificationParams(0, activity.getAssets()).loadPluginClasses()) {
      Plugin plugin = ((Class<? extends Plugin>) type).getDeclaredConstructor().newInstance();
      String pluginId = plugin.getClass().getAnnotation(CapacitorPlugin.class).name();
      plugin.attach(activity, activity);
      // Listeners are added before load, so events emitted while the plugin loads are printed too.
      for (String event : new String[] {"pushNotificationReceived", "registration"}) {
        plugin.addListener(event, data -> System.out.println(pluginId + "." + event + " " + data));
      }
      plugin.load();
      plugins.put(pluginId, plugin);
    }

    // The messaging service that the manifest registers for Firebase's messaging event.
    Intent messagingEvent =
        new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
    // The first service resolved for the messaging action is used, and get(0) throws if the
    // manifest registers none.
    String serviceName =
        activity.getPackageManager().queryIntentServices(messagingEvent, 0).get(0)
            .serviceInfo.name;
    FirebaseMessagingService service =
        Robolectric.buildService(
                Class.forName(serviceName).asSubclass(FirebaseMessagingService.class))
            .create()
            .get();

    // Without -Dcalls, the path example/calls.json is read relative to the working directory.
    String callsPath = System.getProperty("calls", "example/calls.json");
    JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(callsPath))));
    for (int i = 0; i < calls.length(); i++) {
      JSONObject entry = calls.getJSONObject(i);
      // An entry with both message and token is treated as a message only.
      if (entry.has("message")) {
        JSONObject message = entry.getJSONObject("message");
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
          String key = keys.next();
          // Every value is read with getString, so all message data reaches the RemoteMessage as
          // strings.
          bundle.putString(key, message.getString(key));
        }
        service.onMessageReceived(new RemoteMessage(bundle));
      } else if (entry.has("token")) {
        service.onNewToken(entry.getString("token"));
      } else {
        System.out.println(call(plugins, entry));
      }
    }
  }

  /** Calls the entry's @PluginMethod as Capacitor does for JS, and tells its outcome. */
  private static String call(Map<String, Plugin> plugins, JSONObject entry) throws Exception {
    String label = entry.optString("pluginId") + "." + entry.optString("methodName");
    Plugin plugin = plugins.get(entry.optString("pluginId"));
    if (plugin == null) {
      return label + " unknown plugin";
    }
    Method method = null;
    // Only public methods carrying @PluginMethod are matched by name, and if several share the
    // name, the last one found wins.
    for (Method candidate : plugin.getClass().getMethods()) {
      if (candidate.getName().equals(entry.optString("methodName"))
          && candidate.isAnnotationPresent(PluginMethod.class)) {
        method = candidate;
      }
    }
    if (method == null) {
      return label + " unknown method";
    }
    JSONObject options = entry.optJSONObject("options");
    // Missing options become an empty object, so the method always receives a JSObject.
    PluginCall call = new PluginCall(new JSObject(options == null ? "{}" : options.toString()));
    method.invoke(plugin, call);
    // Idling the main looper lets work the method posted there finish before the result is read.
    shadowOf(Looper.getMainLooper()).idle();
    // A rejection is reported ahead of a resolve, and if neither happened the label is followed by
    // resolve null.
    if (call.getRejected() != null) {
      return label + " reject " + call.getRejected();
    }
    return label + " resolve " + call.getResolved();
  }
}
