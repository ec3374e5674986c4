package app.keys

/** A store that encrypts messages under a key and hands them back as [Credentials]. */
interface MessageCipher {
    fun encryptRaw(msg: ByteArray, keyId: String?): Credentials
    fun decryptRaw(credentials: Credentials): ByteArray
    fun close()
    fun lookupValue(key: String?): String?
    fun isReady(): Boolean
}
