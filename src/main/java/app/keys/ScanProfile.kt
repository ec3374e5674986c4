/*
 * Keeps a sliding window of one device's latest RSSI readings, oldest first, never longer than
 * capacity.
 */
package app.keys

import android.bluetooth.BluetoothDevice

/** The recent scan samples of one device. */
class ScanProfile(private val device: BluetoothDevice, private val capacity: Int) {
    private val samples = ArrayDeque<Int>()

    fun device(): BluetoothDevice = device

    fun add(rssi: Int) {
        samples.addLast(rssi)
        // With capacity 4, adding a fifth sample drops the first; a capacity of 0 leaves the
        // window empty after each add.
        if (samples.size > capacity) samples.removeFirst()
    }

    fun samples(): List<Int> = samples.toList()

    /**
     * The new profile gets its own deque, so later adds to either one don't reach the other.
     */
    fun copy(): ScanProfile = ScanProfile(device, capacity).also { it.samples.addAll(samples) }
}
