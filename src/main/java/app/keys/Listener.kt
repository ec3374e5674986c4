package app.keys

/** Told of the events of a migration. */
fun interface Listener {
    fun onEvent(event: Event)
}
