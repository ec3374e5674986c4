/*
 * Runs one Android Bluetooth LE scan at a time. start builds a filter for each reader service,
 * starts a low-latency scan, and keeps the scanner and the callback; stop ends that scan and
 * clears both. Whether a scan is running is read from the kept callback.
 */
package app.keys

import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import java.util.UUID

/** Scans with Android's Bluetooth LE scanner for devices offering one of the reader services. */
class CentralScanner {
    @Volatile
    private var scanner: BluetoothLeScanner? = null
    @Volatile
    private var callback: ScanCallback? = null

    val isScanning: Boolean
        get() = callback != null

    /** Returns false when the device has no Bluetooth LE scanner (Bluetooth off). */
    fun start(context: Context, services: Collection<UUID>, onResult: (ScanResult) -> Unit, onFailed: () -> Unit): Boolean {
        val leScanner = context.getSystemService(BluetoothManager::class.java)?.adapter?.bluetoothLeScanner ?: return false
        val scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) = onResult(result)

            override fun onScanFailed(errorCode: Int) = onFailed()
        }
        // There is one filter per UUID, and Android reports a result that matches any of the
        // filters, so a device advertising one of the services is enough.
        val filters = services.map { ScanFilter.Builder().setServiceUuid(ParcelUuid(it)).build() }
        leScanner.startScan(filters, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback)
        scanner = leScanner
        callback = scanCallback
        return true
    }

    fun stop() {
        // Stopping needs the same callback object that started the scan; with none kept, this does
        // nothing.
        callback?.let { scanner?.stopScan(it) }
        callback = null
        scanner = null
    }
}
