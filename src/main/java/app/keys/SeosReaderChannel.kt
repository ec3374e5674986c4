/*
 * Presents a MobileKeys reader session as a card channel. openSession opens the session once.
 * transmitApdu then parses each command, answers select-AID itself and hands other commands to the
 * session. activate and processApdu expose these calls through the channel interfaces and turn
 * ReaderException into SeosRuntimeException.
 */
package app.keys

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants
import java.io.Closeable
import org.slf4j.LoggerFactory

class SeosReaderChannel(private val mobileKeys: MobileKeys) : CardChannel, SessionChannel, Closeable {
    private val logger = LoggerFactory.getLogger(SeosReaderChannel::class.java)
    private var session: ReaderSession? = null
    /**
     * This is set only after a session opens successfully and is never cleared, so openSession
     * does nothing on later calls, even after closeSession.
     */
    private var opened = false

    /**
     * This is true only when a session was opened at some point but is not open now.
     */
    override val needsReopen: Boolean
        get() = !isSessionOpen && opened

    override val isSessionOpen: Boolean
        get() = session?.isSessionOpen() ?: false

    override val capabilities: Int
        get() = 0

    override val description: String?
        get() = null

    @Throws(ReaderException::class)
    fun transmitApdu(apdu: ByteArray): Response {
        // Message text is built but not logged.
        StringBuilder(StringDecoder.decode("", '\u00bc', '\u00d8', '\u0002')).append(HexUtils.toHex(apdu))
        val currentSession = session
        // If openSession has not run yet, there is no session, and a ReaderException with
        // FILE_NOT_FOUND is thrown.
        if (currentSession == null) {
            throw ReaderException(StringDecoder.decodeCompact("", '`', '\u0005'), StatusWord.FILE_NOT_FOUND)
        }
        try {
            val command = ApduCommand.parse(apdu)
            val result = if (command.isSelectAid) {
                val aidBytes = command.getData()
                // A select of an AID that SeosAidUtils rejects is answered locally with
                // FILE_NOT_FOUND and never reaches the session.
                if (!SeosAidUtils.isSeosAid(aidBytes)) {
                    HexUtils.toHex(aidBytes)
                    return Response(StatusWord.FILE_NOT_FOUND.toBytes(), StatusWord.FILE_NOT_FOUND)
                }
                // An accepted AID is forwarded as the fixed Seos applet AID. On NO_ERROR the reply
                // is rebuilt from the AID the caller asked for; any other reply from the session
                // is passed on unchanged.
                val response = currentSession.process(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()))
                if (response.status() == StatusWord.NO_ERROR) {
                    SeosAidUtils.buildSelectResponse(aidBytes)
                } else {
                    response
                }
            } else {
                currentSession.process(command)
            }
            StringBuilder(StringDecoder.decode("", '\u0019', 'A', '\u0003')).append(result.toHexString())
            val bytes = result.toBytes()
            return Response(bytes, result.status())
        } catch (e: RuntimeException) {
            HexUtils.toHex(apdu)
            return Response(StatusWord.WRONG_LENGTH.toBytes(), StatusWord.WRONG_LENGTH)
        }
    }

    @Throws(ReaderException::class)
    fun openSession() {
        if (opened) {
            return
        }
        try {
            session = mobileKeys.openReaderSession()
            opened = true
        } catch (e: MobileKeysException) {
            throw ReaderException(StringDecoder.decodeCompact("", ')', '\u0002'), e, StatusWord.UNKNOWN)
        } catch (e: RuntimeException) {
            throw ReaderException(StringDecoder.decodeCompact("", '\u000f', '\u0005'), e, StatusWord.UNKNOWN)
        }
    }

    fun closeSession() {
        session?.close()
    }

    override fun activate(): ByteArray? {
        try {
            openSession()
            return null
        } catch (e: ReaderException) {
            throw SeosRuntimeException(e.message)
        }
    }

    override fun close() {
        closeSession()
    }

    override fun processApdu(request: ByteArray): ByteArray {
        try {
            return transmitApdu(request).bytes
        } catch (e: ReaderException) {
            throw SeosRuntimeException(e.message)
        }
    }

    fun scheduleReadback() {
        mobileKeys.scheduleReadback()
    }

    /**
     * Each call returns a new channel on the same MobileKeys, with its own session state that has
     * not been opened.
     */
    override fun createChannel(): CardChannel {
        return SeosReaderChannel(mobileKeys)
    }

    class Response(val bytes: ByteArray, val status: StatusWord)
}
