package app.keys

/** An operation queued to finish after a session. */
interface Message
