package app.keys

/** Keeps the storage pages of a secure-element connection between its sessions, in memory. */
class ChunkHolder : SessionCallbacks {
    private var chunks: Array<ByteArray> = emptyArray()

    /** Set by [reset] while a session is open: that session's pages are not stored when it closes. */
    private var removed = false

    /** The pages stored last, to install the storage from. */
    override fun loadChunks(): KeyData {
        removed = false
        return KeyData(chunks, ByteArray(0))
    }

    override fun persistChunks(buffers: Array<ByteArray>): Boolean {
        if (!removed) {
            chunks = buffers
        }
        return true
    }

    override fun reset() {
        chunks = emptyArray()
        removed = true
    }
}
