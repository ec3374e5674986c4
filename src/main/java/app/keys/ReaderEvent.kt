package app.keys

/** A reader-side event; [details] tells its listeners. */
class ReaderEvent(val details: Details) {
    enum class State { OPENED, CLOSED }

    fun interface Details {
        fun dispatch()
    }
}
