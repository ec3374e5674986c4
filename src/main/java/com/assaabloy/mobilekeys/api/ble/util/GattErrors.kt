/*
 * Turns GATT connection states and status codes into short text, falling back to the raw number
 * for values without a name, so state 7 gives "state 7".
 */
package com.assaabloy.mobilekeys.api.ble.util

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile

/** Readable forms of GATT states and status codes. */
object GattErrors {
    @JvmStatic
    fun connectionStateToString(state: Int): String = when (state) {
        BluetoothProfile.STATE_CONNECTED -> "connected"
        BluetoothProfile.STATE_CONNECTING -> "connecting"
        BluetoothProfile.STATE_DISCONNECTING -> "disconnecting"
        BluetoothProfile.STATE_DISCONNECTED -> "disconnected"
        else -> "state $state"
    }

    @JvmStatic
    fun gattConnectionStatusToMessage(status: Int): String =
        if (status == BluetoothGatt.GATT_SUCCESS) "success" else "connection status $status"

    @JvmStatic
    fun gattStatusToMessage(status: Int): String = when (status) {
        BluetoothGatt.GATT_SUCCESS -> "success"
        BluetoothGatt.GATT_FAILURE -> "failure"
        else -> "GATT status $status"
    }
}
