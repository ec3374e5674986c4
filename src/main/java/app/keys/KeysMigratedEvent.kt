/*
 * Records a KEYS_MIGRATED event with a copy of the list, so later changes to the caller's list do
 * not change the event.
 */
package app.keys

class KeysMigratedEvent(keys: List<String>) : Event(Type.KEYS_MIGRATED, "keys" to keys.toList())
