package app.keys

/** The thread that Bluetooth LE callbacks are handed to. */
interface BluetoothScanner {
    fun post(task: Runnable): Boolean
}
