package app.keys

/** A channel whose card session can close under it and be opened again on a new channel. */
interface SessionChannel {
    val isSessionOpen: Boolean
    val needsReopen: Boolean

    fun createChannel(): CardChannel
}
