/*
 * Runs a GATT link to a reader. connect wraps this object in a ClientGattCallback and lets the
 * subclass open the link. A connected, successful state starts service discovery, and discovery
 * turns on notifications for the kind's characteristic by writing its CCCD descriptor.
 * onNotificationsSet turns success into listener.onReady. The shared gatt and characteristic
 * fields are filled along this path and cleared on any disconnect or error.
 */
package app.keys

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/** A GATT client to a reader: finds the APDU characteristic, turns its notifications on and carries APDUs. */
abstract class GattConnectorBase(
    protected val context: Context,
    private val scanner: BluetoothScanner,
    private val uuids: Map<Int, UuidPair>,
    private val listener: GattListener,
    protected val connectionOptions: ConnectionOptions,
    private val kind: ConnectionOptions.DeviceKind
) : GattClient {
    /**
     * Null until the subclass opens a link, and null again once the link is closed.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Set only after discovery finds both the characteristic and its CCCD descriptor, so send has
     * nothing to write to before then.
     */
    private var characteristic: BluetoothGattCharacteristic? = null

    fun context(): Context = context

    fun options(): ConnectionOptions = connectionOptions

    abstract fun connect(device: BluetoothDevice, callback: ClientGattCallback): BluetoothGatt?

    override fun connect(device: BluetoothDevice) {
        // A null result means no link was opened, so the listener hears onDisconnected at once.
        gatt = connect(device, ClientGattCallback(scanner, this))
        if (gatt == null) listener.onDisconnected()
    }

    override fun send(data: ByteArray) {
        // Before discovery, or after a disconnect has cleared the field, the data is dropped
        // without an error.
        val target = characteristic ?: return
        target.value = data
        gatt?.writeCharacteristic(target)
    }

    override fun disconnect() {
        // Runs the disconnected path right away: the link is closed, both fields are cleared and
        // the listener is told. Without a link, nothing happens.
        gatt?.let { it.disconnect(); onConnectionState(it, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED) }
    }

    open fun onConnectionState(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            gatt.discoverServices()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            gatt.close()
            this.gatt = null
            characteristic = null
            listener.onDisconnected()
        }
    }

    fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val pair = uuids[kind.id]
        val found = pair?.let { gatt.getService(it.service)?.getCharacteristic(it.characteristic) }
        val descriptor = found?.getDescriptor(ConnectionSettings.CCCD)
        // The link is ended if discovery failed, if the kind has no UUID pair, or if the
        // characteristic or its CCCD descriptor is missing.
        if (status != BluetoothGatt.GATT_SUCCESS || descriptor == null) {
            gatt.disconnect()
            return
        }
        characteristic = found
        // Notifications are enabled locally here, and the CCCD write enables them on the reader's
        // side.
        gatt.setCharacteristicNotification(found, true)
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(descriptor)
    }

    fun onNotificationsSet(status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) listener.onReady() else disconnect()
    }

    fun onReceived(data: ByteArray) {
        listener.onReceived(data)
    }
}
