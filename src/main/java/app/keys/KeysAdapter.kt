package app.keys

/** What the library's own classes read from the keys object besides the public [com.assaabloy.mobilekeys.api.MobileKeys] calls. */
interface KeysAdapter {
    /** Receives the library's reader events; set by the host app, none by default. */
    var readerEventListener: ReaderEventListener?

    fun eventListener(): ReaderEventListener? = readerEventListener
}
