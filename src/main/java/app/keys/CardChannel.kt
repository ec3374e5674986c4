package app.keys

/** A channel that carries APDUs to a card. */
interface CardChannel {
    val capabilities: Int
    val description: String?

    /** Opens the channel; returns the answer to reset, if any. */
    fun activate(): ByteArray?

    fun processApdu(request: ByteArray): ByteArray
}
