package com.assaabloy.mobilekeys.api.ble

/** A reader seen over Bluetooth LE. */
interface Reader {
    /** Filtered signal strength in dBm. */
    val rssi: Int
}
