package app.keys

import android.os.Handler
import android.os.HandlerThread

/** The scan service's own thread: every Bluetooth LE job runs on it, in order. */
class ScanSession private constructor(name: String) : BluetoothScanner {
    private val thread = HandlerThread(name).apply { start() }
    private val handler = Handler(thread.looper)

    /** Returns false once the session is shut down. */
    override fun post(task: Runnable): Boolean = handler.post(task)

    /** Ends the thread after the jobs already posted. */
    fun shutdown() {
        thread.quitSafely()
    }

    companion object {
        @JvmStatic
        fun create(name: String): ScanSession = ScanSession(name)
    }
}
