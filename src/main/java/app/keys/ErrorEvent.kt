package app.keys

/** An event that reports an error, of the given kind, with its entries. */
abstract class ErrorEvent(kind: Event.Kind, vararg entries: Pair<String, Any>) : Event(kind, *entries)
