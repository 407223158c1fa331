package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase's app registry (Firebase is not served here): the apps initialised in
 * this process.
 */
public class FirebaseApp {
  private static final List<FirebaseApp> apps = new ArrayList<>();

  private FirebaseApp() {}

  public static synchronized List<FirebaseApp> getApps(Context context) {
    return new ArrayList<>(apps);
  }

  public static synchronized FirebaseApp initializeApp(Context context) {
    FirebaseApp app = new FirebaseApp();
    apps.add(app);
    return app;
  }
}
