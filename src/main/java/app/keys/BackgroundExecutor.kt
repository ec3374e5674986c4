package app.keys

import java.util.concurrent.Executors

/** Runs waits off the scan session's thread. */
object BackgroundExecutor {
    private val pool = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true } }

    fun execute(task: Runnable) {
        pool.execute(task)
    }
}
