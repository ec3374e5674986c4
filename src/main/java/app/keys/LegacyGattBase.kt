/*
 * A GATT client for platforms before Android 6. It can reconnect a link that dropped with an
 * error. Subclasses say whether to reconnect, watch every state change and log error statuses.
 */
package app.keys

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/** A GATT client for platforms before Android 6, which may reconnect a link that dropped with an error. */
abstract class LegacyGattBase(
    context: Context,
    scanner: BluetoothScanner,
    uuids: Map<Int, UuidPair>,
    listener: GattListener,
    options: ConnectionOptions,
    kind: ConnectionOptions.DeviceKind
) : GattConnectorBase(context, scanner, uuids, listener, options, kind) {

    abstract fun isReconnectNeeded(gatt: BluetoothGatt): Boolean

    abstract fun onGattStateChanged(gatt: BluetoothGatt, status: Int)

    abstract fun logStatus(status: Int)

    override fun onConnectionState(gatt: BluetoothGatt, status: Int, newState: Int) {
        // The subclass sees every change first, before any reconnect or close.
        onGattStateChanged(gatt, status)
        if (status != BluetoothGatt.GATT_SUCCESS) {
            logStatus(status)
            // On an error disconnect, when the subclass asks for a reconnect and gatt.connect()
            // starts it, the base handling is skipped. The link is then neither closed nor
            // reported lost. Otherwise the base closes it.
            if (newState == BluetoothProfile.STATE_DISCONNECTED && isReconnectNeeded(gatt) && gatt.connect()) {
                return
            }
        }
        super.onConnectionState(gatt, status, newState)
    }
}
