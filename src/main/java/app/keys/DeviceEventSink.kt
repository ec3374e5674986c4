package app.keys

/** Told by the central role when its scan has to be started again. */
interface DeviceEventSink {
    fun restartCentral()
}
