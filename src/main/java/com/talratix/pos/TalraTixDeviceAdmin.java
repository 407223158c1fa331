package com.talratix.pos;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component passed to setLockTaskPackages by the device
 * plugin's startLockTask when the app is the device owner. It has no
 * behaviour of its own.
 */
public class TalraTixDeviceAdmin extends DeviceAdminReceiver {}
