package app.keys

import android.content.Context
import android.os.Build

/** The GATT client for this platform: Android 8 and up, 6 and up, or the legacy one. */
internal class LollipopGattClient(
    context: Context,
    scanner: BluetoothScanner,
    delegate: ClientDelegate,
    options: GattOptions
) : GattClient by when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
        GattConnector(context, scanner, options.uuids, delegate, options.connection, options.kind)
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
        GattClientApi23(context, scanner, options.uuids, delegate, options.connection, options.kind)
    else -> LegacyGattClient(context, scanner, options.uuids, delegate, options.connection, options.kind)
}
