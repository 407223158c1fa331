package com.getcapacitor;

/**
 * Stand-in for Capacitor's PluginCall: the options of one call from JS and its outcome, which the
 * host reads back with getResolved() or getRejected().
 */
public class PluginCall {
  private final JSObject data;
  private JSObject resolved;
  private String rejected;

  public PluginCall(JSObject data) {
    this.data = data;
  }

  public String getString(String name, String defaultValue) {
    Object value = data.opt(name);
    return value instanceof String ? (String) value : defaultValue;
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject data) {
    resolved = data;
  }

  public void reject(String message, String code, Exception e) {
    // Drops code and e; Capacitor passes both to JS.
    rejected = message;
  }

  public JSObject getResolved() {
    return resolved;
  }

  public String getRejected() {
    return rejected;
  }
}
