package app.keys

import android.os.SystemClock
import org.slf4j.Logger

/**
 * Holds back the latest [StartEvent] in [pendingEvent]. The held event is released when a newer [StartEvent]
 * replaces it, when a following [CancelEvent] completes it, or as it is by the next [filterEvents] after
 * [timeoutMillis] have passed. A [CancelEvent] without a pending event is dropped.
 */
internal class PendingEventPlugin(
    val timeoutMillis: Int = 5000
) : EventPlugin {
    var pendingEvent: Pair<Long, StartEvent>? = null    // (elapsedRealtime, pendingEvent)

    val logger: Logger = loggerFor()

    override fun filterEvents(events: Iterable<Event>): Iterable<Event> {
        val result = ArrayList<Event>()

        for (event in events) {
            processEvent(event)?.run(result::add)
        }

        return pendingEvent?.takeIf(::isExpired)?.run {
            pendingEvent = null
            result + second
        } ?: result
    }

    private fun processEvent(event: Event) = when (event) {
        is StartEvent -> replacePendingEvent(event)
        is CancelEvent -> handleCancelEvent(event)
        else -> event
    }

    private fun replacePendingEvent(event: StartEvent) = pendingEvent?.second
        .also {
            // The message is built but not logged
            it?.let {
                "${StringDecoder.decode("", '\u00d7', '\u00f3', '\u0001')}${it.simpleName}" +
                        StringDecoder.decode("", '\u00ae', '\u00f0', '\u0000')
            }
            pendingEvent = SystemClock.elapsedRealtime() to event
        }

    private fun handleCancelEvent(event: CancelEvent) = pendingEvent?.second?.let {
        pendingEvent = null

        it.copy(eventId = event.eventId, timestamp = event.timestamp)
    } ?: run {
        // The message is built but not logged
        "${event.simpleName}${StringDecoder.decode("", '\u007f', '\u0001')}"
        null
    }

    private fun isExpired(pair: Pair<Long, Event>) =
        SystemClock.elapsedRealtime() > pair.first + timeoutMillis
}
