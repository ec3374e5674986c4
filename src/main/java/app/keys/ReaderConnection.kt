package app.keys

/** The reader link that a connection event is about. */
class ReaderConnection
