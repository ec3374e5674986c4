/*
 * Mutable holder for an optional value; empty() hands out one shared instance cast to the
 * requested type.
 */
package app.keys

class ValueHolder<T> {
    var value: T? = null

    constructor(value: T) {
        this.value = value
    }

    private constructor() {
        value = null
    }

    companion object {
        private val empty = ValueHolder<Any>()

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> empty(): ValueHolder<T> = empty as ValueHolder<T>
    }
}
