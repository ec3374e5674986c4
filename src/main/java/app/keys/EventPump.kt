package app.keys

import java.util.concurrent.ConcurrentLinkedQueue

/** Queues a session's connection events and hands them, in order, to the keys' event listener. */
class EventPump(private val listener: ReaderEventListener?) {
    private val events = ConcurrentLinkedQueue<Any>()

    @Volatile
    private var started = false

    fun start() {
        started = true
    }

    fun post(event: Any): EventPump = apply { events.add(event) }

    /** Delivers the events posted so far; none before [start]. */
    fun dispatch() {
        while (started) {
            val event = events.poll() ?: return
            listener?.onMessage(event.toString())
        }
    }
}
