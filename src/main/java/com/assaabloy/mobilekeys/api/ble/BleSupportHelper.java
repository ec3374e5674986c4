/*
 * Answers two questions before Bluetooth LE is used: whether the app holds the Bluetooth
 * permissions for the running Android version, and whether the device has LE hardware with an
 * adapter.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Tells whether the device and the app's permissions allow Bluetooth LE. */
public final class BleSupportHelper {
    private BleSupportHelper() {
    }

    public static boolean hasBlePermission(Context context) {
        // From Android 12 (API 31, S) the three runtime Bluetooth permissions are needed; before
        // it, the older Bluetooth and admin permissions plus fine location.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}
                : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION};
        // All three must be granted; the first one missing returns false.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean supportsBle(Context context) {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        // Needs the LE system feature, the BluetoothManager service and an adapter; a device with
        // no Bluetooth adapter gets null from getAdapter and fails.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && manager != null && manager.getAdapter() != null;
    }
}
