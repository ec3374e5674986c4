/*
 * Wraps `ScanSession.shutdown` as a `Runnable` so it can be posted to a session.
 */
package app.keys

class ScanStopRunnable(val session: ScanSession) : Runnable {
    override fun run() {
        session.shutdown()
    }
}
