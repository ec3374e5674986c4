/*
 * Receives GATT server events from the Bluetooth stack and forwards connection, MTU, notification
 * subscription, characteristic write and notification-sent events to a listener. Each forwarded
 * call is wrapped in a Runnable and handed to the scanner's post method instead of being run
 * inline; if the scanner has been collected, the weak reference yields null and the event is
 * dropped. Write requests that ask for a response are answered at once with GATT_SUCCESS through
 * the server passed to setGattServer, which must be set before such requests arrive or no response
 * goes out.
 */
package app.keys

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothProfile

import java.lang.ref.WeakReference
import java.util.Arrays

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class GattServerCallback(
    bluetoothScanner: BluetoothScanner,
    private val listener: GattServerListener
) : GattServerCallbackLogger() {
    private val logger: Logger = LoggerFactory.getLogger(GattServerCallback::class.java)
    /**
     * Held weakly so this callback does not keep the scanner alive; once it is collected every
     * post call is skipped.
     */
    private val scannerRef = WeakReference(bluetoothScanner)
    /**
     * Null until setGattServer is called; while null, sendResponse does nothing.
     */
    private var gattServer: BluetoothGattServer? = null

    fun setGattServer(gattServer: BluetoothGattServer) {
        this.gattServer = gattServer
    }

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)

        scannerRef.get()?.post(object : Runnable {
            override fun run() {
                // Only fully connected and fully disconnected states reach the listener;
                // intermediate states are ignored, and status is not checked before forwarding.
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> listener.onConnected(device)
                    BluetoothProfile.STATE_DISCONNECTED -> listener.onDisconnected(device)
                }
            }
        })
    }

    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        scannerRef.get()?.post(object : Runnable {
            override fun run() {
                logger.debug(StringDecoder.decode("", '\u00eb', '\u0004') + mtu)
                listener.onMtuChanged(device, mtu)
            }
        })
    }

    override fun onDescriptorWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        descriptor: BluetoothGattDescriptor,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray
    ) {
        super.onDescriptorWriteRequest(
            device,
            requestId,
            descriptor,
            preparedWrite,
            responseNeeded,
            offset,
            value
        )

        // Compared byte-for-byte with the standard enable and disable values; any other value,
        // such as the indication-enable value, triggers neither listener call but still gets a
        // response below.
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
            logger.debug(StringDecoder.decode("", '\u0019', '\u00ed', '\u0003') + device)

            scannerRef.get()?.post(object : Runnable {
                override fun run() {
                    listener.onNotificationEnabled(device)
                }
            })
        } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
            logger.debug(StringDecoder.decode("", '\u00c2', '\u0001') + device)

            scannerRef.get()?.post(object : Runnable {
                override fun run() {
                    listener.onNotificationDisabled(device)
                }
            })
        }

        if (responseNeeded) {
            // Stores the written bytes on the descriptor, so a later read of it returns the new
            // subscription state.
            descriptor.value = value
            sendResponse(device, requestId, value)
        }
    }

    /**
     * Always reports success at offset 0 and echoes back the bytes that were written.
     */
    private fun sendResponse(device: BluetoothDevice?, requestId: Int, value: ByteArray?) {
        gattServer?.sendResponse(
            device,
            requestId,
            BluetoothGatt.GATT_SUCCESS,
            0,  /* offset */
            value
        )
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray
    ) {
        super.onCharacteristicWriteRequest(
            device,
            requestId,
            characteristic,
            preparedWrite,
            responseNeeded,
            offset,
            value
        )

        // The listener gets the raw value as received, whether or not it is part of a prepared
        // write or starts at a nonzero offset.
        scannerRef.get()?.post(object : Runnable {
            override fun run() {
                listener.onCharacteristicWrite(device, value)
            }
        })

        if (responseNeeded) {
            sendResponse(device, requestId, value)
        }
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)

        scannerRef.get()?.post(object : Runnable {
            override fun run() {
                // A failed notification is only logged; the listener hears nothing, so it cannot
                // tell that delivery failed.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    listener.onNotificationSent(device)
                } else {
                    logger.warn("{}", status)
                }
            }
        })
    }
}
