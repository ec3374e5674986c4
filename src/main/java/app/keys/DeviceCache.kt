/*
 * Each scan result is handled in a task posted to the BluetoothScanner. The task adds the RSSI to
 * that address's ScanProfile and creates the address's device only once, from that profile. It
 * reports a copy of the device when the device's rssi meets the configured threshold.
 */
package app.keys

import android.bluetooth.le.ScanResult
import com.assaabloy.mobilekeys.api.ble.Reader

/** Keeps one device per scanned address and reports those whose filtered signal reaches the threshold. */
abstract class DeviceCache<T : Reader>(
    private val config: ScanConfig,
    private val scanner: BluetoothScanner,
    private val listener: DeviceListener,
    @Suppress("UNUSED_PARAMETER") eventSink: DeviceEventSink
) {
    private val profiles = HashMap<String, ScanProfile>()
    private val devices = HashMap<String, T>()

    abstract fun createDevice(name: String, profile: ScanProfile): T

    abstract fun copyDevice(reader: T): T

    fun onScanResult(result: ScanResult) {
        scanner.post(Runnable {
            val name = result.device.address
            // The profile outlives single results, so samples from the same address build up
            // across scans.
            val profile = profiles.getOrPut(name) { ScanProfile(result.device, config.sampleCount) }
            profile.add(result.rssi)
            val device = devices.getOrPut(name) { createDevice(name, profile) }
            if (device.rssi >= config.rssiThreshold) {
                listener.onDeviceFound(copyDevice(device))
            }
        })
    }
}
