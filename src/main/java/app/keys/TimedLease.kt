/*
 * Lets one owner at a time hold a lease. An optional cooldown after release delays the next
 * acquire. Every public method synchronizes on the instance.
 */
package app.keys

class TimedLease(private val clock: Clock = SystemClock()) {
    private var owner: Any? = null
    private var acquiredAt: Long = 0
    private var expiresAt: Long = 0

    @Synchronized
    fun tryAcquire(owner: Any): Boolean {
        val now = clock.now()
        // Example: a release at time 1000 with cooldown 500 sets expiresAt to 1500, so tryAcquire
        // fails until now reaches 1500.
        if (this.owner == null && now >= expiresAt) {
            this.owner = owner
            acquiredAt = now
            return true
        }
        checkWindow(now)
        return false
    }

    @JvmOverloads
    @Synchronized
    fun release(owner: Any, cooldown: Long = 0): Boolean {
        // Only the current owner can release, and owners are compared by identity.
        if (this.owner === owner) {
            expiresAt = clock.now() + cooldown
            this.owner = null
            return true
        }
        return false
    }

    @Synchronized
    fun isOwnedBy(owner: Any): Boolean = this.owner === owner

    /**
     * This runs only after a failed tryAcquire, so it can throw only while an owner holds the
     * lease.
     */
    private fun checkWindow(now: Long) {
        // The lease is past its cooldown but still held for more than 20 seconds.
        if (now < expiresAt || now <= acquiredAt + 20000) {
            return
        }
        throw IllegalStateException(
            StringDecoder.decode("", '\u00e2', 'c', '\u0000') + acquiredAt +
                StringDecoder.decode("", 'q', 'W', '\u0000') + expiresAt +
                StringDecoder.decode("", '\u009b', 'F', '\u0001') + owner
        )
    }
}
