/*
 * Opens a GATT client connection with the five-argument connectGatt available from Android O,
 * which adds a transport and a preferred PHY to the older call; autoConnect, transport and PHY all
 * come from the connection options given at construction.
 */
package app.keys

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.O)
internal class GattConnector(
    context: Context,
    bluetoothScanner: BluetoothScanner,
    uuidMap: Map<Int, UuidPair>,
    listener: GattListener,
    connectionOptions: ConnectionOptions,
    deviceKind: ConnectionOptions.DeviceKind
) : GattClientApi23(context, bluetoothScanner, uuidMap, listener, connectionOptions, deviceKind) {
    override fun connect(
        device: BluetoothDevice,
        callback: ClientGattCallback
    ): BluetoothGatt? {
        // May return null, which is passed straight to the caller; the callback receives every
        // later client event for this connection.
        return device.connectGatt(
            context, connectionOptions.autoConnect(), callback,
            connectionOptions.transportFlags(), connectionOptions.physicalFlags()
        )
    }
}
