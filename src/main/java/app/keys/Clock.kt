package app.keys

interface Clock {
    /** Milliseconds from a fixed point. */
    fun now(): Long
}

/** Monotonic time of the JVM. */
class SystemClock : Clock {
    override fun now(): Long = System.nanoTime() / 1_000_000
}
