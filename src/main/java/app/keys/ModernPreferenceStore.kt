package app.keys

import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.bouncycastle.util.encoders.Base64

/**
 * The newer settings store: each key id names a random AES key kept (Base64) in [preferences], made on the
 * first encryption under that id; messages go through [CryptoUtils] with a random IV.
 */
class ModernPreferenceStore(private val preferences: SharedPreferences) : EncryptedStorage() {

    override fun encryptRaw(msg: ByteArray, keyId: String?): Credentials {
        val key = lookupValue(keyId)?.let { Base64.decode(it) }
            ?: CryptoUtils.randomBytes(KEY_SIZE).also { preferences.edit().putString(keyId, Base64.toBase64String(it)).commit() }
        val iv = CryptoUtils.randomBytes(KEY_SIZE)
        return Credentials(CryptoUtils.encrypt(msg, key, iv), iv, keyId)
    }

    override fun decryptRaw(credentials: Credentials): ByteArray {
        val key = lookupValue(credentials.keyId) ?: throw ApiException(DATA_STORAGE_DECRYPTION_FAILED)
        return CryptoUtils.decrypt(credentials.ciphertext, Base64.decode(key), credentials.iv)
    }

    override fun close() {}

    override fun lookupValue(key: String?): String? = preferences.getString(key, null)

    override fun isReady(): Boolean = true

    private companion object {
        const val KEY_SIZE = 16
    }
}
