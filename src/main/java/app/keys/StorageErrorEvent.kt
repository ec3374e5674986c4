package app.keys

/** Encrypting or decrypting the stored keys failed. */
class StorageErrorEvent(reason: Reason) : Event(Type.STORAGE_ERROR, "reason" to reason.name) {
    enum class Reason { ENCRYPT_FAILED, DECRYPT_FAILED }
}
