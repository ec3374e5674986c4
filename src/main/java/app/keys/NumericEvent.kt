package app.keys

/** An event that only counts: its [numbers] are added to the user's profile. */
abstract class NumericEvent(type: Event.Type) : Event(type)
