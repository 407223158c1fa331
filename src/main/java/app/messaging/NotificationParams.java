/*
 * One class serves many unrelated roles: each constructor picks an int kind and stores one
 * delegate object, and each method casts that delegate to the single type it needs, such as
 * ContentInfo, a WebView provider factory, a DataStore, a Bundle, a FragmentManager, a JsResult or
 * an AssetManager. A method called on an instance whose delegate has a different type fails at
 * that cast. Only get() and toString() branch on kind itself. The Bundle-based getters read
 * notification payload values: short "gcm.n." keys fall back to the long "gcm.notification." form,
 * and text is parsed into ints, longs, JSON arrays, light and vibration settings or localized
 * strings. A missing or malformed value is logged and returned as null.
 */
package app.messaging;

import android.content.ClipData;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.datastore.core.DataStore;
import androidx.emoji2.text.EmojiCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.webkit.internal.WebViewProviderFactory;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginLoadException;

import dagger.internal.Factory;

import f0.e_2;

import j.g1_2;
import j.m_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.MissingFormatArgumentException;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

import o1.h_2;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.json.JSONArray;
import org.json.JSONException;

import r2.i_2;

public final class NotificationParams implements EmojiCompat.MetadataRepoLoader, ActivityResultCallback, g1_2, e_2, m_2, WebViewProviderFactory, Factory, DataStore {
    /**
     * Volatile, so a value written by one thread is seen by readers on other threads without extra
     * locking.
     */
    public static volatile NotificationParams instance;
    /**
     * Tag fixed by the constructor, for example 7 for a ContentInfo, 8 for a key alias, 14 for a
     * notification Bundle and 17 for an EditText wrapper; get() and toString() switch on it.
     */
    public final int kind;
    /**
     * Its runtime type depends on the constructor used, and every forwarding method trusts that
     * type through an unchecked cast.
     */
    public Object delegate;

    /**
     * Leaves delegate null, so it must be assigned through the public field before any method that
     * casts it is called.
     */
    public NotificationParams(int kind) {
        this.kind = kind;
    }

    @Override
    public ClipData getClip() {
        // Forwards to the wrapped platform ContentInfo and works only when delegate holds one, as
        // the ContentInfo constructor sets up.
        return ((ContentInfo) this.delegate).getClip();
    }

