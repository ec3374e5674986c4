/*
 * Builds SessionConfig objects that share the stored reader settings. The plain variant uses three
 * context-based checkers. The context-aware variant uses only a ConnectionChecker over the device
 * info, and it is the only one that passes the callback.
 */
package app.keys

import android.content.Context
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import java.util.Queue

class ReaderSessionFactory(
    private val context: Context,
    private val config: ReaderSettings
) : SessionFactory {

    override fun createSession(): SessionConfig =
        SessionConfig(
            listOf(
                PrefsStore(context),
                StatusCheck(context),
                SettingsStatusChecker(context)
            ), config
        )

    override fun createSessionWithContext(
        mobileKeysCallback: MobileKeysCallback,
        bluetoothState: SessionState,
        readerEventDispatcher: ReaderEvents,
        deviceInfo: DeviceInfo,
        scheduledOperations: Queue<Message>,
        applicationProperties: List<ApplicationProperty>
    ): SessionConfig = SessionConfig(listOf(ConnectionChecker(deviceInfo)), config, mobileKeysCallback)
}
