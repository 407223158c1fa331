package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service (Firebase is not served here): the host calls its
 * hooks for each push message and each new token.
 */
public class FirebaseMessagingService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    // Firebase's service returns its binder; this one returns null.
    return null;
  }

  public void onMessageReceived(RemoteMessage message) {}

  public void onNewToken(String token) {}
}
