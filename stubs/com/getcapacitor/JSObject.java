package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Capacitor's JSObject: a JSONObject whose puts throw no checked exception. */
public class JSObject extends JSONObject {

  public JSObject() {}

  public JSObject(String json) throws JSONException {
    super(json);
  }

  @Override
  public JSObject put(String key, boolean value) {
    return put(key, (Object) value);
  }

  @Override
  public JSObject put(String key, Object value) {
    // Wraps JSONException in IllegalArgumentException; Capacitor's JSObject swallows it and
    // returns this.
    try {
      super.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return this;
  }

  @Override
  public JSObject put(String key, int value) {
    return put(key, (Object) value);
  }
}
