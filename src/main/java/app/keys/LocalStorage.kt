package app.keys

/** What the analytics tracker reads from the app's storage. */
interface LocalStorage {
    val sessionId: String
}
