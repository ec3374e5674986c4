/*
 * Produces the SessionConfig for a reader session, either from nothing or from the host callback,
 * Bluetooth state, event dispatcher, device info, queued messages and application properties.
 */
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
        deviceInfo: DeviceInfo,
        scheduledOperations: Queue<Message>,
        applicationProperties: List<ApplicationProperty>
    ): SessionConfig
}
