/*
 * Answers JavaScript calls by querying Android system services (activity, device policy,
 * notification, audio, power) and resolving each PluginCall with a JSObject of plain values or
 * with no value. The class keeps no fields, so calls share no state and may come in any order. The
 * two lock task methods hop to the UI thread and resolve from there, so their result arrives after
 * the method has returned. The settings openers go through shared helpers that add
 * FLAG_ACTIVITY_NEW_TASK and catch a failed start, and they use this app's details page from
 * appSettingsIntent as the last resort.
 */
package com.talratix.pos;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import channels.AppChannels;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Capacitor plugin exposing device-level signals:
 *
 * - getLockTaskState(): reports whether the app is in lock task
 *   mode ("locked", "pinned" or "none") and whether it is the
 *   device owner.
 * - startLockTask() / stopLockTask(): pin or unpin the current
 *   activity. When the app is the device owner, its package is
 *   added to the lock task packages first.
 * - notificationStatus(): surfaces notification permission and
 *   per-channel state (blocked / importance / sound).
 * - audioStatus(), batteryOptimization(), pushServiceStatus() and
 *   helpers that open the matching system or OEM settings screens.
 */
@CapacitorPlugin(name = "TalraTixDevice")
public class TalraTixDevicePlugin extends Plugin {

  /**
   * The owner check runs before the ActivityManager null check, so deviceOwner is still reported
   * when that service is missing, with mode then forced to "none".
   */
  @PluginMethod
  public void getLockTaskState(final PluginCall call) {
    final Context context = getContext();
    final ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    final DevicePolicyManager devicePolicyManager =
        (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    boolean deviceOwner = false;
    if (devicePolicyManager != null) {
      deviceOwner = devicePolicyManager.isDeviceOwnerApp(context.getPackageName());
    }

    JSObject ret = new JSObject();
    if (activityManager == null) {
      ret.put("mode", "none");
      ret.put("deviceOwner", deviceOwner);
      call.resolve(ret);
      return;
    }

    // LOCKED maps to "locked", PINNED (user screen pinning) maps to "pinned", and anything else,
    // including LOCK_TASK_MODE_NONE, maps to "none".
    int state = activityManager.getLockTaskModeState();
    String mode;
    if (state == ActivityManager.LOCK_TASK_MODE_LOCKED) {
      mode = "locked";
    } else if (state == ActivityManager.LOCK_TASK_MODE_PINNED) {
      mode = "pinned";
    } else {
      mode = "none";
    }
    ret.put("mode", mode);
    ret.put("deviceOwner", deviceOwner);
    call.resolve(ret);
  }

  @PluginMethod
  public void startLockTask(final PluginCall call) {
    // Without an activity there is nothing to pin, so the call is rejected here instead of inside
    // the UI-thread block.
    final Activity activity = getActivity();
    if (activity == null) {
      call.reject("No activity to lock", null, null);
      return;
    }
    // Activity.startLockTask runs on the UI thread, and the call is resolved or rejected only
    // inside this block, after the method itself has returned.
    activity.runOnUiThread(
        () -> {
          try {
            Context context = getContext();
            DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // The admin component names who sets the lock task packages; setLockTaskPackages is
            // reached only when isDeviceOwnerApp is true, because only the device owner may call
            // it.
            ComponentName adminComponent = new ComponentName(context, TalraTixDeviceAdmin.class);
            if (devicePolicyManager != null
                && devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
              // Allow-list this package so startLockTask doesn't
              // prompt the user.
              devicePolicyManager.setLockTaskPackages(
                  adminComponent, new String[] {context.getPackageName()});
            }
            activity.startLockTask();
            call.resolve();
          } catch (Exception e) {
            // Any exception from the policy manager or startLockTask becomes a rejection that
            // carries its message and the exception itself.
            call.reject("startLockTask failed: " + e.getMessage(), null, e);
          }
        });
  }

  @PluginMethod
  public void stopLockTask(final PluginCall call) {
    final Activity activity = getActivity();
    if (activity == null) {
      call.reject("No activity to unlock", null, null);
      return;
    }
    // This also runs on the UI thread, and the call resolves in every case because the only
    // expected failure is swallowed below.
    activity.runOnUiThread(
        () -> {
          try {
            activity.stopLockTask();
          } catch (IllegalStateException e) {
            // Already unlocked — treat as success.
          }
          call.resolve();
        });
  }

  @PluginMethod
  public void ensureChannels(final PluginCall call) {
    // Creates the app's notification channels and reports the ids
    // that were created.
    final Context context = getContext();
    // The returned ids are copied in list order into a JSArray, because the result must be JSON.
    ArrayList<String> created = AppChannels.ensureChannels(context);
    JSArray jsonCreated = new JSArray();
    Iterator<String> it = created.iterator();
    while (it.hasNext()) {
      jsonCreated.put(it.next());
    }
    JSObject ret = new JSObject();
    ret.put("created", jsonCreated);
    call.resolve(ret);
  }

  @PluginMethod
  public void notificationStatus(final PluginCall call) {
    final Context context = getContext();
    // NotificationChannel lookups need API 26 (O), so on older versions the manager stays null and
    // channelStatus returns the fallback shape for each channel.
    NotificationManager notificationManager = null;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    JSArray channelsState = new JSArray();
    // Only these two channel ids are reported; each is paired with a readable name that is used
    // when the channel does not exist.
    channelsState.put(channelStatus(notificationManager, "new_orders_v2", "New online orders"));
    channelsState.put(
        channelStatus(notificationManager, "late_orders_v2", "Orders waiting too long"));

    JSObject ret = new JSObject();
    // The app-wide switch comes from NotificationManagerCompat, which also answers on versions
    // before O.
    ret.put("enabled", NotificationManagerCompat.from(context).areNotificationsEnabled());
    ret.put("channels", channelsState);
    call.resolve(ret);
  }

  @PluginMethod
  public void audioStatus(final PluginCall call) {
    final Context context = getContext();
    // When the audio service is missing, only supported:false is sent, so callers must check that
    // flag before reading the volume fields.
    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    JSObject ret = new JSObject();
    if (am == null) {
      ret.put("supported", false);
      call.resolve(ret);
      return;
    }

    ret.put("supported", true);
    // STREAM_NOTIFICATION is the channel Android routes notification
    // sounds over.
    ret.put("notificationVolume", am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    // Each stream is sent as a current level plus its maximum so the caller can work out a
    // fraction, e.g. 3 of 7.
    ret.put("notificationMax", am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
    ret.put("alarmVolume", am.getStreamVolume(AudioManager.STREAM_ALARM));
    ret.put("alarmMax", am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
    ret.put("musicVolume", am.getStreamVolume(AudioManager.STREAM_MUSIC));
    ret.put("musicMax", am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    ret.put("ringerMode", ringerModeName(am.getRingerMode()));
    ret.put("dndActive", dndActive(context));
    call.resolve(ret);
  }

  /**
   * Do Not Disturb counts as active when the interruption filter is neither ALL (nothing
   * suppressed) nor UNKNOWN (filter not readable). PRIORITY, ALARMS and NONE all yield true, and a
   * missing manager yields false.
   */
  private boolean dndActive(Context context) {
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    return notificationManager != null
        && notificationManager.getCurrentInterruptionFilter()
            != NotificationManager.INTERRUPTION_FILTER_ALL
        && notificationManager.getCurrentInterruptionFilter()
            != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
  }

  /**
   * Any mode other than silent or vibrate, including RINGER_MODE_NORMAL, maps to "normal".
   */
  private String ringerModeName(int mode) {
    if (mode == AudioManager.RINGER_MODE_SILENT) {
      return "silent";
    } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
      return "vibrate";
    } else {
      return "normal";
    }
  }

  @PluginMethod
  public void playChannelSound(final PluginCall call) {
    // The channel key selects a raw sound resource by name; a missing or unrecognized key resolves
    // played:false instead of rejecting.
    final String channel = call.getString("channel", null);
    String resName = null;
    if ("new_orders".equals(channel)) {
      resName = "dh_new_order_v2";
    } else if ("late_orders".equals(channel)) {
      resName = "dh_order_late_v2";
    }

    JSObject ret = new JSObject();
    if (resName == null) {
      ret.put("played", false);
      call.resolve(ret);
      return;
    }

    final Context context = getContext();
    // getIdentifier returns 0 when no raw resource has that name, so 0 is treated as not found.
    int rawId = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
    if (rawId == 0) {
      ret.put("played", false);
      call.resolve(ret);
      return;
    }

    // Notification usage plays the sound on the notification stream, the one audioStatus reports
    // as notificationVolume.
    android.media.AudioAttributes attrs =
        new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();

    boolean played = false;
    try {
      // The android.resource URI points at the raw resource by its numeric id inside this package.
      android.net.Uri rawUri =
          android.net.Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId);
      MediaPlayer player = new MediaPlayer();
      player.setAudioAttributes(attrs);
      player.setDataSource(context, rawUri);
      // The player is not stored anywhere, so it releases itself when playback ends or fails.
      player.setOnCompletionListener(
          new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
              mp.release();
            }
          });
      // Returning true from onError tells MediaPlayer the error was handled, so the completion
      // listener does not also fire and release the player a second time.
      player.setOnErrorListener(
          new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
              return releaseMediaPlayer(mp, what, extra);
            }
          });
      // prepare() loads the resource synchronously, so played:true means playback started, not
      // that it finished.
      player.prepare();
      player.start();
      played = true;
    } catch (IOException e) {
      played = false;
    }

