package app.keys

import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import java.util.UUID

/** Settings of a Bluetooth LE reader link: auto-connect and the GATT UUIDs per device kind. */
class ConnectionSettings(
    val autoConnect: Boolean,
    val uuids: Map<Int, UuidPair> = DEFAULT_UUIDS
) {
    companion object {
        /** The project's own service and APDU characteristic. */
        @JvmField
        val DEFAULT_UUIDS: Map<Int, UuidPair> = mapOf(
            ConnectionOptions.DeviceKind.READER.id to UuidPair(
                UUID.nameUUIDFromBytes("app.keys.ble.service".toByteArray()),
                UUID.nameUUIDFromBytes("app.keys.ble.apdu".toByteArray())
            )
        )

        /** Client Characteristic Configuration descriptor, which turns notifications on. */
        @JvmField
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
