package app.keys

/** Settings a reader session is made with. */
interface ReaderSettings
