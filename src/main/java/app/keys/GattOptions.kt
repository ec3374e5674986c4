/*
 * Bundles the UUID table, connection options and device kind for a GATT client.
 */
package app.keys

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

class GattOptions(
    val uuids: Map<Int, UuidPair>,
    val connection: ConnectionOptions,
    val kind: ConnectionOptions.DeviceKind
)
