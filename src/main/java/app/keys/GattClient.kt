package app.keys

import android.bluetooth.BluetoothDevice

interface GattClient {
    fun connect(device: BluetoothDevice)

    /** Writes an APDU response to the reader. */
    fun send(data: ByteArray)

    fun disconnect()
}
