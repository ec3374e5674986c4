package app.keys

/** The Bluetooth state a session starts in. */
interface SessionState
