/*
 * Relays Firebase messaging callbacks to the push notifications plugin: each received message and
 * each refreshed token goes to one of its static methods, so all handling happens there.
 */
package com.capacitorjs.plugins.pushnotifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushNotificationsPlugin.sendRemoteMessage(message);
    }

    /**
     * Declared final, so subclasses such as TalraTixMessagingService cannot alter token
     * forwarding.
     */
    @Override
    public final void onNewToken(final String token) {
        PushNotificationsPlugin.onNewToken(token);
    }
}
