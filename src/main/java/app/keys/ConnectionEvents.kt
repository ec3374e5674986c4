/*
 * Builds HCE connection events around a new ReaderConnection for a link that opened, closed, or
 * reported info.
 */
package app.keys

import com.assaabloy.mobilekeys.api.ReaderConnectionEventType
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent

/**
 * Opened events carry -1 as the reason and no info type.
 */
fun openedEvent(): HceConnectionEvent =
        HceConnectionEvent(ReaderConnection(), ReaderConnectionEventType.OPENED, -1, ReaderConnectionInfoType.INFO_NO_INFO)

/**
 * The reason is passed through unchanged, such as the stored HCE deactivation reason.
 */
fun closedEvent(reason: Int): HceConnectionEvent =
        HceConnectionEvent(ReaderConnection(), ReaderConnectionEventType.CLOSED, reason, ReaderConnectionInfoType.INFO_NO_INFO)

fun infoEvent(type: ReaderConnectionInfoType): HceConnectionEvent =
        HceConnectionEvent(ReaderConnection(), ReaderConnectionEventType.INFO, -1, type)