    ret.put("played", played);
    call.resolve(ret);
  }

  private static boolean releaseMediaPlayer(MediaPlayer player, int what, int extra) {
    player.release();
    return true;
  }

  @PluginMethod
  public void pushServiceStatus(final PluginCall call) {
    JSObject ret = new JSObject();
    Context context = getContext();
    // configured is true when at least one FirebaseApp is initialised in this process; no token is
    // checked.
    List<FirebaseApp> pushServices = FirebaseApp.getApps(context);
    ret.put("configured", !pushServices.isEmpty());
    call.resolve(ret);
  }

  @PluginMethod
  public void openNotificationSettings(final PluginCall call) {
    final Context context = getContext();
    final String channel = call.getString("channel", null);
    Intent launcher;
    // From O on, the per-app notification screen opens, narrowed to one channel when an id is
    // passed; older versions get the app details page.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      launcher = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      launcher.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
      if (channel != null) {
        launcher.putExtra(Settings.EXTRA_CHANNEL_ID, channel);
      }
    } else {
      launcher = appSettingsIntent(context);
    }
    // The call resolves whether or not the screen opened, because startActivitySafely swallows a
    // failure when no fallback is given.
    startActivitySafely(context, launcher);
    call.resolve();
  }

  @PluginMethod
  public void openAppSettings(final PluginCall call) {
    Context context = getContext();
    startActivitySafely(context, appSettingsIntent(context));
    call.resolve();
  }

  @PluginMethod
  public void batteryOptimization(final PluginCall call) {
    Context context = getContext();
    JSObject ret = new JSObject();
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // A missing power service is reported as not ignoring, while supported stays true.
    boolean ignoring =
        powerManager != null
            && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    ret.put("supported", true);
    ret.put("ignoring", ignoring);
    call.resolve(ret);
  }

  @PluginMethod
  public void openBatteryOptimizationSettings(final PluginCall call) {
    Context context = getContext();
    Intent primary = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    // If the battery optimization list cannot be opened, the app details page is started instead.
    startActivitySafely(context, primary, appSettingsIntent(context));
    call.resolve();
  }

  @PluginMethod
  public void openOemSettings(final PluginCall call) {
    // The default "app_details" matches no case below, so it goes straight to the app details
    // fallback, as any unknown target does.
    final String target = call.getString("target", "app_details");
    final Context context = getContext();
    ArrayList<Intent> candidates = new ArrayList<>();

    // Each case queues explicit vendor settings activities in order; many of them will be absent
    // on a given device, and that is expected.
    switch (target) {
      case "autostart":
        addComponent(
            candidates,
            "com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");
        addComponent(
            candidates,
            "com.huawei.systemmanager",
            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        addComponent(
            candidates,
            "com.huawei.systemmanager",
            "com.huawei.systemmanager.optimize.process.ProtectActivity");
        addComponent(
            candidates,
            "com.coloros.safecenter",
            "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        addComponent(
            candidates,
            "com.oppo.safe",
            "com.oppo.safe.permission.startup.StartupAppListActivity");
        addComponent(
            candidates,
            "com.oneplus.security",
            "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
        break;
      case "power_manager":
        addComponent(
            candidates,
            "com.samsung.android.lool",
            "com.samsung.android.sm.battery.ui.BatteryActivity");
        addComponent(
            candidates,
            "com.vivo.permissionmanager",
            "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        addComponent(
            candidates, "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
        break;
      case "battery_optimization":
        candidates.add(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        break;
      default:
        break;
    }

    // The first candidate that starts wins. For example, for "autostart" on a device where only
    // the fourth listed activity exists, three starts fail and the fourth resolves opened:true,
    // fallback:false.
    for (Intent candidate : candidates) {
      if (tryStartActivity(context, candidate)) {
        JSObject ret = new JSObject();
        ret.put("opened", true);
        ret.put("target", target);
        ret.put("fallback", false);
        call.resolve(ret);
        return;
      }
    }

    // If every candidate failed, or there were none, the app details page is tried, and opened
    // reports whether that start worked.
    boolean opened = tryStartActivity(context, appSettingsIntent(context));
    JSObject ret = new JSObject();
    ret.put("opened", opened);
    ret.put("target", target);
    ret.put("fallback", true);
    call.resolve(ret);
  }

  /**
   * Builds an explicit intent with no action, naming only the target package and activity class.
   */
  private void addComponent(ArrayList<Intent> candidates, String packageName, String className) {
    Intent intent = new Intent();
    intent.setClassName(packageName, className);
    candidates.add(intent);
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is added because the plugin context may not be an Activity. Any
   * exception, such as ActivityNotFoundException for an absent component, yields false.
   */
  private boolean tryStartActivity(Context context, Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * The package: URI tells the app details screen which app to show, here this one.
   */
  private Intent appSettingsIntent(Context context) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.parse("package:" + context.getPackageName()));
    return intent;
  }

  private void startActivitySafely(Context context, Intent primary) {
    startActivitySafely(context, primary, null);
  }

  /**
   * A failed primary start is silent when no fallback is given; otherwise the fallback is started
   * with the same flag.
   */
  private void startActivitySafely(Context context, Intent primary, Intent fallback) {
    primary.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(primary);
    } catch (Exception e) {
      if (fallback == null) {
        return;
      }
      fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(fallback);
    }
  }

  /**
   * Without a channel (older API, no manager, or a channel never created), the entry uses
   * fallbackName and null sound. Importance is IMPORTANCE_NONE with blocked true on O and later,
   * or -1 with blocked false before O.
   */
  private JSObject channelStatus(
      NotificationManager notificationManager, String channelId, String fallbackName) {
    JSObject channelStatus = new JSObject();
    channelStatus.put("id", channelId);

    NotificationChannel channel =
        notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null;
    if (channel == null) {
      channelStatus.put("name", fallbackName);
      channelStatus.put(
          "importance",
          android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
              ? NotificationManager.IMPORTANCE_NONE
              : -1);
      channelStatus.put(
          "blocked",
          android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O);
      channelStatus.put("sound", JSONObject.NULL);
      return channelStatus;
    }

    channelStatus.put("name", channel.getName());
    channelStatus.put("importance", channel.getImportance());
    // Turning a channel off sets its importance to IMPORTANCE_NONE, which is what blocked tests.
    channelStatus.put(
        "blocked",
        channel.getImportance() == NotificationManager.IMPORTANCE_NONE);
    // Sound is the channel's sound URI as a string, or JSON null when the channel has no sound.
    channelStatus.put(
        "sound",
        channel.getSound() != null ? channel.getSound().toString() : JSONObject.NULL);
    return channelStatus;
  }
}
