package app.keys

/** A step in the analytics pipeline: takes the events in hand and gives back the ones to send. */
interface EventPlugin {
    fun filterEvents(events: Iterable<Event>): Iterable<Event>
}
