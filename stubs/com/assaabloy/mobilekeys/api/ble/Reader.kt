// Stand-in for the vendor's Reader: a reader seen over Bluetooth LE.
package com.assaabloy.mobilekeys.api.ble

interface Reader {
    val name: String

    /** Filtered signal strength in dBm. */
    val rssi: Int
}
