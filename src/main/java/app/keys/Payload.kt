package app.keys

/** Bytes of a given [type]. */
interface Payload {
    enum class Type { COMMAND, RESPONSE }

    val data: ByteArray
    val type: Type
}
