package app.keys

/** Told by a GATT client what happens on its link. */
interface GattListener {
    /** Notifications are on: the reader may send APDUs. */
    fun onReady()

    /** An APDU from the reader. */
    fun onReceived(data: ByteArray)

    fun onDisconnected()
}
