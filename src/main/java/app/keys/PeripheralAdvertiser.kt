/*
 * Advertises one service UUID so that readers can connect to the phone, and keeps the advertiser
 * so that stop can end the advertising.
 */
package app.keys

import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.ParcelUuid
import java.util.UUID

/** Advertises the reader service so that readers connect to the phone. */
class PeripheralAdvertiser {
    /**
     * Non-null only between a successful start and stop.
     */
    private var advertiser: BluetoothLeAdvertiser? = null
    /**
     * The same callback instance starts and stops advertising, so it is kept as a field. It
     * overrides nothing.
     */
    private val callback = object : AdvertiseCallback() {}

    /** Returns false when the device cannot advertise. */
    fun start(context: Context, service: UUID): Boolean {
        // Returns false if there is no Bluetooth manager, adapter or LE advertiser.
        val leAdvertiser = context.getSystemService(BluetoothManager::class.java)?.adapter?.bluetoothLeAdvertiser ?: return false
        // Low-latency, connectable advertising lets readers find the phone quickly and open a GATT
        // link to it.
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(true)
            .build()
        leAdvertiser.startAdvertising(settings, AdvertiseData.Builder().addServiceUuid(ParcelUuid(service)).build(), callback)
        advertiser = leAdvertiser
        return true
    }

    fun stop() {
        // Without a start first, this does nothing. Clearing the field makes a second stop do
        // nothing too.
        advertiser?.stopAdvertising(callback)
        advertiser = null
    }
}
