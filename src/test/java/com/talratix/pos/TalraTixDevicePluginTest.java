/*
 * Robolectric tests for the device plugin. Each test calls one plugin method with a PluginCall
 * built from a JSON options string. It then checks what the call resolved or rejected, or what the
 * method left in shadowed system services. attach gives every test a fresh activity and a plugin
 * that is attached and loaded. Helpers fetch system services from the application and build
 * raw-resource sound URIs the way the channel code does. They also control which activity intents
 * resolve, so that settings screens are checked through the intents that were started.
 */
package com.talratix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.firebase.FirebaseApp;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TalraTixDevicePluginTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final String pkg = app.getPackageName();
  private Activity activity;
  private TalraTixDevicePlugin plugin;

  @Before
  public void attach() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    plugin = new TalraTixDevicePlugin();
    plugin.attach(activity, activity);
    plugin.load();
  }

  /**
   * Options must be valid JSON, and {} stands for a call without options.
   */
  private static PluginCall call(String options) throws Exception {
    return new PluginCall(new JSObject(options));
  }

  /**
   * The cast is unchecked, so the result takes whatever type the caller assigns it to.
   */
  private <T> T service(String name) {
    return (T) app.getSystemService(name);
  }

  private Uri rawUri(String name) {
    return Uri.parse(
        "android.resource://" + pkg + "/" + app.getResources().getIdentifier(name, "raw", pkg));
  }

  @Test
  public void lockTaskStateFollowsStartLockTaskAndStopResolvesUnlocked() throws Exception {
    // Before any lock, the mode is none and the app is not device owner, and stop still resolves
    // when nothing is locked.
    PluginCall state = call("{}");
    plugin.getLockTaskState(state);
    assertEquals("none", state.getResolved().getString("mode"));
    assertFalse(state.getResolved().getBoolean("deviceOwner"));
    PluginCall stop = call("{}");
    plugin.stopLockTask(stop);
    assertTrue(stop.getResolved() != null);

    // Even without device owner, starting puts the activity into the locked mode.
    plugin.startLockTask(call("{}"));
    state = call("{}");
    plugin.getLockTaskState(state);
    assertEquals("locked", state.getResolved().getString("mode"));
  }

  @Test
  public void startLockTaskAllowListsThePackageAsDeviceOwner() throws Exception {
    // Once the admin component is device owner, startLockTask adds the app's package to the
    // lock-task allow list for that admin.
    ComponentName admin = new ComponentName(app, TalraTixDeviceAdmin.class);
    DevicePolicyManager devicePolicyManager = service(Context.DEVICE_POLICY_SERVICE);
    shadowOf(devicePolicyManager).setDeviceOwner(admin);
    PluginCall start = call("{}");
    plugin.startLockTask(start);
    assertTrue(Arrays.asList(devicePolicyManager.getLockTaskPackages(admin)).contains(pkg));
    assertTrue(start.getResolved() != null);

    // A plugin attached with no activity rejects with the message No activity to lock.
    TalraTixDevicePlugin detached = new TalraTixDevicePlugin();
    detached.attach(app, null);
    PluginCall noActivity = call("{}");
    detached.startLockTask(noActivity);
    assertEquals("No activity to lock", noActivity.getRejected());
  }

  @Test
  public void ensureChannelsCreatesEachChannelOnce() throws Exception {
    // The first call creates both channels and lists their ids, with new orders first.
    PluginCall first = call("{}");
    plugin.ensureChannels(first);
    assertEquals(
        "[\"new_orders_v2\",\"late_orders_v2\"]",
        first.getResolved().getJSONArray("created").toString());
    NotificationManager notificationManager = service(Context.NOTIFICATION_SERVICE);
    NotificationChannel late = notificationManager.getNotificationChannel("late_orders_v2");
    assertEquals("Orders waiting too long", late.getName());
    assertEquals(NotificationManager.IMPORTANCE_HIGH, late.getImportance());
    assertEquals(rawUri("dh_order_late_v2"), late.getSound());
    assertEquals(
        "New online orders",
        notificationManager.getNotificationChannel("new_orders_v2").getName());

    // Existing channels are left as they are, so a second call creates nothing.
    PluginCall second = call("{}");
    plugin.ensureChannels(second);
    assertEquals(0, second.getResolved().getJSONArray("created").length());
  }

  @Test
  public void notificationStatusReportsChannelsAndPermission() throws Exception {
    PluginCall before = call("{}");
    plugin.notificationStatus(before);
    // Before the channels exist, index 1 (late orders) is still listed by name, as blocked with
    // importance 0 (IMPORTANCE_NONE) and a null sound.
    JSONObject missing = before.getResolved().getJSONArray("channels").getJSONObject(1);
    assertEquals("Orders waiting too long", missing.getString("name"));
    assertTrue(missing.getBoolean("blocked"));
    assertEquals(0, missing.getInt("importance"));
    assertTrue(missing.isNull("sound"));
    // enabled follows the notification manager's app-wide switch, which is on by default here and
    // switched off further down.
    assertTrue(before.getResolved().getBoolean("enabled"));

    plugin.ensureChannels(call("{}"));
    shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE))
        .setNotificationsEnabled(false);
    PluginCall after = call("{}");
    plugin.notificationStatus(after);
    JSONObject created = after.getResolved().getJSONArray("channels").getJSONObject(0);
    assertFalse(created.getBoolean("blocked"));
    // 4 is IMPORTANCE_HIGH, the importance the channels are created with.
    assertEquals(4, created.getInt("importance"));
    assertEquals(rawUri("dh_new_order_v2").toString(), created.getString("sound"));
    assertFalse(after.getResolved().getBoolean("enabled"));
  }

  @Test
  public void audioStatusReportsStreamsRingerAndDnd() throws Exception {
    AudioManager audioManager = service(Context.AUDIO_SERVICE);
    // Volumes are set per stream with no flags, so audioStatus should read these exact values
    // back.
    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 3, 0);
    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
    NotificationManager notificationManager = service(Context.NOTIFICATION_SERVICE);
    // Each ringer mode must be reported under its lowercase name.
    String[] ringerNames = {"silent", "vibrate", "normal"};
    int[] ringerModes = {
      AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
      AudioManager.RINGER_MODE_NORMAL
    };
    for (int i = 0; i < ringerModes.length; i++) {
      audioManager.setRingerMode(ringerModes[i]);
      PluginCall status = call("{}");
      plugin.audioStatus(status);
      assertEquals(ringerNames[i], status.getResolved().getString("ringerMode"));
    }

    // Priority-only interruption counts as Do Not Disturb being active, and
    // INTERRUPTION_FILTER_ALL turns it off again.
    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
    PluginCall status = call("{}");
    plugin.audioStatus(status);
    JSONObject ret = status.getResolved();
    assertEquals(3, ret.getInt("notificationVolume"));
    assertEquals(5, ret.getInt("alarmVolume"));
    assertEquals(6, ret.getInt("musicVolume"));
    // The maxima asserted here are the ones the shadow AudioManager reports for each stream.
    assertEquals(7, ret.getInt("notificationMax"));
    assertEquals(7, ret.getInt("alarmMax"));
    assertEquals(15, ret.getInt("musicMax"));
    assertTrue(ret.getBoolean("dndActive"));

    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
    status = call("{}");
    plugin.audioStatus(status);
    assertFalse(status.getResolved().getBoolean("dndActive"));
  }

  @Test
  public void playChannelSoundPlaysOnlyKnownChannels() throws Exception {
    // The shadow MediaPlayer needs media info for a data source before it can prepare it; here
    // that is a 500 ms duration and a 0 ms preparation delay.
    for (String sound : new String[] {"dh_new_order_v2", "dh_order_late_v2"}) {
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource(app, rawUri(sound)), new ShadowMediaPlayer.MediaInfo(500, 0));
    }
    // Channel names are given in their short form without _v2, and both an unknown name and a
    // missing channel resolve with played false.
    String[] options = {
      "{\"channel\":\"new_orders\"}", "{\"channel\":\"late_orders\"}",
      "{\"channel\":\"chat\"}", "{}"
    };
    boolean[] played = {true, true, false, false};
    for (int i = 0; i < options.length; i++) {
      PluginCall play = call(options[i]);
      plugin.playChannelSound(play);
      assertEquals(options[i], played[i], play.getResolved().getBoolean("played"));
    }
  }

  @Test
  public void pushServiceStatusFollowsFirebaseInitialisation() throws Exception {
    // configured stays false until a Firebase app has been initialised, and becomes true
    // afterwards.
    PluginCall before = call("{}");
    plugin.pushServiceStatus(before);
    assertFalse(before.getResolved().getBoolean("configured"));
    FirebaseApp.initializeApp(app);
    PluginCall after = call("{}");
    plugin.pushServiceStatus(after);
    assertTrue(after.getResolved().getBoolean("configured"));
  }

  @Test
  public void batteryOptimizationFollowsPowerManager() throws Exception {
    PluginCall before = call("{}");
    plugin.batteryOptimization(before);
    // supported is true and ignoring starts false, and the shadow PowerManager is then told that
    // the package ignores optimisations.
    assertTrue(before.getResolved().getBoolean("supported"));
    assertFalse(before.getResolved().getBoolean("ignoring"));
    shadowOf((PowerManager) service(Context.POWER_SERVICE))
        .setIgnoringBatteryOptimizations(pkg, true);
    PluginCall after = call("{}");
    plugin.batteryOptimization(after);
    assertTrue(after.getResolved().getBoolean("ignoring"));
  }

  private Intent nextStarted() {
    // Each call takes the oldest started activity not yet taken, moving through the queue in
    // order.
    return shadowOf(app).getNextStartedActivity();
  }

  /** Makes the device check that a started activity resolves, with only the given ones there. */
  private void deviceResolves(Intent... intents) {
    // With checkActivities on, starting an intent that does not resolve throws instead of being
    // recorded.
    shadowOf(app).checkActivities(true);
    for (Intent intent : intents) {
      ResolveInfo info = new ResolveInfo();
      info.activityInfo = new ActivityInfo();
      // Any resolving target will do, because these values only need to form a valid ActivityInfo.
      info.activityInfo.packageName = "com.android.settings";
      info.activityInfo.name = "com.android.settings.Settings";
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
  }

  private Intent appDetails() {
    return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
  }

  @Test
  public void settingsScreensOpenForThePackage() throws Exception {
    // A channel option adds EXTRA_CHANNEL_ID, and without one only the package extra is set.
    plugin.openNotificationSettings(call("{\"channel\":\"late_orders_v2\"}"));
    Intent notifications = nextStarted();
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
    assertEquals(pkg, notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    assertEquals("late_orders_v2", notifications.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    plugin.openNotificationSettings(call("{}"));
    assertFalse(nextStarted().hasExtra(Settings.EXTRA_CHANNEL_ID));

    plugin.openAppSettings(call("{}"));
    // filterEquals compares action, data, type, class, package and categories but ignores extras.
    assertTrue(appDetails().filterEquals(nextStarted()));

    // With only app details resolvable, the battery-optimisation request ends on the app details
    // screen and still resolves.
    deviceResolves(appDetails());
    PluginCall battery = call("{}");
    plugin.openBatteryOptimizationSettings(battery);
    assertTrue(appDetails().filterEquals(nextStarted()));
    assertTrue(battery.getResolved() != null);
  }

  @Test
  public void oemSettingsFallBackToAppDetails() throws Exception {
    // While only the app details screen resolves, both targets fall back to it and report opened
    // and fallback as true.
    deviceResolves(appDetails());
    for (String target : new String[] {"autostart", "app_details"}) {
      PluginCall open = call("{\"target\":\"" + target + "\"}");
      plugin.openOemSettings(open);
      assertTrue(open.getResolved().getBoolean("fallback"));
      assertTrue(open.getResolved().getBoolean("opened"));
      assertTrue(appDetails().filterEquals(nextStarted()));
    }

    ComponentName autostart =
        new ComponentName(
            "com.huawei.systemmanager",
            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    // Once a vendor autostart activity exists, the autostart target opens that component directly
    // and fallback is false.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(autostart);
    PluginCall oem = call("{\"target\":\"autostart\"}");
    plugin.openOemSettings(oem);
    assertFalse(oem.getResolved().getBoolean("fallback"));
    assertEquals(autostart, nextStarted().getComponent());
  }
}
