package app.keys

/** An event that reports how a result ended; its kind follows the [outcome]. */
abstract class ResultBase(val outcome: Event.Outcome, vararg entries: Pair<String, Any>) :
    Event(outcome.kind, *entries)
