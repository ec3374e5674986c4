package app.keys

import com.assaabloy.seos.access.apdu.StatusWord

/** A reader channel failed; [statusWord] is what the reader is answered. */
class ReaderException(message: String?, cause: Throwable?, private val statusWord: StatusWord) : Exception(message, cause) {
    constructor(message: String?, statusWord: StatusWord) : this(message, null, statusWord)

    fun statusWord(): StatusWord = statusWord
}
