/*
 * GATT client for KitKat-era devices. It connects without a transport argument, then calls an
 * extra no-argument method on the new connection by reflection. It turns off reconnection, ignores
 * GATT state changes and logs statuses as warnings.
 */
package app.keys

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.KITKAT)
internal open class LegacyGattClient(
    context: Context,
    scanner: BluetoothScanner,
    resolver: Map<Int, UuidPair>,
    listener: GattListener,
    options: ConnectionOptions,
    currentKind: ConnectionOptions.DeviceKind
) : LegacyGattBase(context, scanner, resolver, listener, options, currentKind) {

    private val log: Logger = LoggerFactory.getLogger(LegacyGattClient::class.java)


    /**
     * Always false, so this client reports no need to reconnect for any connection.
     */
    override fun isReconnectNeeded(gatt: BluetoothGatt): Boolean = false

    override fun connect(device: BluetoothDevice, callback: ClientGattCallback): BluetoothGatt? {
        val gatt = device.connectGatt(context(), options().autoConnect(), callback)
        // Runs right after connectGatt, so the reflective call acts on the newly created
        // connection before it is returned to the caller.
        invokeGattMethod(gatt)
        return gatt
    }

    private fun invokeGattMethod(gatt: BluetoothGatt) {
        try {
            // Invokes a method on the GATT object by reflection
            gatt.javaClass.getMethod(StringDecoder.decodeWithKey("", 69.toChar(), 208.toChar(), 3.toChar())).invoke(gatt)
        } catch (e: Exception) {
            // Failures are ignored
        }

    }

    override fun onGattStateChanged(gatt: BluetoothGatt, status: Int) {
    }

    override fun logStatus(status: Int) {
        // The message is a decoded prefix, then the status, then a closing parenthesis; for
        // example, status 133 ends in "133)".
        log.warn(StringBuilder(StringDecoder.decodeWithKey("", 210.toChar(), 169.toChar(), 0.toChar())).append(status).append(')').toString())
    }
}
