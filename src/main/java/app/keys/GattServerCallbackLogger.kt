/*
 * Server-side GATT callback that turns the arguments of each incoming event into readable forms.
 * Statuses and connection states become messages through GattErrors, and characteristic write
 * values become hex text. The class is open, so subclasses can extend it, override the callbacks
 * they need and call super to keep this handling.
 */
package app.keys

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.common.tools.HexUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal open class GattServerCallbackLogger : BluetoothGattServerCallback() {
    /**
     * The logger is keyed to this class explicitly, so subclasses still log under the
     * GattServerCallbackLogger name.
     */
    private val log: Logger = LoggerFactory.getLogger(GattServerCallbackLogger::class.java)

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        // newState goes through connectionStateToString, and status goes through the
        // connection-specific gattConnectionStatusToMessage. onServiceAdded and onNotificationSent
        // use the plain gattStatusToMessage instead.
        arrayOf(device.address, GattErrors.connectionStateToString(newState), GattErrors.gattConnectionStatusToMessage(status))
    }

    override fun onDescriptorReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, descriptor: BluetoothGattDescriptor) {
        arrayOf(device, requestId, offset, descriptor)
    }

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        GattErrors.gattStatusToMessage(status)
    }

    override fun onExecuteWrite(device: BluetoothDevice, requestId: Int, execute: Boolean) {
        arrayOf(device, requestId, execute)
    }

    override fun onCharacteristicReadRequest(device: BluetoothDevice, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic) {
        arrayOf(device, requestId, offset, characteristic)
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
        // The written bytes are rendered as hex here, whereas onDescriptorWriteRequest keeps the
        // raw array.
        arrayOf(
            device,
            requestId,
            characteristic,
            preparedWrite,
            responseNeeded,
            offset,
            HexUtils.toHex(value)
        )
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        GattErrors.gattStatusToMessage(status)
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
        arrayOf(
            device,
            requestId,
            descriptor,
            preparedWrite,
            responseNeeded,
            offset,
            value
        )
    }
}
