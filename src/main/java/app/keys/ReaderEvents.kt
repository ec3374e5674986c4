package app.keys

/** Where a session's reader events go. */
interface ReaderEvents
