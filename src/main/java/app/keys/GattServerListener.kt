package app.keys

import android.bluetooth.BluetoothDevice

/** Told by [GattServerCallback], on the scan session's thread, what a reader does on the GATT server. */
interface GattServerListener {
    fun onConnected(device: BluetoothDevice)
    fun onDisconnected(device: BluetoothDevice)
    fun onMtuChanged(device: BluetoothDevice, mtu: Int)
    fun onNotificationEnabled(device: BluetoothDevice)
    fun onNotificationSent(device: BluetoothDevice)
    fun onNotificationDisabled(device: BluetoothDevice)
    fun onCharacteristicWrite(device: BluetoothDevice, value: ByteArray)
}
