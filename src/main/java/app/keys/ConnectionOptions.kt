package app.keys

import android.bluetooth.BluetoothDevice

/** How a GATT client connects to a reader. */
class ConnectionOptions(private val autoConnect: Boolean) {
    /** The kind of remote device; its [id] keys the UUID map. */
    enum class DeviceKind(val id: Int) {
        READER(1)
    }

    fun autoConnect(): Boolean = autoConnect

    fun transportFlags(): Int = BluetoothDevice.TRANSPORT_LE

    fun physicalFlags(): Int = BluetoothDevice.PHY_LE_1M_MASK
}
