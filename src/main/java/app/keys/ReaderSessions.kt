/*
 * Extension functions on MobileKeys that open a reader session and pump a resource through it.
 * Each block read from the resource goes to the session, and the session's reply is written back
 * to the resource.
 */
package app.keys

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.StatusWord

fun MobileKeys.openReaderSession(listener: ReaderConnectionListener): ReaderSession {
    return ReaderSessionImpl(this, listener)
}

/**
 * Returns true when reading ends normally and false when the resource throws
 * SeosResourceException. The resource and the session are both registered with the ResourceCloser,
 * whose close runs when the use block exits.
 */
fun MobileKeys.pumpResource(listener: ReaderConnectionListener, resource: SeosResource): Boolean {
    ResourceCloser().use { rm ->
        rm.register(resource)
        val session = rm.register(openReaderSession(listener))
        resource.open()
        try {
            // generateSequence stops at the first null, so a null from read() ends the exchange.
            generateSequence { resource.read() }
                .forEach {
                    val result = session.process(it)
                    resource.write(result)
                }
        } catch (e: SeosResourceException) {
            listener.createInfoEvent(StatusWord.UNKNOWN)?.let {
                listener.handleSessionEvent(EventPump((this as KeysAdapter).eventListener()).apply { start() }.post(it))
            }
            return false
        }
        return true
    }
}
