/*
 * Walks the given active keys and collects the names of those in the ACTIVE state, skipping
 * INACTIVE ones. A key in ERROR, or one whose handling throws ApiException, goes to
 * handleMigrationFailure, which sends a failure event with the names gathered so far and throws
 * MigrationException, ending the walk. After a full pass, a non-empty list goes to the listener as
 * one KeysMigratedEvent. The result wraps the callback when one was given, otherwise it is
 * SimpleResult(true).
 */
package app.keys

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MigrationTask(private val activeKeys: List<ActiveKey>, private val listener: Listener? = null, private val callback: MobileKeysCallback? = null): Migration {
    private val logger: Logger = LoggerFactory.getLogger(this::class.java)

    override fun migrate(): TaskResult {
        logger.debug(activeKeys.size.toString() + StringDecoder.decodeString("", '\u00e1', '\u0003'))
        val migratedKeys = mutableListOf<String>()
        activeKeys.forEach { activeKey ->
            logger.debug(StringDecoder.decodeString("", '\u00dc', '\u0004') + nameOf(activeKey))
            try {
                when (activeKey.state) {
                    ActiveKey.State.ACTIVE -> migratedKeys.add(nameOf(activeKey))
                    ActiveKey.State.INACTIVE -> logger.debug(StringDecoder.decodeWithKey("", 'g', '\u00cb', '\u0001') + nameOf(activeKey))
                    ActiveKey.State.ERROR -> {
                        handleMigrationFailure(migratedKeys, nameOf(activeKey), null)
                    }
                }
            }
            catch (e: ApiException) {
                handleMigrationFailure(migratedKeys, nameOf(activeKey), e)
            }
        }
        // An empty list, for example when every key is INACTIVE, sends no event at all.
        if (migratedKeys.isNotEmpty()) {
            listener?.onEvent(KeysMigratedEvent(migratedKeys))
        }
        return if (callback != null) { CallbackResult(callback) }
            else { SimpleResult(true) }
    }

    // Reports the keys migrated so far and the failed key, then always throws.
    private fun handleMigrationFailure(migratedKeys: List<String>, key: String, e: ApiException?): Nothing {
        logger.debug(StringDecoder.decodeWithKey("", '\u0001', 'K', '\u0001') + key + StringDecoder.decodeString("", 'D', '\u0004'))
        listener?.onEvent(KeyMigrationFailedEvent(migratedKeys, key))
        // The caught ApiException, when present, becomes the cause; the ERROR branch passes null,
        // so that exception carries no cause.
        e?.let { throw MigrationException(StringDecoder.decodeString("", '\u007f', '\u0000') + key, it) } ?: throw MigrationException(StringDecoder.decodeWithKey("", '\u008b', '{', '\u0003') + key)
    }
}
