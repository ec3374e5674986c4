/*
 * Records a KEY_MIGRATION_FAILED event with a copy of the key list and the named key.
 */
package app.keys

class KeyMigrationFailedEvent(migratedKeys: List<String>, key: String) :
    Event(Type.KEY_MIGRATION_FAILED, "keys" to migratedKeys.toList(), "key" to key)
