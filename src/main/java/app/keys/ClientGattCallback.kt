/*
 * Four platform callbacks are relayed to a GattConnectorBase: connection changes, service
 * discovery, descriptor writes (taken as notification setup) and characteristic changes (taken as
 * received data).
 */
package app.keys

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

/** Hands the GATT callbacks, which come on a binder thread, to the scan session's thread. */
open class ClientGattCallback(
    private val scanner: BluetoothScanner,
    private val client: GattConnectorBase
) : BluetoothGattCallback() {

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        scanner.post(Runnable { client.onConnectionState(gatt, status, newState) })
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        scanner.post(Runnable { client.onServicesDiscovered(gatt, status) })
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        // Any descriptor write is reported as the notification setup, and only its status is
        // passed on.
        scanner.post(Runnable { client.onNotificationsSet(status) })
    }

    @Deprecated("Called by the platform's newer form too")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // The value is read here, before posting, so that the task carries this notification's
        // bytes; a null value is dropped.
        val value = characteristic.value ?: return
        scanner.post(Runnable { client.onReceived(value) })
    }
}
