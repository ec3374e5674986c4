package app.keys

class ValueHolder<T> {
    var value: T? = null

    constructor(value1: T) {
        value = value1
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
