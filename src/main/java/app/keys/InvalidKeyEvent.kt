package app.keys

/** The storage key was refused by the cipher. */
class InvalidKeyEvent : Event(Type.INVALID_KEY)
