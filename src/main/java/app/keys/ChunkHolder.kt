package app.keys

/** Keeps the storage pages of a secure-element connection between its sessions, in memory. */
class ChunkHolder : SessionCallbacks {
    private var chunks: Array<ByteArray> = emptyArray()

    /** The pages stored last, to install the storage from. */
    override fun openSender(): KeyData = KeyData(chunks, ByteArray(0))

    override fun persistChunks(buffers: Array<ByteArray>): Boolean {
        chunks = buffers
        return true
    }

    override fun reset() {
        chunks = emptyArray()
    }
}
