package app.keys

import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

/** The side of a reader link (NFC service, network reader) that a reader session reports to. */
interface ReaderConnectionListener {
    fun getConnectionConfig(): ReaderConfig

    fun getLogger(): Logger

    val appIdentifier: String

    fun createConnectedEvent(): Any

    fun createDisconnectedEvent(): Any

    fun createInfoEvent(statusWord: StatusWord): Any?

    /** Runs [pump] on the thread where this link wants its events delivered. */
    fun handleSessionEvent(pump: EventPump)
}
