/*
 * Presents one scanned Bluetooth LE device as a Reader whose signal strength comes from passing
 * its profile's sample window through the filter.
 */
package app.keys

import android.bluetooth.BluetoothDevice
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

class ScannedReader(
    val name: String,
    val device: BluetoothDevice,
    private val profile: ScanProfile,
    private val filter: SignalFilterCreator.Filter
) : Reader {
    /**
     * Computed again on every read, so it follows each new sample added to the profile.
     */
    override val rssi: Int
        get() = filter.apply(profile.samples())

    /** A copy that later scans don't change. */
    fun snapshot(): ScannedReader = ScannedReader(name, device, profile.copy(), filter)
}
