/*
 * Picks the GATT client implementation for the running Android version and throws an exception on
 * versions below Lollipop.
 */
package app.keys

import android.content.Context
import android.os.Build
import java.util.NoSuchElementException

internal class GattClientFactory {

    companion object {
        @JvmStatic
        fun create(
            context: Context,
            scanner: BluetoothScanner,
            delegate: ClientDelegate,
            options: GattOptions
        ): GattClient {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LollipopGattClient(context, scanner, delegate, options)
            } else {
                // Below Lollipop, scans the public VERSION_CODES fields for one whose value equals
                // the current SDK level, for example 19 matches KITKAT. It throws with the first
                // matching field's name appended to a decoded message.
                val codes = Build.VERSION_CODES::class.java.fields
                for (code in codes) {
                    if (code.getInt(null) == Build.VERSION.SDK_INT) {
                        val name = code.name
                        throw IllegalStateException(StringBuilder(StringDecoder.decodeString("", 235.toChar(), 3.toChar())).append(name).toString())
                    }
                }
                // Reached only when no VERSION_CODES field matches the SDK level.
                throw NoSuchElementException(StringDecoder.decodeWithKey("", 162.toChar(), 8.toChar(), 2.toChar()))
            }
        }
    }
}
