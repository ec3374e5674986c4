// Stand-in for the vendor's BluetoothMode: which Bluetooth LE roles the phone plays towards readers.
package com.assaabloy.mobilekeys.api.ble

enum class BluetoothMode(val central: Boolean, val peripheral: Boolean) {
    CENTRAL(true, false),
    PERIPHERAL(false, true),
    DUAL(true, true)
}
