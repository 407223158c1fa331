package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase's push message (Firebase is not served here), made from its Bundle. */
public class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  /** The message's own string entries, without Firebase's keys. */
  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      // Unlike Firebase, message_type and collapse_key entries are kept here.
      if (value instanceof String
          && !key.startsWith("google.")
          && !key.startsWith("gcm.")
          && !key.equals("from")) {
        data.put(key, (String) value);
      }
    }
    return data;
  }
}
