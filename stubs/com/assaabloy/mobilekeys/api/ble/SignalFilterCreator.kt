// Stand-in for the vendor's SignalFilterCreator: makes the signal-strength filter kept for each reader.
package com.assaabloy.mobilekeys.api.ble

fun interface SignalFilterCreator {
    fun createFilter(name: String): Filter

    /** Turns the recent RSSI samples of a reader into one value. */
    fun interface Filter {
        fun apply(samples: List<Int>): Int
    }
}
