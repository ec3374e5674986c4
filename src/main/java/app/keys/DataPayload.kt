/*
 * Carries a byte array and its Payload.Type as an open Payload implementation with no behaviour of
 * its own.
 */
package app.keys

internal open class DataPayload(
    override val data: ByteArray,
    override val type: Payload.Type
) : Payload
