package com.assaabloy.mobilekeys.api.ble

/** Which Bluetooth LE roles the phone plays towards readers. */
enum class BluetoothMode(val central: Boolean, val peripheral: Boolean) {
    CENTRAL(true, false),
    PERIPHERAL(false, true),
    DUAL(true, true)
}
