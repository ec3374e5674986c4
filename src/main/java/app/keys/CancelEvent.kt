/*
 * An analytics CANCEL event whose properties are the event id and timestamp.
 */
package app.keys

data class CancelEvent(val eventId: String, val timestamp: Long) :
    Event(Type.CANCEL, "eventId" to eventId, "timestamp" to timestamp)
