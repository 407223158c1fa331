/*
 * Plain holder pairing a notification manager with an activity reference through public fields.
 */
package com.capacitorjs.plugins.pushnotifications;

import android.app.NotificationManager;

import androidx.appcompat.app.AppCompatActivity;

public final class NotificationHolder {
    public NotificationManager notificationManager;
    public AppCompatActivity compat;
}
