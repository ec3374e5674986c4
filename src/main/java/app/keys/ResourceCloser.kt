package app.keys

import java.io.Closeable

class ResourceCloser : Closeable {

    private val resources: MutableList<Closeable> = mutableListOf()

    fun <T : Closeable> register(closeable: T): T
        = closeable.also { resources.add(it) }

    // Closes in reverse order of registration; the first failure is rethrown once all were closed
    override fun close() {
        resources.asReversed()
            .fold(null as Throwable?) { error, resource ->
                runCatching { resource.close() }.exceptionOrNull()
                    .let { error ?: it }
            }
            ?.let { throw it }
    }
}
