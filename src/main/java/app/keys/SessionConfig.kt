package app.keys

import com.assaabloy.mobilekeys.api.MobileKeysCallback

/** The checks a reader session runs, the settings it is made with and the host app's callback (if any). */
class SessionConfig(
    val checks: List<ConnectionCheck>,
    val settings: ReaderSettings,
    val callback: MobileKeysCallback? = null
)
