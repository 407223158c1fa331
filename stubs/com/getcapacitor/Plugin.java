package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for Capacitor's Plugin base class. The Capacitor runtime, which hosts plugins in the
 * app's WebView, is not served here; the host hands each plugin its context and activity with
 * attach() and listens to its events with addListener().
 */
public class Plugin {
  private Context context;
  private Activity activity;
  private final Map<String, List<Consumer<JSObject>>> listeners = new HashMap<>();

  public void attach(Context context, Activity activity) {
    this.context = context;
    this.activity = activity;
  }

  public Context getContext() {
    return context;
  }

  public Activity getActivity() {
    return activity;
  }

  /** Called once the plugin is attached. */
  public void load() {}

  /**
   * Capacitor registers listeners from JS through a PluginCall, not a Consumer.
   */
  public void addListener(String eventName, Consumer<JSObject> listener) {
    listeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(listener);
  }

  protected void notifyListeners(String eventName, JSObject data) {
    for (Consumer<JSObject> listener : listeners.getOrDefault(eventName, List.of())) {
      listener.accept(data);
    }
  }
}
