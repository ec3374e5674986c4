/*
 * A START event whose parameters hold its eventId and timestamp; data-class equality compares
 * those two.
 */
package app.keys

data class StartEvent(val eventId: String, val timestamp: Long) :
    Event(Type.START, "eventId" to eventId, "timestamp" to timestamp)
