package app.keys

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.util.SeosConstants
import java.util.concurrent.atomic.AtomicBoolean

class MobileKeysImpl : MobileKeys, KeysAdapter {

    /** Held by the service that owns the NFC link. */
    val sessionLease = TimedLease()

    override var readerEventListener: ReaderEventListener? = null

    /** The secure element: each reader session opens it and closes it; its pages stay in its ChunkHolder in between. */
    val connection: SecureElementConnection by lazy { SecureElementConnections.createConnection() }

    override fun openReaderSession(): ReaderSession {
        openConnection()
        return object : ReaderSession {
            private val closed = AtomicBoolean()
            override fun process(command: ApduCommand): ApduResult = connection.send(command)
            override fun isSessionOpen() = connection.isConnectionOpen
            override fun close() { if (closed.compareAndSet(false, true)) connection.close() }
        }
    }

    /** Reads the open storage's pages back at once: closing stores them, opening installs them again. */
    override fun scheduleReadback() {
        if (connection.isConnectionOpen) {
            connection.close()
            openConnection()
        }
    }

    private fun openConnection() {
        connection.open()
        connection.select(SeosConstants.getSeosAppletAid())
    }
}
