/*
 * Implements ReaderEventListener with every callback left empty except onEvent, which calls
 * dispatch on the details of each received event.
 */
package app.keys

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SessionLogger : ReaderEventListener {
    private val logger: Logger = LoggerFactory.getLogger(SessionLogger::class.java)

    override fun onOpened() {}

    override fun onMessage(message: String) {}

    override fun onStatusReport(error: String, code: Int) {
        code
    }

    override fun onStateChanged(state: ReaderEvent.State) {}

    override fun onEvent(event: ReaderEvent) {
        event.details.dispatch()
    }
}
