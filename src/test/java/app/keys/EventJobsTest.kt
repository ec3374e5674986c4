/*
 * Tests for the reader event jobs: the progress notifier that turns setup commands into events,
 * error-response outcomes, the session logger and the key migration task. A listener records every
 * event in the events list. Assertions check the sequence of event classes and the values maps the
 * events carry.
 */
package app.keys

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand.CommandType.*
import org.junit.Assert.*
import org.junit.Test

class EventJobsTest {
    /**
     * Collects events in arrival order, from both the listener object and the listener lambda used
     * by migration.
     */
    private val events = ArrayList<Event>()
    private val listener = object : ReaderEventListener {
        override fun onEvent(event: Event) { events += event }
    }

    @Test
    fun progressNotifierCountsPollsAndAkes() {
        val n = ProgressNotifier(listener)
        // The two POLL commands raise no event of their own. AKE emits an AkeEvent with count 1,
        // PERSONALIZE emits a PersonalizeEvent carrying the 2 polls, and CDM adds nothing.
        for (t in listOf(POLL, POLL, AKE, PERSONALIZE, CDM)) n.dispatchCommand(SetupCommand(t), 7)
        // The AKE error yields ErrorIntInfo followed by a second AkeEvent, whose count is 2.
        n.dispatchCommandError(SetupCommand(AKE), null, 8)
        n.notifyStepError(9, null)
        n.notifyException(ApiException(InternalErrorCode.UNKNOWN_ERROR))
        n.notifyComplete()
        assertEquals(listOf(AkeEvent::class, PersonalizeEvent::class, ErrorIntInfo::class, AkeEvent::class,
            StepEvent::class, ExceptionEvent::class, CompleteEvent::class), events.map { it::class })
        assertEquals(1, events[0].values["count"])
        assertEquals(2, events[1].values["polls"])
        assertEquals(2, events[3].values["count"])
        // The step error was passed a null code and is reported as UNKNOWN_ERROR.
        assertEquals("UNKNOWN_ERROR", events[4].values["code"])
    }

    @Test
    fun errorResponseIsLimitOnlyAboveTwo() {
        // A count of 3 gives Limit. A count of 2 gives Failed, whose reason is that count as text.
        assertSame(Event.Outcome.Limit, ErrorResponse(1, 3).outcome)
        assertEquals(Event.Kind.RESULT_LIMIT, ErrorResponse(1, 3).kind)
        val failed = ErrorResponse(1, 2, InternalErrorCode.UNKNOWN_ERROR)
        assertEquals("2", (failed.outcome as Event.Outcome.Failed).reason)
        assertEquals(Event.Kind.RESULT_FAILED, failed.kind)
    }

    @Test
    fun sessionLoggerDispatchesEventDetails() {
        var told = 0
        // The logger runs the event's detail block once per onEvent.
        SessionLogger().onEvent(ReaderEvent { told++ })
        assertEquals(1, told)
    }

    /**
     * Builds a migration task over the given keys whose listener appends to events.
     */
    private fun migration(vararg keys: ActiveKey, callback: MobileKeysCallback? = null) =
        MigrationTask(keys.toList(), Listener { events += it }, callback)

    @Test
    fun migrationReportsActiveKeys() {
        // Only ACTIVE keys are listed in the KeysMigratedEvent; the INACTIVE key b is left out.
        val result = migration(ActiveKey("a", ActiveKey.State.ACTIVE), ActiveKey("b", ActiveKey.State.INACTIVE)).migrate()
        assertTrue(result is SimpleResult && result.isSuccess)
        assertEquals(listOf("a"), (events.single() as KeysMigratedEvent).values["keys"])
        val cb = object : MobileKeysCallback {}
        // With a callback supplied, migrate returns it inside a CallbackResult. An empty key list
        // adds no event, so the count stays at 1.
        assertSame(cb, (migration(callback = cb).migrate() as CallbackResult).callback)
        assertEquals(1, events.size)
    }

    @Test
    fun migrationFailsOnErrorKey() {
        try {
            // The ERROR key b makes migrate throw. The failure event names b and lists only a, not
            // c.
            migration(ActiveKey("a", ActiveKey.State.ACTIVE), ActiveKey("b", ActiveKey.State.ERROR),
                ActiveKey("c", ActiveKey.State.ACTIVE)).migrate()
            fail()
        } catch (e: MigrationException) {
            assertNull(e.cause)
        }
        val failed = events.single() as KeyMigrationFailedEvent
        assertEquals(listOf("a"), failed.values["keys"])
        assertEquals("b", failed.values["key"])
    }
}
