package com.assaabloy.mobilekeys.api.ble

/** Makes the signal-strength filter kept for each reader. */
fun interface SignalFilterCreator {
    fun createFilter(name: String): Filter

    /** Turns the recent RSSI samples of a reader into one value. */
    fun interface Filter {
        fun apply(samples: List<Int>): Int
    }
}
