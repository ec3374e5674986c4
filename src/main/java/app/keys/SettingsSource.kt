package app.keys

/** A store that key settings are migrated from or to: the same thing as [EncryptedStorage]. */
typealias SettingsSource = EncryptedStorage
