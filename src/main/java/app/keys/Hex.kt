/*
 * Extension helpers converting byte arrays to hex strings and back.
 */
package app.keys

import com.assaabloy.mobilekeys.common.tools.HexUtils

fun ByteArray.toHex() =
        HexUtils.toHex(this)

fun String.fromHex() =
        HexUtils.toBytes(this)
