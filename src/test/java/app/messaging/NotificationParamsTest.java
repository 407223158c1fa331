/*
 * Robolectric tests for NotificationParams. The tests construct it in several shapes: from a push
 * Bundle, from an int plus a second argument, and from a ContentInfo, a Context or an alias with a
 * key spec. Each shape is driven through the methods it answers. The bundle and push helpers turn
 * alternating key/value strings into a Bundle of strings for the push-parsing tests. Other tests
 * supply small hand-built collaborators, such as a JsResult, a DataStore, a WebView factory and a
 * FragmentManager, and check what reaches them. A temporary folder holds a zipped asset package
 * for the plugin-list tests.
 */
package app.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.ContentInfo;
import android.webkit.JsResult;

import androidx.activity.result.ActivityResult;
import androidx.datastore.core.DataStore;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.capacitorjs.plugins.pushnotifications.PushNotificationsPlugin;
import com.getcapacitor.PluginLoadException;
import com.talratix.pos.TalraTixDevicePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Provider;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationParamsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  @Rule public final TemporaryFolder folder = new TemporaryFolder();

  /**
   * Reads the arguments as key, value, key, value, so it expects an even count; an odd count
   * throws at keysAndValues[i + 1].
   */
  private static Bundle bundle(String... keysAndValues) {
    Bundle bundle = new Bundle();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    return bundle;
  }

  private static NotificationParams push(String... keysAndValues) {
    return new NotificationParams(bundle(keysAndValues));
  }

  @Test
  public void pushParamsReadBothKeyFormsAndTypedValues() {
    NotificationParams params =
        push("gcm.notification.title", "Order", "gcm.n.sticky", "1", "gcm.n.local_only", "TRUE",
            "gcm.n.priority", "2", "gcm.n.count", "", "gcm.n.ticker", "x",
            "gcm.n.event_time", "1700000000000", "gcm.n.default_sound", "no");
    // The title was set under the long gcm.notification. form and is read back under the short
    // gcm.n. key, so both key forms resolve to the same value.
    assertEquals("Order", params.getStringValue("gcm.n.title"));
    assertNull(params.getStringValue("gcm.n.body"));
    // Booleans accept 1 and TRUE, while no gives false, and an absent key also gives false.
    assertTrue(params.getBoolean("gcm.n.sticky"));
    assertTrue(params.getBoolean("gcm.n.local_only"));
    assertFalse(params.getBoolean("gcm.n.default_sound"));
    assertFalse(params.getBoolean("gcm.n.missing"));
    // An integer value of 2 parses to 2, while an empty or non-numeric value gives null instead of
    // throwing.
    assertEquals(Integer.valueOf(2), params.getInteger("gcm.n.priority"));
    assertNull(params.getInteger("gcm.n.count"));
    assertNull(params.getInteger("gcm.n.ticker"));
    // Event time parses as a long, and the next two checks show that empty or non-numeric text
    // gives null.
    assertEquals(Long.valueOf(1700000000000L), params.getEventTime());
    assertNull(push("gcm.n.event_time", "").getEventTime());
    assertNull(push("gcm.n.event_time", "soon").getEventTime());
  }

  @Test
  public void pushParamsRejectMalformedArrays() {
    // Unbalanced JSON such as [1, yields null instead of an exception.
    assertNull(push("gcm.n.tags", "[1,").getJsonArray("gcm.n.tags"));
    // A light setting is [colour, on ms, off ms]. The colour string becomes its packed ARGB int,
    // so #FF0000 at full alpha is 0xFFFF0000, which is -65536, and the two durations pass through
    // unchanged.
    assertArrayEquals(
        new int[] {-65536, 100, 200},
        push("gcm.n.light_settings", "[\"#FF0000\",100,200]").getLightSettings());
    // Each of these gives null: a missing second duration, a colour string that does not parse,
    // and black.
    for (String invalid : new String[] {"[\"#FF0000\",100]", "[\"red-ish\",1,2]", "[\"#000000\",1,2]"}) {
      assertNull(invalid, push("gcm.n.light_settings", invalid).getLightSettings());
    }
    assertArrayEquals(
        new long[] {100, 200, 300},
        push("gcm.n.vibrate_timings", "[100,200,300]").getVibrateTimings());
    // Three timings pass through as longs, but a one-element timing array gives null.
    assertNull(push("gcm.n.vibrate_timings", "[100]").getVibrateTimings());
  }

  @Test
  public void localizedTextPrefersTheLiteralThenTheStringResource() {
    // The framework package android lets the test look up real framework strings such as ok and
    // aerr_application.
    String pkg = "android";
    assertEquals(
        "Hi", push("gcm.n.body", "Hi", "gcm.n.body_loc_key", "ok").getLocalizedText(
            context.getResources(), pkg, "gcm.n.body"));
    // With no literal body present, the _loc_key names a string resource in pkg, and that
    // resource's text is returned.
    assertEquals(
        context.getString(android.R.string.ok),
        push("gcm.n.body_loc_key", "ok").getLocalizedText(context.getResources(), pkg, "gcm.n.body"));
    // _loc_args is a JSON array that fills the resource's format arguments, so %1$s is replaced by
    // Till.
    String formatted =
        push("gcm.n.body_loc_key", "aerr_application", "gcm.n.body_loc_args", "[\"Till\"]")
            .getLocalizedText(context.getResources(), pkg, "gcm.n.body");
    assertTrue(formatted, formatted.contains("Till") && !formatted.contains("%1$s"));
    // An unknown resource name gives null.
    assertNull(
        push("gcm.n.body_loc_key", "no_such_string")
            .getLocalizedText(context.getResources(), pkg, "gcm.n.body"));
  }

  @Test
  public void notificationFlagAndFirebaseKeys() {
    // The notification flag counts under either prefix, but only the text 1 sets it; the text true
    // does not.
    assertTrue(NotificationParams.hasNotificationFlag(bundle("gcm.n.e", "1")));
    assertTrue(NotificationParams.hasNotificationFlag(bundle("gcm.notification.e", "1")));
    assertFalse(NotificationParams.hasNotificationFlag(bundle("gcm.n.e", "true")));
    // Only the short gcm.n. prefix is stripped, and the long gcm.notification. form comes back
    // unchanged.
    assertEquals("title", NotificationParams.stripNotificationPrefix("gcm.n.title"));
    assertEquals(
        "gcm.notification.title", NotificationParams.stripNotificationPrefix("gcm.notification.title"));
    // Of the four keys, google.message_id and type are dropped while google.c.a.c_id and from are
    // kept, so the result holds two entries.
    Bundle kept =
        push("google.c.a.c_id", "1", "from", "sender", "google.message_id", "m", "type", "order")
            .stripFirebaseKeys();
    assertEquals(2, kept.size());
    assertEquals("1", kept.getString("google.c.a.c_id"));
    assertEquals("sender", kept.getString("from"));
  }

  /**
   * Builds a minimal asset package: a zip holding only assets/capacitor.plugins.json, added to a
   * new AssetManager as an asset path.
   */
  private AssetManager assetsWith(String pluginsJson) throws Exception {
    File apk = folder.newFile("assets.apk");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
      zip.putNextEntry(new ZipEntry("assets/capacitor.plugins.json"));
      zip.write(pluginsJson.getBytes("UTF-8"));
    }
    AssetManager assets = new AssetManager();
    assets.addAssetPath(apk.getAbsolutePath());
    return assets;
  }

  @Test
  public void loadPluginClassesReadsTheAppsPluginList() throws Exception {
    // With the app's own assets, the plugin list resolves to the push notifications plugin and the
    // device plugin, in this order.
    assertEquals(
        Arrays.asList(PushNotificationsPlugin.class, TalraTixDevicePlugin.class),
        new NotificationParams(0, context.getAssets()).loadPluginClasses());
  }

  @Test
  public void loadPluginClassesReportsBadLists() throws Exception {
    // Each case pairs a broken plugin list with the start of the PluginLoadException message it
    // must raise: first a class path with no class behind it, then truncated JSON.
    String[][] cases = {
      {"[{\"classpath\": \"com.talratix.pos.Missing\"}]", "Could not find class by class path"},
      {"[{\"classpath\": ", "Could not parse capacitor.plugins.json as JSON"}
    };
    for (String[] bad : cases) {
      // The folder is recreated on each round so that newFile can make assets.apk again, because
      // newFile fails when the file already exists.
      folder.delete();
      folder.create();
      try {
        new NotificationParams(0, assetsWith(bad[0])).loadPluginClasses();
        fail(bad[0]);
      } catch (PluginLoadException e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith(bad[1]));
      }
    }
  }

  @Test
  public void databaseFilePathNeedsAnExistingFolder() throws Exception {
    // The databases folder is expected beside the files folder, inside the app's data directory.
    File databases = new File(context.getFilesDir().getParentFile(), "databases");
    NotificationParams params = new NotificationParams(context);
    // The location default maps to that folder, and the folder exists after the call.
    assertEquals(
        databases.getAbsolutePath() + "/pos.db",
        params.getDatabaseFilePath(context, "default", "pos.db"));
    assertTrue(databases.isDirectory());
    // A location that does not exist raises an exception whose message names that location.
    try {
      params.getDatabaseFilePath(context, "Library/Missing", "pos.db");
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Library/Missing"));
    }
  }

  @Test
  public void respondConfirmsOrCancelsTheDialog() {
    // A JsResult adds its result to results only when it is confirmed, so after the cancel the
    // list still holds just one true.
    List<Boolean> results = new ArrayList<>();
    JsResult confirmed = new JsResult(done -> results.add(done.getResult()));
    new NotificationParams(3, confirmed).respond("Leave?", true);
    assertEquals(List.of(true), results);
    JsResult cancelled = new JsResult(done -> results.add(done.getResult()));
    new NotificationParams(3, cancelled).respond("Leave?", false);
    assertTrue(shadowOf(cancelled).wasCancelled());
    assertEquals(List.of(true), results);
  }

  @Test
  public void contentInfoRoleReadsTheContentInfo() {
    // In the ContentInfo shape, each getter passes through the wrapped ContentInfo, and toString
    // wraps the ContentInfo's text in ContentInfoCompat{...}.
    ClipData clip = ClipData.newPlainText("order", "1042");
    ContentInfo info =
        new ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD)
            .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
            .build();
    NotificationParams params = new NotificationParams(info);
    assertSame(clip, params.getClip());
    assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, params.getFlags());
    assertSame(info, params.getWrapped());
    assertEquals(ContentInfo.SOURCE_CLIPBOARD, params.getSource());
    assertEquals("ContentInfoCompat{" + info + "}", params.toString());
  }

  @Test
  public void masterKeyIsNotKeyStoreBackedWithoutAndroidKeyStore() {
    // The spec only names an alias and a purpose, and toString reports that alias with
    // isKeyStoreBacked=false.
    KeyGenParameterSpec spec =
        new KeyGenParameterSpec.Builder("pos_master", KeyProperties.PURPOSE_ENCRYPT).build();
    assertEquals(
        "MasterKey{keyAlias=pos_master, isKeyStoreBacked=false}",
        new NotificationParams("pos_master", spec).toString());
  }

  @Test
  public void getGivesTheDelegateOrThePackageName() {
    Object value = new Object();
    // With 11, get returns the stored value itself; with 12, it calls the Context provider and
    // returns the context's package name.
    assertSame(value, new NotificationParams(11, value).get());
    assertEquals(
        context.getPackageName(), new NotificationParams(12, (Provider<Context>) () -> context).get());
  }

  @Test
  public void dataStoreRoleHandsOnTheCallersTransform() {
    Flow data = FlowKt.emptyFlow();
    List<Object> applied = new ArrayList<>();
    // The fake store hands old to whatever transform it receives, so the test can see exactly what
    // NotificationParams forwards to it.
    DataStore store =
        new DataStore() {
          @Override
          public Object updateData(Function2 transform, Continuation continuation) {
            return transform.invoke("old", continuation);
          }

          @Override
          public Flow getData() {
            return data;
          }
        };
    NotificationParams params = new NotificationParams(5, store);
    assertSame(data, params.getData());
    Continuation continuation =
        new Continuation() {
          @Override
          public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
          }

          @Override
          public void resumeWith(Object result) {}
        };
    // updateData must pass the caller's transform through unchanged: the transform sees old and
    // the same continuation, and its result new comes back.
    assertEquals(
        "new",
        params.updateData(
            (value, cont) -> {
              applied.add(value);
              applied.add(cont);
              return "new";
            },
            continuation));
    assertEquals(List.of("old", continuation), applied);
  }

  @Test
  public void webViewFactoryRoleProxiesTheFactorysHandlers() {
    // Each handler echoes the invoked method name behind its own prefix, so a toString result
    // shows which handler the returned object delegates to.
    InvocationHandler webView = (proxy, method, args) -> "webview:" + method.getName();
    InvocationHandler statics = (proxy, method, args) -> "statics:" + method.getName();
    WebViewProviderFactoryBoundaryInterface factory =
        new WebViewProviderFactoryBoundaryInterface() {
          @Override
          public String[] getSupportedFeatures() {
            return new String[] {"VISUAL_STATE_CALLBACK"};
          }

          @Override
          public InvocationHandler createWebView(android.webkit.WebView view) {
            return webView;
          }

          @Override
          public InvocationHandler getStatics() {
            return statics;
          }
        };
    NotificationParams params = new NotificationParams(9, factory);
    assertArrayEquals(new String[] {"VISUAL_STATE_CALLBACK"}, params.getWebViewFeatures());
    // A null WebView is enough here, because the fake factory ignores its argument.
    assertEquals("webview:toString", params.createWebView(null).toString());
    assertEquals("statics:toString", params.getStatics().toString());
  }

  @Test
  public void emojiLoadRunsOnItsOwnThreadAndShutsDown() throws Exception {
    // The latch is released only from onFailed, so the test relies on the load failing here and
    // checks only the thread it ran on.
    CountDownLatch loaded = new CountDownLatch(1);
    Thread[] loader = new Thread[1];
    new NotificationParams(1)
        .load(
            new EmojiCompat.MetadataRepoLoaderCallback() {
              @Override
              public void onLoaded(MetadataRepo repo) {}

              @Override
              public void onFailed(Throwable failure) {
                loader[0] = Thread.currentThread();
                loaded.countDown();
              }
            });
    assertTrue(loaded.await(5, TimeUnit.SECONDS));
    // The metadata load runs on a thread named EmojiCompatInitializer, not on the test thread.
    assertEquals("EmojiCompatInitializer", loader[0].getName());
    // Without the shutdown, the idle thread would stay for 15 seconds.
    loader[0].join(5000);
    // join waits up to 5 seconds, and the thread must have ended within that time.
    assertFalse(loader[0].isAlive());
  }

  @Test
  public void activityResultGoesToTheNewestLaunchedFragment() {
    // The FragmentManager is filled by hand: one active fragment under the key scanner, and a
    // launch stack whose newest entry points to scanner with request code 42.
    List<String> delivered = new ArrayList<>();
    FragmentManager fragmentManager = new FragmentManager();
    fragmentManager.mFragmentStore.active.put(
        "scanner",
        new Fragment() {
          @Override
          public void onActivityResult(int requestCode, int resultCode, Intent data) {
            delivered.add(requestCode + "/" + resultCode + "/" + data.getAction());
          }
        });
    NotificationParams params = new NotificationParams(4, fragmentManager);
    // This older entry names a fragment that is not active.
    fragmentManager.mLaunchedFragments.add(
        new FragmentManager.LaunchedFragmentInfo("gone", 1));
    fragmentManager.mLaunchedFragments.add(
        new FragmentManager.LaunchedFragmentInfo("scanner", 42));
    params.onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent("scan")));
    // The fragment receives requestCode/resultCode/action, where RESULT_OK is -1.
    assertEquals(List.of("42/-1/scan"), delivered);

    // The two later results reach no fragment: the first delivery used up the scanner entry, and
    // the gone entry has no active fragment.
    params.onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent("scan")));
    params.onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent("scan")));
    assertEquals(1, delivered.size());
  }
}
