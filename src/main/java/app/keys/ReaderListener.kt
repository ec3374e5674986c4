package app.keys

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** The listener of a network reader link named [appIdentifier]; its events are delivered on the calling thread. */
class ReaderListener(override val appIdentifier: String, private val config: ReaderConfig) : ReaderConnectionListener {
    private val logger = LoggerFactory.getLogger(ReaderListener::class.java)

    override fun getConnectionConfig() = config

    override fun getLogger(): Logger = logger

    override fun createConnectedEvent(): Any = openedEvent()

    override fun createDisconnectedEvent(): Any = closedEvent(-1)

    override fun createInfoEvent(statusWord: StatusWord): Any? = infoEvent(ReaderConnectionInfoType.fromStatusWord(statusWord))

    override fun handleSessionEvent(pump: EventPump) = pump.dispatch()
}
