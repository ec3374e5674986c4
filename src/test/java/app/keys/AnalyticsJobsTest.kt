/*
 * Robolectric tests of the analytics event filters. EventReporter is checked with no server and
 * with a local HTTP server that lists the allowed event kinds; PendingEventPlugin is checked
 * holding a START until a CANCEL replaces it or a timeout releases it. AnalyticsTracker is
 * expected to throw NoSuchMethodException while it is being built.
 */
package app.keys

import android.content.Context
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class AnalyticsJobsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("t", 0)

    /**
     * The executor runs each job at once on the calling thread, so any work the reporter submits
     * finishes inside the call.
     */
    private fun reporter(url: String?) =
        EventReporter(context, "app", prefs, StoreConfig(), url, Executor { it.run() })

    @Test
    fun reporterWithoutServerAllowsEveryKind() {
        val events = listOf(StepEvent(1), CompleteEvent())
        // With a null url no filter is fetched, so both events are expected to pass unchanged.
        assertEquals(events, reporter(null).filterEvents(events))
    }

    @Test
    fun reporterKeepsOnlyKindsTheServerAllows() {
        // Port 0 lets the system pick a free port, read back later through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { x ->
            val body = """{"events":["STEP"]}""".toByteArray()
            x.sendResponseHeaders(200, body.size.toLong())
            x.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val reporter = reporter("http://127.0.0.1:${server.address.port}/e")
            // the filter is read; saving it stops at the hidden name of SharedPreferences.edit
            val stop = runCatching { shadowOf(Looper.getMainLooper()).idle() }.exceptionOrNull()
            // Walks the whole cause chain, because the NoSuchMethodException may arrive wrapped.
            assertTrue(generateSequence(stop) { it.cause }.any { it is NoSuchMethodException })
            val step = StepEvent(1)
            // The fetched filter applies even though saving it failed, so the CompleteEvent is
            // dropped.
            assertEquals(listOf(step), reporter.filterEvents(listOf(step, CompleteEvent())))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun pendingStartIsCompletedByCancelOrReleasedAfterTimeout() {
        // Held START events are released after 1000 ms.
        val plugin = PendingEventPlugin(1000)
        // A CANCEL with no START waiting yields nothing.
        assertEquals(emptyList<Event>(), plugin.filterEvents(listOf(CancelEvent("x", 1))))
        val start = StartEvent("s", 1)
        // A START is held back instead of being passed on.
        assertEquals(emptyList<Event>(), plugin.filterEvents(listOf(start)))
        // The CANCEL yields a START carrying the cancel's eventId and timestamp, matched by
        // data-class equality.
        assertEquals(listOf(StartEvent("c", 2)), plugin.filterEvents(listOf(CancelEvent("c", 2))))
        plugin.filterEvents(listOf(start))
        val other = CompleteEvent()
        // Events of other kinds pass straight through while a START waits.
        assertEquals(listOf(other), plugin.filterEvents(listOf(other)))
        // Advancing the main looper by 1001 ms, just past the 1000 ms timeout, runs the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001))
        // The released START comes out on the next call, even with an empty list, and nothing
        // stays pending.
        assertEquals(listOf(start), plugin.filterEvents(emptyList()))
        assertNull(plugin.pendingEvent)
    }

    @Test
    fun trackerStopsAtHiddenPreferencesName() {
        val storage = object : LocalStorage { override val sessionId = "s" }
        val thrown = runCatching {
            // DeviceInfo comes from a java.lang.reflect.Proxy whose every method returns null.
            val info = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DeviceInfo::class.java)) { _, _, _ -> null }
            AnalyticsTracker(context, info as DeviceInfo, storage, "token",
                com.assaabloy.mobilekeys.api.EventParameters(null), listOf(PendingEventPlugin()))
        }.exceptionOrNull()
        // The NoSuchMethodException must come out directly, not as the cause of another exception.
        assertTrue(thrown is NoSuchMethodException)
    }
}
