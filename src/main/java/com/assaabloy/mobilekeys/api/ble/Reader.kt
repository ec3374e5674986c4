package com.assaabloy.mobilekeys.api.ble

/** A reader seen over Bluetooth LE. */
interface Reader {
    val name: String

    /** Filtered signal strength in dBm. */
    val rssi: Int
}
