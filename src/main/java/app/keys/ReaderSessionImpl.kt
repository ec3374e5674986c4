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

    private val coreLazy = lazy {
        SeosReaderChannel(keys).apply { openSession() }
    }

    private val core: SeosReaderChannel
        get() = coreLazy.value

    private val dispatcher: EventPump

    init {
        val listener = (keys as KeysAdapter).eventListener()
        dispatcher = EventPump(listener).apply { start() }
        callbacks.eventSink().post(callbacks.openedEvent())
    }

    override fun process(command: ApduCommand): ApduResult {
        return try {
            val response = core.transmitApdu(command.toBytes())
            val word = response.statusWord()
            if (word != StatusWord.NO_ERROR) {
                callbacks.errorEvent(word)?.also {
                    callbacks.eventSink().post(it)
                }
            }
            ApduResult(response.data())
        } catch (e: Exception) {
            val swExc: StatusWord? = (e as? ReaderException)?.statusWord()
            val swRes = (swExc ?: StatusWord.FILE_NOT_FOUND).toBytes()
            callbacks.resetState().also {
                callbacks.errorEvent(swExc ?: StatusWord.UNKNOWN)
                    ?.run { callbacks.eventSink().post(this) }
            }
            ApduResult(swRes)
        }
    }

    override fun close() {
        callbacks.resetState()
        core.close()
        callbacks.registerDispatcher(dispatcher)
        callbacks.eventSink().post(callbacks.closedEvent())
    }

    override fun isSessionOpen(): Boolean = core.isSessionOpen()
}
