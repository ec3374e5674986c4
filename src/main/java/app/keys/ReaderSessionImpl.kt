/*
 * Forwards APDU commands to a lazily opened Seos reader channel and reports connection and status
 * events to the callbacks through an event pump started at construction. Failed commands never
 * throw; they return a result holding only a status word and post an info event.
 */
package app.keys

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord

class ReaderSessionImpl(
    keys: MobileKeys,
    private val callbacks: ReaderConnectionListener
) : ReaderSession {

    /**
     * The channel opens its session on first access, so calling isSessionOpen or close before any
     * process call will open it.
     */
    private val coreLazy = lazy {
        SeosReaderChannel(keys).apply { openSession() }
    }

    private val core: SeosReaderChannel
        get() = coreLazy.value

    private val dispatcher: EventPump

    init {
        // The cast throws ClassCastException unless keys is a KeysAdapter.
        val listener = (keys as KeysAdapter).eventListener()
        dispatcher = EventPump(listener).apply { start() }
        callbacks.handleSessionEvent(dispatcher.post(callbacks.createConnectedEvent()))
    }

    override fun process(command: ApduCommand): ApduResult {
        return try {
            val response = core.transmitApdu(command.toBytes())
            val word = response.status
            if (word != StatusWord.NO_ERROR) {
                callbacks.createInfoEvent(word)?.also {
                    callbacks.handleSessionEvent(dispatcher.post(it))
                }
            }
            ApduResult(response.bytes)
        } catch (e: Exception) {
            // Only a ReaderException supplies a status word; any other exception answers with
            // FILE_NOT_FOUND and reports UNKNOWN.
            val swExc: StatusWord? = (e as? ReaderException)?.statusWord()
            val swRes = (swExc ?: StatusWord.FILE_NOT_FOUND).toBytes()
            run {
                callbacks.createInfoEvent(swExc ?: StatusWord.UNKNOWN)
                    ?.run { callbacks.handleSessionEvent(dispatcher.post(this)) }
            }
            ApduResult(swRes)
        }
    }

    override fun close() {
        core.close()
        dispatcher.post(callbacks.createDisconnectedEvent())
        callbacks.handleSessionEvent(dispatcher)
    }

    override fun isSessionOpen(): Boolean = core.isSessionOpen
}
