package app.keys

import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

interface SessionFactory {
    fun createSession(): SessionConfig

    fun createSessionWithContext(
        mobileKeysCallback: MobileKeysCallback,
        bluetoothState: SessionState,
        readerEventDispatcher: ReaderEvents,
        readerInstanceStore: DeviceInfo,
        finishScheduledOperation: Queue<Message>,
        initialSession: List<ApplicationProperty>
    ): SessionConfig
}
