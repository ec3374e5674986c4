/*
 * Opens GATT client connections on Android M and later, reusing the connection logic of
 * GattConnectorBase and overriding only the connect call.
 */
package app.keys

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.M)
internal open class GattClientApi23(
    context: Context,
    scanner: BluetoothScanner,
    resolver: Map<Int, UuidPair>,
    listener: GattListener,
    options: ConnectionOptions,
    kind: ConnectionOptions.DeviceKind
) : GattConnectorBase(context, scanner, resolver, listener, options, kind) {

    /**
     * Uses the connectGatt overload with a transport argument, added in API 23, and passes
     * autoConnect and the transport flags from the connection options.
     */
    override fun connect(device: BluetoothDevice, callback: ClientGattCallback): BluetoothGatt? {
        return device.connectGatt(context(), options().autoConnect(), callback, options().transportFlags())
    }

}