    @Override
    public String[] getWebViewFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.delegate).getSupportedFeatures();
    }


    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // The factory hands back an untyped boundary object; castToSuppLibClass wraps it as the
        // typed WebViewProviderBoundaryInterface so callers can invoke it.
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).createWebView(webView));
    }

    @Override
    public Object updateData(Function2 transform, Continuation continuation) {
        // Kotlin suspend function called from Java: the transform is wrapped in a v0.c_2 and
        // passed on, and the returned Object may be the coroutine suspension marker rather than
        // the final data.
        return ((DataStore) this.delegate).updateData(new v0.c_2(transform, null, 0), continuation);
    }


    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
        // Core size 0, at most 1 thread and an unbounded deque give a single worker that exists
        // only while tasks wait, and an idle worker ends after 15 seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), new androidx.emoji2.text.a_2("EmojiCompatInitializer"));
        // This setting needs the positive keep-alive above; with a keep-alive of zero it would
        // throw IllegalArgumentException.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The task receives this instance, the callback and the executor itself, and load returns
        // without waiting for it to run.
        threadPoolExecutor.execute(new a2.e_2(this, callback, threadPoolExecutor, 2));
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.delegate).getFlags();
    }

    @Override
    public ContentInfo getWrapped() {
        // Hands back the same ContentInfo reference that the instance holds.
        return (ContentInfo) this.delegate;
    }

    @Override
    public Object get() {
        // Kind 11 returns the stored object as is; every other kind treats delegate as a Provider
        // of a Context and returns that Context's package name.
        switch (this.kind) {
            case 11:
                return this.delegate;
            default:
                String packageName = ((Context) ((Provider) this.delegate).get()).getPackageName();
                // A null package name becomes a NullPointerException with this message instead of
                // being returned.
                Objects.requireNonNull(packageName, "Cannot return null from a non-@Nullable @Provides method");
                return packageName;
        }
    }

    @Override
    public Flow getData() {
        return ((DataStore) this.delegate).getData();
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).getStatics());
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.delegate).getSource();
    }

    public static boolean hasNotificationFlag(Bundle bundle) {
        // Either key form may carry the flag, but only the exact string "1" counts, so "true" or
        // an absent key gives false.
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.notification.e"));
    }

    public static String stripNotificationPrefix(String key) {
        // Drops the six-character "gcm.n." prefix for log messages, so "gcm.n.title" becomes
        // "title"; long "gcm.notification." keys come back unchanged.
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    public boolean getBoolean(String key) {
        String stringValue = getStringValue(key);
        // "1" or "true" in any letter case gives true; null, empty or any other text gives false.
        return "1".equals(stringValue) || Boolean.parseBoolean(stringValue);
    }

    public Integer getInteger(String key) {
        String stringValue = getStringValue(key);
        // Null and empty both mean absent and give null without parsing.
        if (TextUtils.isEmpty(stringValue)) {
            return null;
        }
        try {
            // Text such as "12a", or a number beyond int range, is logged and turned into null.
            return Integer.parseInt(stringValue);
        } catch (NumberFormatException unused) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix(key) + "(" + stringValue + ") into an int");
            return null;
        }
    }

    public JSONArray getJsonArray(String key) {
        String stringValue = getStringValue(key);
        if (TextUtils.isEmpty(stringValue)) {
            return null;
        }
        try {
            // Text that is not a JSON array is logged and reported as null, so callers treat
            // malformed and missing data the same way.
            return new JSONArray(stringValue);
        } catch (JSONException unused) {
            Log.w("NotificationParams", "Malformed JSON for key " + stripNotificationPrefix(key) + ": " + stringValue + ", falling back to default");
            return null;
        }
    }

    public int[] getLightSettings() {
        JSONArray jsonArray = getJsonArray("gcm.n.light_settings");
        if (jsonArray == null) {
            return null;
        }
        // The array must hold exactly a color string and two ints; for example ["#FF0000", 100,
        // 200] yields {0xFFFF0000, 100, 200}.
        int[] settings = new int[3];
        try {
            if (jsonArray.length() != 3) {
                throw new JSONException("lightSettings don't have all three fields");
            }
            // parseColor throws IllegalArgumentException for text it cannot read, and the second
            // catch below logs that message.
            int color = Color.parseColor(jsonArray.optString(0));
            // A parsed value equal to Color.BLACK is rejected through the same
            // IllegalArgumentException path.
            if (color == Color.BLACK) {
                throw new IllegalArgumentException("Transparent color is invalid");
            }
            settings[0] = color;
            // optInt yields 0 rather than failing when an entry is missing or not numeric.
            settings[1] = jsonArray.optInt(1);
            settings[2] = jsonArray.optInt(2);
            return settings;
        } catch (JSONException unused) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". Skipping setting LightSettings");
        } catch (IllegalArgumentException e) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArray + ". " + e.getMessage() + ". Skipping setting LightSettings");
        }
        return null;
    }

    public Object[] getLocalizationArgs(String key) {
        // The arguments sit under the key plus "_loc_args", such as "gcm.n.title_loc_args", and
        // each element becomes its string form, so 5 turns into "5".
        JSONArray jsonArray = getJsonArray(key.concat("_loc_args"));
        if (jsonArray == null) {
            return null;
        }
        String[] args = new String[jsonArray.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = jsonArray.optString(i);
        }
        return args;
    }

    public String getLocalizationKey(String key) {
        // The resource name is stored under the key plus "_loc_key", and getStringValue's
        // long-form fallback still applies to it.
        return getStringValue(key.concat("_loc_key"));
    }

    public Long getEventTime() {
        String stringValue = getStringValue("gcm.n.event_time");
        if (TextUtils.isEmpty(stringValue)) {
            return null;
        }
        try {
            // A value such as "abc", or one past long range, is logged and returned as null.
            return Long.parseLong(stringValue);
        } catch (NumberFormatException unused) {
            Log.w("NotificationParams", "Couldn't parse value of " + stripNotificationPrefix("gcm.n.event_time") + "(" + stringValue + ") into a long");
            return null;
        }
    }

    public String getDatabaseFilePath(Context context, String location, String fileName) throws Exception {
        // The "databases" folder sits next to the files directory, in the app data folder, and is
        // created on demand; a failed mkdir aborts with an exception.
        String absolutePath = new File(context.getFilesDir().getParentFile(), "databases").getAbsolutePath();
        File file = new File(absolutePath);
        if (!file.isDirectory() && !file.mkdir()) {
            throw new Exception("Cannot create dir" + absolutePath);
        }
        // The folder returned by h_2.m for this location must already exist, because unlike the
        // databases folder it is not created here.
        String folderPath = h_2.m(context, location);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            throw new Exception("Folder " + folder + " does not exist");
        }
        // Joins with a plain "/", so folder "/data/x" and name "app.db" give "/data/x/app.db".
        return folderPath.concat("/").concat(fileName);
    }

    /**
     * Lookup order: a literal value under the key wins, then the _loc_key resource in packageName;
     * a missing key, an unknown resource or bad format arguments all give null, which leaves the
     * caller's default in place.
     */
    public String getLocalizedText(Resources resources, String packageName, String key) {
        String stringValue = getStringValue(key);
        if (!TextUtils.isEmpty(stringValue)) {
            return stringValue;
        }
        String localizationKey = getLocalizationKey(key);
        if (TextUtils.isEmpty(localizationKey)) {
            return null;
        }
        // getIdentifier returns 0 when packageName has no string resource with that name.
        int identifier = resources.getIdentifier(localizationKey, "string", packageName);
        if (identifier == 0) {
            Log.w("NotificationParams", stripNotificationPrefix(key.concat("_loc_key")) + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        Object[] localizationArgs = getLocalizationArgs(key);
        if (localizationArgs == null) {
            // Without _loc_args the resource text is returned unformatted.
            return resources.getString(identifier);
        }
        try {
            // Too few arguments for the format string, for example "%1$s %2$s" with one argument,
            // throws MissingFormatArgumentException, which is logged and turned into null.
            return resources.getString(identifier, localizationArgs);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams", "Missing format argument for " + stripNotificationPrefix(key) + ": " + Arrays.toString(localizationArgs) + " Default value will be used.", e);
            return null;
        }
    }

    public String getStringValue(String key) {
        // Requires delegate to be the notification Bundle that the Bundle constructor stores.
        Bundle bundle = (Bundle) this.delegate;
        // Fall back to the "gcm.notification." form of a missing "gcm.n." key.
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            key = key.replace("gcm.n.", "gcm.notification.");
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        // If neither key form is present, this returns null for the rewritten key.
        return bundle.getString(key);
    }

    public long[] getVibrateTimings() {
        JSONArray jsonArray = getJsonArray("gcm.n.vibrate_timings");
        if (jsonArray == null) {
            return null;
        }
        try {
            // At least two entries are required, so an empty or one-element array is logged and
            // rejected.
            if (jsonArray.length() <= 1) {
                throw new JSONException("vibrateTimings have invalid length");
            }
            long[] timings = new long[jsonArray.length()];
            for (int i = 0; i < timings.length; i++) {
                // optLong gives 0 for entries it cannot read as numbers, so [0, "x", 300] becomes
                // {0, 0, 300}.
                timings[i] = jsonArray.optLong(i);
            }
            return timings;
        } catch (JSONException | NumberFormatException unused) {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + jsonArray + ". Skipping setting vibrateTimings.");
            return null;
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        FragmentManager fragmentManager = (FragmentManager) this.delegate;
        // pollLast takes the most recently launched entry, so results are matched last-in,
        // first-out; an empty deque means nothing was launched, and the result is dropped with a
        // warning.
        FragmentManager.LaunchedFragmentInfo launchedInfo = fragmentManager.mLaunchedFragments.pollLast();
        if (launchedInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        String who = launchedInfo.mWho;
        int requestCode = launchedInfo.mRequestCode;
        // The fragment is found by the "who" identifier saved at launch; if it is gone, the result
        // is logged and discarded.
        Fragment fragment = fragmentManager.mFragmentStore.findFragmentByWho(who);
        if (fragment != null) {
            // Combines the request code saved at launch with the activity's result code and data
            // intent.
            fragment.onActivityResult(requestCode, result.getResultCode(), result.getData());
        } else {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
        }
    }

    public void respond(String message, boolean confirmed) {
        // Delegate must be a WebView JsResult; confirm or cancel settles the pending JavaScript
        // dialog with a positive or negative answer.
        JsResult jsResult = (JsResult) this.delegate;
        if (confirmed) {
            jsResult.confirm();
        } else {
            jsResult.cancel();
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 7:
                return "ContentInfoCompat{" + ((ContentInfo) this.delegate) + "}";
            case 8:
                StringBuilder sb = new StringBuilder();
                sb.append("MasterKey{keyAlias=");
                // For kind 8 the delegate is the key alias string.
                String keyAlias = (String) this.delegate;
                sb.append(keyAlias);
                sb.append(", isKeyStoreBacked=");
                boolean keyStoreBacked = false;
                try {
                    // Loads the AndroidKeyStore with no parameters and checks whether the alias
                    // exists there; checked keystore errors are swallowed and reported as false.
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    keyStoreBacked = keyStore.containsAlias(keyAlias);
                } catch (IOException | KeyStoreException | CertificateException | NoSuchAlgorithmException unused) {
                }
                sb.append(keyStoreBacked);
                sb.append("}");
                return sb.toString();
            default:
                // Any other kind falls back to Object's class name and hash form.
                return super.toString();
        }
    }

    /**
     * Reads the Capacitor plugin manifest from the app assets as one JSON array, then resolves
     * each entry's classpath into a Plugin subclass.
     */
    public ArrayList loadPluginClasses() throws PluginLoadException {
        JSONArray pluginsJson;
        try {
            // Delegate must be an AssetManager; a missing asset throws IOException, which becomes
            // the load error below.
            InputStream inputStream = ((AssetManager) this.delegate).open("capacitor.plugins.json");
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    try {
                        String readLine = bufferedReader.readLine();
                        if (readLine != null) {
                            // Lines are joined without separators, which does not change the JSON
                            // because a line break in JSON text can only be whitespace.
                            sb.append(readLine);
                        } else {
                            // Parsing runs once end of file is reached, and both reader and stream
                            // are closed before leaving the loop.
                            pluginsJson = new JSONArray(sb.toString());
                            bufferedReader.close();
                            inputStream.close();
                            break;
                        }
                    } catch (Throwable error) {
                        try {
                            bufferedReader.close();
                        } catch (Throwable suppressed) {
                            error.addSuppressed(suppressed);
                        }
                        throw error;
                    }
                }
            } catch (Throwable outerError) {
                try {
                    inputStream.close();
                } catch (Throwable outerSuppressed) {
                    outerError.addSuppressed(outerSuppressed);
                }
                throw outerError;
            }
        } catch (IOException unused) {
            throw new PluginLoadException("Could not load capacitor.plugins.json");
        } catch (JSONException unused) {
            throw new PluginLoadException("Could not parse capacitor.plugins.json as JSON");
        }
        ArrayList pluginClasses = new ArrayList();
        try {
            for (int i = 0; i < pluginsJson.length(); i++) {
                // Each entry needs a "classpath" string. A class that is not a Plugin subclass makes
                // asSubclass throw ClassCastException, which is not converted to PluginLoadException.
                pluginClasses.add(Class.forName(pluginsJson.getJSONObject(i).getString("classpath")).asSubclass(Plugin.class));
            }
            return pluginClasses;
        } catch (JSONException unused) {
            // Also raised when an entry is not an object or lacks a "classpath" string.
            throw new PluginLoadException("Could not parse capacitor.plugins.json as JSON");
        } catch (ClassNotFoundException e) {
            // Class.forName loads and initializes the class through the caller's loader, and the
            // name that was not found goes into the message.
            throw new PluginLoadException("Could not find class by class path: " + e.getMessage());
        }
    }

    public Bundle stripFirebaseKeys() {
        Bundle bundle = (Bundle) this.delegate;
        // Removing from a copy while iterating the original's key set avoids changing the set
        // during iteration.
        Bundle filtered = new Bundle(bundle);
        for (String key : bundle.keySet()) {
            // Keeps only "from" and keys starting with "google.c.a.", so {from, google.c.a.c_id,
            // gcm.n.title} becomes {from, google.c.a.c_id}.
            if (!key.startsWith("google.c.a.") && !key.equals("from")) {
                filtered.remove(key);
            }
        }
        return filtered;
    }

    public NotificationParams(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Kind 0 starts with a new empty HashSet as delegate.
     */
    public NotificationParams() {
        this.kind = 0;
        this.delegate = new HashSet();
    }

    /**
     * Kind 14 is the form the notification getters read; it stores a copy, so later changes to the
     * caller's Bundle do not show here, and null data throws NullPointerException with the message
     * "data".
     */
    public NotificationParams(Bundle bundle) {
        this.kind = 14;
        Objects.requireNonNull(bundle, "data");
        this.delegate = new Bundle(bundle);
    }

    /**
     * Kind 8 keeps only the alias as delegate, and toString looks that alias up in the keystore.
     */
    public NotificationParams(String keyAlias, Object spec) {
        this.kind = 8;
        this.delegate = keyAlias;
        KeyGenParameterSpec keyGenParameterSpec = (KeyGenParameterSpec) spec;
    }

    /**
     * Kind 17 wraps the EditText in an i_2 object.
     */
    public NotificationParams(EditText editText) {
        this.kind = 17;
        this.delegate = new i_2(editText);
    }

    /**
     * Kind 2 keeps the application context rather than the context passed in, so holding this
     * instance does not keep an Activity alive.
     */
    public NotificationParams(Context context) {
        this.kind = 2;
        this.delegate = context.getApplicationContext();
    }

    /**
     * Kind 7 rejects null before storing the ContentInfo that getClip, getFlags, getSource and
     * getWrapped forward to.
     */
    public NotificationParams(ContentInfo contentInfo) {
        this.kind = 7;
        Objects.requireNonNull(contentInfo);
        this.delegate = contentInfo;
    }
}
