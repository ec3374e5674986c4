/*
 * Host card emulation service that passes APDUs from an NFC reader to a reader session and reports
 * connection events through the listener hooks. On creation it opens a session only if NFC is
 * allowed and it acquires the shared session lease. Each command is then answered only while this
 * instance still owns the lease. Deactivation records the reason for the disconnected event, then
 * releases the lease with a timeout and closes the session when the release succeeds.
 */
package app.keys

import android.annotation.TargetApi
import android.nfc.cardemulation.HostApduService
import android.os.Build.VERSION_CODES.KITKAT
import android.os.Bundle
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(KITKAT)
open class ReaderHceService : HostApduService(), ReaderConnectionListener {

    private val logger = LoggerFactory.getLogger(ReaderHceService::class.java)!!

    /**
     * Reason that the HCE link was deactivated.
     * Used when generating the disconnected event.
     */
    private var deactivationReason: Int = -1

    /**
     * Assigned only in onCreate after the lease is acquired; later uses are gated by the lease
     * checks.
     */
    private lateinit var readerSession: ReaderSession

    override fun getConnectionConfig(): ReaderConfig =
            ReaderConfig.fromContext(this)

    override fun getLogger(): Logger =
            logger

    /**
     * Open so a subclass can supply its own MobileKeys instance.
     */
    open val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys

    open val nfcParameters: NfcParameters
        get() = MobileKeysApi
                .getInstance()
                .readerConnectionController
                .nfcParameters

    /**
     * Delay in milliseconds, [INITIAL_DELAY_MS] unless overridden.
     */
    open val delayMs = INITIAL_DELAY_MS

    override fun onCreate() {
        super.onCreate()
        // NFC is checked first, so the lease is never taken when NFC is unavailable and screen-off
        // attempts are disabled.
        if (isNfcAllowed && sessionManager.tryAcquire(this)) {
            readerSession = createReaderSession()
        }
    }

    /**
     * True when NFC is available, or when the NFC parameters allow attempts with the screen off.
     */
    open val isNfcAllowed
        get() = NfcSupport.isAvailable(applicationContext) || isNfcScreenOffAllowed

    private val isNfcScreenOffAllowed: Boolean
        get() = nfcParameters.attemptNfcWithScreenOff()

    /**
     * Implementation of {@link HostApduService}
     */
    override fun processCommandApdu(apdu: ByteArray, extras: Bundle?): ByteArray? =
            if (sessionManager.isOwnedBy(this) && isNfcAllowed)
                /**
                 * Parses the raw bytes into an ApduCommand, lets the session answer it and
                 * serialises the response; null means no immediate response is sent.
                 */
                readerSession
                        .process(ApduCommand.parse(apdu))
                        .toBytes()
            else
                null

    /**
     * Implementation of {@link HostApduService}
     */
    override fun onDeactivated(reason: Int) {
        // Stored before the release so a disconnected event built afterwards reports this reason.
        deactivationReason = reason
        // The session is closed only when the lease release with the two-second timeout succeeds.
        if (sessionManager.release(this, DEACTIVATION_TIMEOUT_MS)) {
            readerSession.close()
        }
    }

    override val appIdentifier: String get() = StringDecoder.decodeString("", '\u00dd', '\u0005')

    override fun createConnectedEvent(): Any =
            openedEvent()

    override fun createDisconnectedEvent(): Any =
            closedEvent(deactivationReason)

    override fun createInfoEvent(statusWord: StatusWord): Any? =
            infoEvent(ReaderConnectionInfoType.fromStatusWord(statusWord))

    override fun handleSessionEvent(pump: EventPump) {
        pump.dispatch()
    }

    /**
     * The cast requires mobileKeys to be a MobileKeysImpl, otherwise it throws ClassCastException.
     */
    private val sessionManager: TimedLease
        get() = (mobileKeys as MobileKeysImpl).sessionLease

    open fun createReaderSession(): ReaderSession =
        mobileKeys.openReaderSession(this)

    companion object {

        /**
         * Default value of [delayMs].
         */
        private const val INITIAL_DELAY_MS = 500L

        /**
         * Timeout handed to the session lease when the HCE link is deactivated.
         */
        private const val DEACTIVATION_TIMEOUT_MS = 2_000L

    }

}
